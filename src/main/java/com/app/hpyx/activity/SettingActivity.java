/*
 * Settings screen that links to the about and agreement pages, shows the app version and the size
 * of a local temp folder, and holds three switches plus upgrade and log-out actions. The click
 * handlers wired in initData either act locally or call a presenter, and presenter answers arrive
 * in responseSuccess, which dispatches on the tags quit, charge_finish_switch, push_switch and
 * upgrade. The recommendation switch is saved through SPUtils at once, while the remind and
 * message switches change only after the server confirms a new state.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.presenter.QuitPresenter;
import com.app.hpyx.presenter.SetPresenter;
import com.app.hpyx.presenter.UpgradePresenter;
import com.app.hpyx.utils.DialogBuilder;
import com.app.hpyx.utils.FileUtil;
import com.app.hpyx.utils.MobileInfoUtil;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.utils.T;
import com.app.hpyx.utils.UserUtils;
import com.app.hpyx.viewfeatures.BaseView;

import java.io.File;
import java.util.Map;

public class SettingActivity extends BaseActivity implements BaseView{

    private ImageView back,tuijianBtn,remindBtn,messageBtn;
    private TextView centerText,version,cache;
    private RelativeLayout about,agreement,quitBtn,upgrade,clear;
    private SetPresenter setPresenter;
    /**
     * Temp folder path built in initData; both the cache size label and the clear action read it.
     */
    private String root=null;
    /**
     * Each switch field mirrors the SPUtils key of the same name; the recommendation switch
     * defaults to off and the other two default to on.
     */
    private boolean isTuijian=false;
    private boolean isRemind=false;
    private boolean isMessage=false;
    /**
     * Holds the value from UserUtils.getLoginType; only the value 3 enables the remind and message
     * switches.
     */
    private int type=0;

    @Override
    public int initLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        centerText = (TextView)findViewById(R.id.centerText);
        centerText.setText("设置");
        back = (ImageView) findViewById(R.id.back);
        about = (RelativeLayout) findViewById(R.id.about);
        agreement = (RelativeLayout) findViewById(R.id.agreement);
        quitBtn = (RelativeLayout) findViewById(R.id.quitBtn);
        version = (TextView) findViewById(R.id.version);
        upgrade = (RelativeLayout) findViewById(R.id.upgrade);
        cache = (TextView) findViewById(R.id.cache);
        clear = (RelativeLayout) findViewById(R.id.clear);
        tuijianBtn = (ImageView) findViewById(R.id.tuijianBtn);
        remindBtn = (ImageView) findViewById(R.id.remindBtn);
        messageBtn = (ImageView) findViewById(R.id.messageBtn);
    }

    @Override
    public void initData() {
        type = UserUtils.getLoginType(this);
        setPresenter = new SetPresenter(this);
        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });

        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AgreementActivity.class));
            }
        });

        version.setText("当前版本 V"+ MobileInfoUtil.getVersionName(this)+"  >");
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new UpgradePresenter is made on each click and sent the current version name;
                // its answer comes back to responseSuccess under the tag upgrade.
                UpgradePresenter upgradePresenter = new UpgradePresenter(SettingActivity.this);
                upgradePresenter.upgrade(SettingActivity.this, MobileInfoUtil.getVersionName(SettingActivity.this));
            }
        });

        // The folder sits under external storage. After clearing, the size is recomputed from the
        // same path rather than set to zero, so the label shows whatever FileUtil reports for the
        // folder in its new state.
        root = Environment.getExternalStorageDirectory() + "/hpyx/temp/";
        cache.setText(FileUtil.getAutoFileOrFilesSize(root) + "  >");
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.deleteFile(new File(root));
                cache.setText(FileUtil.getAutoFileOrFilesSize(root)+"  >");
                T.showShort(SettingActivity.this,"已清除缓存");
            }
        });

        // The cast to boolean relies on SPUtils.get returning a Boolean when given a boolean
        // default. This switch is purely local: each click flips the field, swaps the icon, saves
        // the value and toasts the new state.
        isTuijian = (boolean) SPUtils.get(this, "isTuijian", false);
        tuijianBtn.setImageResource(isTuijian ? R.mipmap.kaiguan_kai : R.mipmap.kaiguan_guan);
        tuijianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTuijian=!isTuijian;
                tuijianBtn.setImageResource(isTuijian ? R.mipmap.kaiguan_kai : R.mipmap.kaiguan_guan);
                SPUtils.put(SettingActivity.this,"isTuijian",isTuijian);
                T.showShort(SettingActivity.this,isTuijian?"开启摇一摇智能推荐电站功能":"关闭摇一摇智能推荐电站功能");
            }
        });

        isRemind = (boolean) SPUtils.get(this, "isRemind", true);
        remindBtn.setImageResource(isRemind ? R.mipmap.kaiguan_kai : R.mipmap.kaiguan_guan);
        remindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not flip isRemind itself; it asks the server for the opposite
                // state, "0" to turn off and "1" to turn on, and the icon and saved value change
                // only in responseSuccess. Clicks made before the reply all send the same request.
                if(isRemind){
                    setPresenter.chargeFinishSwitch(SettingActivity.this,"0");
                }else{
                    setPresenter.chargeFinishSwitch(SettingActivity.this,"1");
                }
            }
        });

        isMessage = (boolean) SPUtils.get(this, "isMessage", true);
        messageBtn.setImageResource(isMessage ? R.mipmap.kaiguan_kai : R.mipmap.kaiguan_guan);
        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMessage){
                    setPresenter.pushSwitch(SettingActivity.this,"0");
                }else{
                    setPresenter.pushSwitch(SettingActivity.this,"1");
                }
            }
        });

        // For any other login type both switches still show their saved state but do not respond
        // to clicks.
        if(type == 3){
            messageBtn.setEnabled(true);
            remindBtn.setEnabled(true);
        }else{
            messageBtn.setEnabled(false);
            remindBtn.setEnabled(false);
        }


        //退出登录
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuitPresenter quitPresenter = new QuitPresenter(SettingActivity.this);
                quitPresenter.quit(SettingActivity.this);
            }
        });
    }

    @Override
    public void networkError(String tag) {
        // Every network failure shows the same toast, whatever its tag.
        T.showShort(this,"网络错误");
    }

    @Override
    public void responseError(String tag,String message) {

    }

    @Override
    public void responseSuccess(String tag, String code, String status, final Map<String, String> map) {
        if("quit".equals(tag)) {
            // A success status only toasts and closes; for any of the four listed status codes
            // local user data is also cleared through UserUtils.quitInfo before closing. Any other
            // status does nothing visible.
            if ("success".equals(status)) {
                T.showShort(this,"退出成功");
                finish();
            }else if("4012".equals(status)||"4013".equals(status)||"4014".equals(status)||"4021".equals(status)){
                UserUtils.quitInfo(this);
                T.showShort(this,"退出成功");
                finish();
            }
        }

        if("charge_finish_switch".equals(tag)) {
            if ("success".equals(status)) {
                // The new state comes from the server reply, not from the request: "0" turns it
                // off, "1" on, and any other or missing value keeps the current value, which is
                // then saved and toasted as before.
                if("0".equals(map.get("state"))){
                    isRemind = false;
                }else  if("1".equals(map.get("state"))){
                    isRemind = true;
                }
                remindBtn.setImageResource(isRemind ? R.mipmap.kaiguan_kai : R.mipmap.kaiguan_guan);
                SPUtils.put(this,"isRemind",isRemind);
                T.showShort(this,isRemind?"开启充电结束前10分钟提醒功能":"关闭充电结束前10分钟提醒功能");
            }
        }


        if("push_switch".equals(tag)) {
            if ("success".equals(status)) {
                // Same rule as the remind switch, applied to the push-message state saved under
                // isMessage.
                if("0".equals(map.get("state"))){
                    isMessage = false;
                }else  if("1".equals(map.get("state"))){
                    isMessage = true;
                }
                messageBtn.setImageResource(isMessage ? R.mipmap.kaiguan_kai : R.mipmap.kaiguan_guan);
                SPUtils.put(this,"isMessage",isMessage);
                T.showShort(this,isMessage?"开启应用接收系统消息功能":"关闭应用接收系统消息功能");
            }
        }


        if("upgrade".equals(tag)) {
            if ("success".equals(status)) {
                // A code of "1" in the reply opens a non-cancelable dialog whose left button opens
                // download_url with ACTION_VIEW, letting the system pick an app for the link; any
                // other code toasts that the app is up to date. A non-success status shows
                // nothing.
                if("1".equals(map.get("code"))){
                    DialogBuilder builder = new DialogBuilder(this, R.style.CustomDialogStyle);
                    builder.setCancelable(false).message("有新版本，是否升级？").setLeftOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(""+map.get("download_url"));
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    }).setRightOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).build().show();
                }else{
                    T.showShort(this,"已是最新版本");
                }
            }
        }
    }


}
