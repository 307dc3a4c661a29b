// Stand-in for the okhttputils library's HEAD request builder (com.zhy.http.okhttp.builder),
// not served; the app only adds a header to it and throws it away.
package com.zhy.http.okhttp.builder;

import java.util.LinkedHashMap;
import java.util.Map;

public class HeadBuilder {
    protected Map<String, String> headers = new LinkedHashMap<String, String>();

    public HeadBuilder addHeader(String key, String val) {
        headers.put(key, val);
        return this;
    }
}
