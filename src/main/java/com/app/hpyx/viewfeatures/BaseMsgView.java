/*
 * Callback through which the message centre receives a parsed Msg list with the tag, the raw
 * response, the status and an extra map.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.Msg;

import java.util.List;
import java.util.Map;

/**
 * 消息中心回调
 */
public interface BaseMsgView extends BaseView {

    void responseListSuccess(String tag, String response, String status, List<Msg> list, Map<String, String> map);
}
