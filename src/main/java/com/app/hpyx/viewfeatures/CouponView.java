/*
 * Coupon-list callback with the same three outcomes as BaseView; it stands alone, so its success
 * also carries an ArrayList of CouponBean.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.CouponBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * 优惠券列表回调
 */
public interface CouponView {

    void networkError(String tag);

    void responseError(String tag, String message);

    void responseSuccess(String tag, String response, String status, ArrayList<CouponBean> list, Map<String, String> map);
}
