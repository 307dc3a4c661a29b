/*
 * Callback through which a charge record screen receives a parsed list of ChargeRecordBean,
 * together with the request tag, the raw response, the status and an extra map.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.ChargeRecordBean;

import java.util.List;
import java.util.Map;

/**
 * 充电记录回调
 */
public interface BaseChargeRecordView extends BaseView {

    void responseListSuccess(String tag, String response, String status, List<ChargeRecordBean> list, Map<String, String> map);
}
