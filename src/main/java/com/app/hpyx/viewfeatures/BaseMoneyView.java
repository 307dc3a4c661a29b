/*
 * Callback through which a fund-details screen receives a parsed list of MoneyRecordBean, together
 * with the tag, the raw response, the status and an extra map.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.MoneyRecordBean;

import java.util.List;
import java.util.Map;

/**
 * 资金明细回调
 */
public interface BaseMoneyView extends BaseView {

    void responseListSuccess(String tag, String response, String status, List<MoneyRecordBean> list, Map<String, String> map);
}
