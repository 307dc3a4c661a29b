/*
 * Hosts the four bottom tabs in a TabHost; each tab's page is one of TabActivity1 to TabActivity4
 * and its indicator is a custom icon-and-text view. Selecting the "充电" tab never leaves it shown:
 * the host jumps back to the last real tab and opens CaptureActivity once camera permission is
 * held. Runtime permissions go through EasyPermissions. Location is requested in onCreate, and the
 * grant callback routes by request code either to ConfigData.tabActivity1.getPermission or to the
 * scanner. The static instance and tabHost are set during onCreate.
 */
package com.app.hpyx.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.utils.L;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends TabActivity implements EasyPermissions.PermissionCallbacks {


    /**
     * Assigned in onCreate, so it is null before the first HomeActivity is created.
     */
    public static HomeActivity instance = null;

    private LayoutInflater layoutInflater;
    /**
     * Filled in initView from resources; these texts are also the tab tags. onTabChanged compares
     * tags with literal strings, so the tb resources must read 电桩, 充电, 服务 and 我的 for the branches
     * to match.
     */
    public static String[] bottomMenuTexts = null;
    /**
     * Indexed by tab position 0 to 3, like bottomMenuSelectedImages below.
     */
    private int[] bottomMenuNormalImages = {
            R.mipmap.electric_pile, R.mipmap.tab_charge_nor,
            R.mipmap.tab_service_nor, R.mipmap.tab_my_nor
    };

    /**
     * Index 1 repeats the normal charge icon, because current is never set to 1 and the charge tab
     * is never shown as selected.
     */
    private int[] bottomMenuSelectedImages = {
            R.mipmap.tab_electric_pressed, R.mipmap.tab_charge_nor,
            R.mipmap.service_icon, R.mipmap.my_icon
    };

    private static TabHost tabHost;

    /**
     * Index of the last real tab shown, used to jump back when the charge tab is tapped. Only 0, 2
     * and 3 are ever assigned.
     */
    private int current = 0;

    private LocalActivityManager manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        manager = new LocalActivityManager(this, true);

        // Passing true lays content out behind a transparent status bar.
        setStatusBarFullTransparent(true);

        instance = this;

        layoutInflater = LayoutInflater.from(this);
        initView();

        // Location is asked for at startup. A grant arrives in onPermissionsGranted with
        // LOCATION_REQUEST.
        if (!checkPermission(this, ConfigData.LOCATION_PERMISSION)) {
            requestPermission(this, "需要获取位置信息", ConfigData.LOCATION_REQUEST, ConfigData.LOCATION_PERMISSION);
        }
    }

    /**
     * Builds a tab indicator showing the normal image and text for position i, so bottomMenuTexts
     * must already be filled.
     */
    private View setTabItemView(int i) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
        imageview.setImageResource(bottomMenuNormalImages[i]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(bottomMenuTexts[i]);

        return view;
    }

    private void initView() {
        // Loaded first because both setTabItemView and the tab tags read these texts.
        bottomMenuTexts = new String[]{getResources().getString(R.string.tb1),
                getResources().getString(R.string.tb2), getResources()
                .getString(R.string.tb3), getResources().getString(
                R.string.tb4)};


        tabHost = getTabHost();

        Intent intent1 = new Intent(this, TabActivity1.class);
        Intent intent2 = new Intent(this, TabActivity2.class);
        Intent intent3 = new Intent(this, TabActivity3.class);
        Intent intent4 = new Intent(this, TabActivity4.class);

        ArrayList<Intent> intents = new ArrayList<>();

        intents.add(intent1);
        intents.add(intent2);
        intents.add(intent3);
        intents.add(intent4);

        // The bound 4 matches the four intents, texts and image arrays. Each tab is tagged with
        // its text, and its content intent gets FLAG_ACTIVITY_CLEAR_TOP.
        for (int i = 0; i < 4; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(bottomMenuTexts[i])
                    .setIndicator(setTabItemView(i));
            tabHost.addTab(tabSpec.setContent(intents.get(i).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        }

        // The first tab is selected before the listener is attached, so its highlight is painted
        // by hand at the end of initView.
        tabHost.setCurrentTabByTag(bottomMenuTexts[0]);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Switching straight back to current fires this listener again with the previous
                // tab's tag, and that nested call repaints the previous tab through the else
                // branch.
                if ("充电".equals(tabId)) {
                    tabHost.setCurrentTab(current);

                    if (!checkPermission(HomeActivity.this, ConfigData.ERCODE_PERMISSION)) {
                        requestPermission(HomeActivity.this, "拍照需要摄像头权限", ConfigData.ERCODE_REQUEST, ConfigData.ERCODE_PERMISSION);
                    } else {
                        startActivity(new Intent(HomeActivity.this, CaptureActivity.class));
                    }

                } else {
                    // All four indicators are first reset to the grey text and normal image, so
                    // only the current tab ends up highlighted.
                    for (int i = 0; i < 4; i++) {
                        ((TextView) tabHost.getTabWidget()
                                .getChildTabViewAt(i).findViewById(
                                        R.id.textview)).setTextColor(Color
                                .parseColor("#FFBAD3C3"));
                        ((ImageView) tabHost.getTabWidget()
                                .getChildTabViewAt(i).findViewById(
                                        R.id.imageview))
                                .setImageResource(bottomMenuNormalImages[i]);
                    }

                    if (tabHost.getCurrentTabTag() == tabId) {
                        ((TextView) tabHost.getCurrentTabView().findViewById(
                                R.id.textview)).setTextColor(Color
                                .parseColor("#00bb8e"));
                        L.e(tabId);
                        // Maps the tag to its index to pick the selected image. For example, "服务"
                        // gives 2, which selects service_icon. An unmatched tag keeps the previous
                        // current.
                        if ("电桩".equals(tabId)) {
                            current = 0;
                        } else if ("服务".equals(tabId)) {
                            current = 2;
                        } else if ("我的".equals(tabId)) {
                            current = 3;
                        }
                        ((ImageView) tabHost.getCurrentTabView().findViewById(
                                R.id.imageview)).setImageResource(bottomMenuSelectedImages[current]);
                    }
                }
            }
        });

        ((TextView) tabHost.getCurrentTabView().findViewById(R.id.textview))
                .setTextColor(Color.parseColor("#00bb8e"));
        ((ImageView) tabHost.getCurrentTabView().findViewById(R.id.imageview))
                .setImageResource(bottomMenuSelectedImages[0]);

    }

    /**
     * fullTransparent true lays content out behind the status bar. False also requests dark status
     * bar icons.
     */
    protected void setStatusBarFullTransparent(boolean fullTransparent) {
        // On API 21 and above, the translucent flag is cleared and the bar is drawn with a
        // transparent color. On 19 and 20, only the translucent flag is set. Below 19, nothing
        // changes.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (fullTransparent) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {

                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**************************************
     * * 6.0以上权限的管理 *
     **********************************/

    /**
     * 检查某项权限是否已授予
     */
    public static boolean checkPermission(Activity context, String[] perms) {
        // Below Android M, permissions are granted at install time, so the check reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return EasyPermissions.hasPermissions(context, perms);
        }
        return true;
    }

    /**
     * 请求某项权限
     */
    public static void requestPermission(Activity context, String tip, int requestCode, String[] perms) {
        // EasyPermissions may show tip as a rationale. The outcome comes back through
        // onRequestPermissionsResult.
        EasyPermissions.requestPermissions(context, tip, requestCode, perms);
    }

    /**************************************
     * * 6.0以上权限处理回调 *
     **********************************/

    /**
     * 通过
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A location grant is passed on to TabActivity1 only if ConfigData holds a reference to
        // it.
        if (requestCode == ConfigData.LOCATION_REQUEST) {
            if (ConfigData.tabActivity1 != null) {
                ConfigData.tabActivity1.getPermission();
            }
        } else if (requestCode == ConfigData.ERCODE_REQUEST) {
            // A camera grant opens the scanner directly, the same as the already-granted path in
            // onTabChanged.
            startActivity(new Intent(this, CaptureActivity.class));
        }
    }

    /**
     * 未通过
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * 请求结束回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions makes it call onPermissionsGranted or onPermissionsDenied
        // with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
