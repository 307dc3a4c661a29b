/*
 * Callbacks for service list requests. Each one reports a network failure, a server error message,
 * or a parsed MyService list with the raw response and status, and the tag shows which request is
 * answering.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.MyService;

import java.util.ArrayList;
import java.util.Map;

/**
 * 服务列表回调
 */
public interface BaseListView {

    void networkError(String tag);

    void responseError(String tag, String message);

    void responseSuccess(String tag, String response, String status, ArrayList<MyService> list, Map<String, String> map);
}
