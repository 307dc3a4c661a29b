/*
 * Opens driving navigation to a point in whichever map app is installed, and measures
 * straight-line distances. checkNavi tries the Amap package first, then Baidu Maps, and otherwise
 * opens the in-app NaviActivity with lat and lon extras. The Baidu path converts the point with
 * MobileInfoUtil.gcj02_To_Bd09 before building its baidumap URI.
 */
package com.app.hpyx.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.app.hpyx.activity.NaviActivity;

import java.math.BigDecimal;

public class MapUtils {

    public static void goToBaiduActivity(Context context, String address, double lat, double lon){
        double[] bd09= MobileInfoUtil.gcj02_To_Bd09(lat,lon);
        // Elements 0 and 1 of the converted array are written in that order after destination=.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("baidumap://map/direction?destination="+bd09[0]+","+bd09[1]+"&mode=driving"));
        // No package is set, so the system resolves the baidumap scheme; checkNavi calls this only
        // after finding the Baidu package installed.
        context.startActivity(intent);
    }

    public static void goToNaviActivity(Context context, String sourceApplication, double lat, double lon, String dev, String style) {
        // Only lat, lon and dev are used (dev 0: the point is already in the map's offset
        // coordinates); t is always 0, and the other parameters are ignored.
        StringBuffer stringBuffer = new StringBuffer("amapuri://route/plan/?dlat=").append(lat)//终点的纬度
                .append("&dlon=").append(lon)//终点的经度
                .append("&dev=").append(dev)
                .append("&t=").append(0);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
        // With the package pinned, startActivity throws ActivityNotFoundException if that app is
        // absent, which is why checkNavi checks availability first.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    public static void checkNavi(Context context,LatLng latLng){
        // A null point does nothing.
        if (latLng==null){
            return;
        }

        if (MobileInfoUtil.isAvailable(context,"com.autonavi.minimap")){
            goToNaviActivity(context, "", latLng.latitude, latLng.longitude, "0", "0");
        }else if (MobileInfoUtil.isAvailable(context,"com.baidu.BaiduMap")){
            goToBaiduActivity(context, "", latLng.latitude, latLng.longitude);
        }else {
            context.startActivity(new Intent(context, NaviActivity.class).putExtra("lat", latLng.latitude).putExtra("lon", latLng.longitude));
        }

    }

    /**
     * 返回两点之间的距离（公里，保留两位小数）
     */
    public static double calculateLineDistance(LatLng start, LatLng end) {
        float distance = AMapUtils.calculateLineDistance(start, end);

        // Converts meters to kilometers and rounds half-up to two places; e.g. 1234 m gives 1.234,
        // then 1.23, and 2500 m gives 2.5, then 2.50.
        return new BigDecimal(distance / 1000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
