/*
 * Request-result callback that presenters report to: a network failure, an error message from the
 * server, or a success with the raw response and its parameter map.
 */
package com.app.hpyx.viewfeatures;

import java.util.Map;

/**
 * 请求结果回调。status 为服务器返回的 msg，"success" 表示成功
 */
public interface BaseView {

    void networkError(String tag);

    void responseError(String tag, String message);

    void responseSuccess(String tag, String response, String status, Map<String, String> map);
}
