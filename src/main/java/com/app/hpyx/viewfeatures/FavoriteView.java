/*
 * Favorite-list callback with the same three outcomes as BaseView; it stands alone, so its success
 * also carries an ArrayList of FavoriteBean.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.FavoriteBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * 收藏列表回调
 */
public interface FavoriteView {

    void networkError(String tag);

    void responseError(String tag, String message);

    void responseSuccess(String tag, String response, String status, ArrayList<FavoriteBean> list, Map<String, String> map);
}
