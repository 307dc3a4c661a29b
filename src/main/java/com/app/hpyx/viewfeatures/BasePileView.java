/*
 * Callbacks for pile and charging order data. The status comes second in both methods, and no raw
 * response is passed.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.Billing;
import com.app.hpyx.bean.BillingSlot;
import com.app.hpyx.bean.Gun;

import java.util.List;
import java.util.Map;

/**
 * 电桩与充电订单回调。这里的 status 是第 2 个参数
 */
public interface BasePileView extends BaseView {

    /**
     * The two overloads are told apart by their fourth parameter: a list of guns here, and a map
     * in the billing version.
     */
    void responseListSuccess(String tag, String status, List<BillingSlot> billingSlotList, List<Gun> gunList);

    void responseListSuccess(String tag, String status, List<Billing> billingList, Map<String, String> map);
}
