/*
 * Found-station list callback with the same three outcomes as BaseView; it stands alone, so its
 * success also carries an ArrayList of MyFind.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.MyFind;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我发现的电站列表回调
 */
public interface MyFindListView {

    void networkError(String tag);

    void responseError(String tag, String message);

    void responseSuccess(String tag, String response, String status, ArrayList<MyFind> list, Map<String, String> map);
}
