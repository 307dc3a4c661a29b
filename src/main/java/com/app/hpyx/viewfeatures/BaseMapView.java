/*
 * Callbacks for the map screen. Each one reports a network failure or a server error, or it
 * delivers either the nearby station list or the map markers. Both successes carry the tag, the
 * raw response, the status and an extra map.
 */
package com.app.hpyx.viewfeatures;

import com.app.hpyx.bean.MapBean;
import com.app.hpyx.bean.MapMarkerBean;

import java.util.List;
import java.util.Map;

/**
 * 地图页回调：附近电站列表与地图标记
 */
public interface BaseMapView {

    void networkError(String tag);

    void responseError(String tag, String message);

    void responseMapListSuccess(String tag, String response, String status, List<MapBean> list, Map<String, String> map);

    /**
     * Markers come through their own method, so a screen can tell them apart from the list results
     * without checking the tag.
     */
    void responseMapMarkerListSuccess(String tag, String response, String status, List<MapMarkerBean> list, Map<String, String> map);
}
