/*
 * Refund-record callback: it adds to BaseView's results a list success that delivers the parsed
 * Refund items.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.Refund;

import java.util.List;
import java.util.Map;

/**
 * 退款记录回调
 */
public interface BaseRefundView extends BaseView {

    void responseListSuccess(String tag, String response, String status, List<Refund> list, Map<String, String> map);
}
