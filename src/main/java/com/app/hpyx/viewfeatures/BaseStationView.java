/*
 * Station-detail callback that adds a list success delivering billing slots and speeds together,
 * with no raw response argument.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.BillingSlot;
import com.app.hpyx.bean.Speed;

import java.util.List;
import java.util.Map;

/**
 * 电站详情回调。列表回调的 status 是第 2 个参数
 */
public interface BaseStationView extends BaseView {

    void responseListSuccess(String tag, String status, List<BillingSlot> billingSlotList, List<Speed> speedList, Map<String, String> map);
}
