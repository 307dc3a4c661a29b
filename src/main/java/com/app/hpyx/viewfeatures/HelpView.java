/*
 * Help-list callback with the same three outcomes as BaseView; it stands alone, so its success
 * also carries an ArrayList of HelpBean.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.HelpBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * 帮助列表回调
 */
public interface HelpView {

    void networkError(String tag);

    void responseError(String tag, String message);

    void responseSuccess(String tag, String response, String status, ArrayList<HelpBean> list, Map<String, String> map);
}
