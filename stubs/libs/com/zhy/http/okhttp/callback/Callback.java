// Stand-in for the okhttputils library's Callback (com.zhy.http.okhttp.callback.Callback), not served.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Turns the reply into the result; runs off the main thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Called on the main thread. */
    public abstract void onError(Call call, Exception e, int id);

    /** Called on the main thread, for 2xx replies only. */
    public abstract void onResponse(T response, int id);
}
