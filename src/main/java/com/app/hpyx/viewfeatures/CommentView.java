/*
 * Comment-list callback with the same three outcomes as BaseView; it stands alone, so its success
 * also carries an ArrayList of CommentBean.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.CommentBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * 评论列表回调
 */
public interface CommentView {

    void networkError(String tag);

    void responseError(String tag, String message);

    void responseSuccess(String tag, String response, String status, ArrayList<CommentBean> list, Map<String, String> map);
}
