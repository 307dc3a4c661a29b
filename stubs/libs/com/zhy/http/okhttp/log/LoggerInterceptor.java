// Stand-in for the okhttputils library's LoggerInterceptor (com.zhy.http.okhttp.log.LoggerInterceptor),
// not served: an okhttp3 Interceptor that logs each request and the status of its reply.
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class LoggerInterceptor implements Interceptor {
    private final String tag;

    /**
     * Only the one-argument form exists here; the library also has (tag, showResponse), which logs
     * the reply body.
     */
    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.e(tag, "method : " + request.method() + " url : " + request.url());
        if (request.headers().size() > 0) {
            Log.e(tag, "headers : " + request.headers());
        }
        RequestBody body = request.body();
        if (body != null) {
            MediaType type = body.contentType();
            if (type != null && isText(type)) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                Log.e(tag, "requestBody : " + buffer.readUtf8());
            } else {
                Log.e(tag, "requestBody : not text, not logged");
            }
        }
        Response response = chain.proceed(request);
        Log.e(tag, "url : " + response.request().url() + " code : " + response.code()
                + " protocol : " + response.protocol() + " message : " + response.message());
        return response;
    }

    private static boolean isText(MediaType type) {
        String subtype = type.subtype();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded");
    }
}
