/*
 * Collects a station name, a map-picked address, an optional remark and exactly four photos, then
 * submits them. On start it requests upload credentials. Each photo slot opens a bottom popup
 * that, once camera permission is confirmed, launches the camera into a new temporary file; slots
 * unlock in order as photos arrive. On commit the four local files are uploaded one after another,
 * the returned URLs collect in urlList, and after the fourth URL everything is sent to
 * AddPilePresenter. All presenter replies come back through responseSuccess, where activityTag
 * picks the next step, while the error callbacks close the progress dialog and re-enable commit.
 */
package com.app.hpyx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.presenter.AddPilePresenter;
import com.app.hpyx.presenter.UploadKeyPresenter;
import com.app.hpyx.presenter.UploadPicPresenter;
import com.app.hpyx.utils.ImageUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 添加电桩
 */

public class AddStationActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks,BaseView{

    private RelativeLayout bgView1;
    private ImageView back,rightImg1,image1,image2,image3,image4;
    private TextView centerText,gotoMap;
    /**
     * Target file of the current camera capture: set in openCamera, read when the camera result
     * returns, and kept across recreation through the saved state.
     */
    private File file = null;
    /**
     * Keeps popup() from opening a second popup while one is showing; the two popup option
     * handlers set it back to false.
     */
    private boolean mIsShowing = false;
    /**
     * 1-based slot (1 to 4) that the next photo fills; setImageView uses it to decide between
     * appending to pathList and replacing an entry.
     */
    private int poi = 1;
    private RelativeLayout commit;
    private PopupWindow popupWindow;
    private WindowManager.LayoutParams params;
    private UploadKeyPresenter uploadKeyPresenter;
    private UploadPicPresenter uploadPicPresenter;
    private AddPilePresenter addPilePresenter;
    /**
     * form_url, authorization and policy come from the get_upload_key reply and are passed to
     * every upload unchanged; they stay null until that reply succeeds.
     */
    private String form_url = null;
    private String authorization = null;
    private String policy = null;
    /**
     * Remote URLs of the uploaded photos in upload order; its size is also the index of the next
     * local file to upload.
     */
    private List<String> urlList;

    /**
     * Local photo paths, index i holding slot i+1; its size decides which slots respond to clicks.
     */
    private List<String> pathList;
    private EditText stationName,remark;
    /**
     * Address parts delivered by MapActivity and passed unchanged to AddPilePresenter; they are
     * null until a location is chosen.
     */
    private String country,acc,city,province,district,lat,lon;

    @Override
    public int initLayout() {
        return R.layout.activity_add_station;
    }

    @Override
    public void initView() {
        centerText = findViewById(R.id.centerText);
        centerText.setText("添加电桩");
        back = findViewById(R.id.back);
        rightImg1 = findViewById(R.id.rightImg1);
        rightImg1.setImageResource(R.mipmap.heip);
        bgView1 = findViewById(R.id.bgView1);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        gotoMap = findViewById(R.id.gotoMap);
        commit = findViewById(R.id.commit);
        stationName = findViewById(R.id.stationName);
        remark = findViewById(R.id.remark);
    }

    @Override
    public void initData() {
        urlList = new ArrayList<>();
        uploadKeyPresenter = new UploadKeyPresenter(this);// 获取上传图片关键信息
        uploadPicPresenter = new UploadPicPresenter(this);
        addPilePresenter = new AddPilePresenter(this);
        // Credentials are requested as soon as the screen starts; the reply arrives in
        // responseSuccess with the tag get_upload_key.
        uploadKeyPresenter.get_upload_key(this, "2");

        // params is the window's attribute object; popup and the popup's option handlers change
        // its alpha to dim the screen and to restore it.
        params = getWindow().getAttributes();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddStationActivity.this.finish();
            }
        });

        rightImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddStationActivity.this,HelpListActivity.class);
                intent.putExtra("type","3");
                startActivity(intent);
            }
        });

        pathList = new ArrayList<>();
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poi = 1;
                popup();
            }
        });

        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 2 opens only once slot 1 holds a photo, and slots 3 and 4 follow the same
                // pattern, so photos fill in order; with two photos taken, slots 1 to 3 respond
                // and slot 4 does not.
                if (pathList.size() >= 1){
                    poi = 2;
                    popup();
                }
            }
        });

        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pathList.size() >= 2){
                    poi = 3;
                    popup();
                }
            }
        });

        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pathList.size() >= 3){
                    poi = 4;
                    popup();
                }
            }
        });

        gotoMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddStationActivity.this,MapActivity.class);
                // Request code 103 sends the picked address to the second branch of
                // onActivityResult.
                startActivityForResult(intent,103);
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: four photos, then a non-empty name, then an address label
                // that no longer shows its placeholder text.
                if (pathList != null && pathList.size()>=4){
                    if (stationName.getText().length() == 0){
                        T.showShort(AddStationActivity.this,"请填写站名称");
                    }else if ("请选择>>".equals(gotoMap.getText().toString())){
                        T.showShort(AddStationActivity.this,"请选择地址");
                    }else {
                        LoadingDialogUtil.startProgressDialog(AddStationActivity.this,false,false);
                        // The button stays disabled until the final success or an error callback
                        // re-enables it, so a second tap cannot start a parallel upload chain.
                        commit.setEnabled(false);
                        // Clearing urlList makes a retried commit start again from the first
                        // photo, because each upload takes its index from urlList's size.
                        urlList.clear();
                        uploadPicture(0);
                    }
                }else {
                    T.showShort(AddStationActivity.this,"必须上传四张图片");
                }
            }
        });
    }



    /**
     * 弹出
     */
    public void popup(){
        // initPopup builds a new PopupWindow on every call, so this check keeps repeated taps from
        // stacking popups.
        if (!mIsShowing){
            initPopup();
            // Dims the window to 30% opacity behind the popup; both popup options set alpha back
            // to 1.
            params.alpha = 0.3f;
            getWindow().setAttributes(params);
            popupWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM,0,0);
            mIsShowing = true;
            // bgView1 is shown as an overlay while the popup is up and hidden again by each option
            // handler.
            bgView1.setVisibility(View.VISIBLE);
        }

    }


    private void initPopup() {
        View pop = View.inflate(this,R.layout.fragment_info_photo,null);
        RelativeLayout relativeLayout1 = pop.findViewById(R.id.relativeLayout1);
        RelativeLayout relativeLayout3 = pop.findViewById(R.id.relativeLayout3);
        TextView popText1 = pop.findViewById(R.id.popText1);
        popText1.setText("拍照");

        relativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed and the screen restored before the permission check, so the
                // screen is back to normal whether the camera opens now or after a permission
                // prompt.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    mIsShowing = false;
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    bgView1.setVisibility(View.GONE);
                }

                // Without camera permission the request goes through EasyPermissions with
                // CAMERA_REQUEST, and onPermissionsGranted opens the camera after the grant; with
                // permission already held the camera opens at once.
                if (!AddStationActivity.checkPermission(AddStationActivity.this, ConfigData.CAMERA_PERMISSION)) {
                    AddStationActivity.requestPermission(AddStationActivity.this, "拍照需要摄像头权限", ConfigData.CAMERA_REQUEST, ConfigData.CAMERA_PERMISSION);
                } else {
                    openCamera();
                }
            }
        });

        // This option only closes the popup and restores the window, with no other action.
        relativeLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null){
                    popupWindow.dismiss();
                    mIsShowing = false;
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    bgView1.setVisibility(View.GONE);
                }
            }
        });

        popupWindow = new PopupWindow(pop,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Touches outside the popup do not dismiss it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        mIsShowing = true;
    }

    private void openCamera(){
        // Each capture gets a new file under hpyx/temp on external storage, named after the
        // current time in milliseconds (for example hpyx/temp/<millis>.jpg), so earlier photos are
        // not overwritten.
        file = new File(Environment.getExternalStorageDirectory(),
                "/hpyx/temp/" + System.currentTimeMillis() + ".jpg");
        // 判断文件是否存在
        if (!file.getParentFile().exists()) {
            // mkdirs creates any missing parent folders before the camera writes the file.
            file.getParentFile().mkdirs();
        }
        // Request code 101 matches the camera branch of onActivityResult, which reads the same
        // file field.
        startActivityForResult(ImageUtils.getCameraIntent(this, file),101);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    // The screen may be recreated while the camera is open, so the photo's file and slot are kept.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // file is saved only after a capture has started, which is why restore checks for the key
        // first.
        if (file != null) {
            outState.putString("file", file.getAbsolutePath());
        }
        outState.putInt("poi", poi);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getString("file") != null) {
            file = new File(savedInstanceState.getString("file"));
        }
        // Falls back to slot 1 when no slot was saved.
        poi = savedInstanceState.getInt("poi", 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 101){ //摄像头返回
            // Only RESULT_OK stores the photo; a cancelled capture leaves pathList and the slots
            // unchanged.
            if(resultCode == RESULT_OK){
                if (Build.VERSION.SDK_INT >= 24) {
                    FileProvider.getUriForFile(this, "com.app.hpyx.fileprovider", file);
                }
                // file is the field set by openCamera, or rebuilt from saved state if the screen
                // was recreated while the camera was open.
                setImageView(file.getAbsolutePath());
            }

            /**
             * 之后去 MapActivity，获的地址
             */
        }else if(requestCode == 103){
            if (resultCode == Activity.RESULT_OK){
                // The address put on gotoMap is shown to the user, submitted as the address
                // string, and checked by commit against the placeholder text.
                Bundle bundle = data.getExtras();
                // With no extras, the address fields chosen earlier stay as they were.
                if (bundle != null){
                    gotoMap.setText(bundle.getString("address"));
                    country = bundle.getString("country");
                    acc = bundle.getString("acc");
                    city = bundle.getString("city");
                    province = bundle.getString("province");
                    district = bundle.getString("district");
                    lat = bundle.getString("lat");
                    lon = bundle.getString("lon");
                }
            }
        }
    }


    private void setImageView(String path) {
        if (pathList.size() <= 4){
            // With two photos stored, retaking slot 1 (poi 1, not above 2) replaces index 0, while
            // slot 3 (poi 3, above 2) appends at index 2; slots that are not yet unlocked cannot
            // be clicked, so appends land in order.
            if (poi > pathList.size()){
                pathList.add(path);
            }else {
                pathList.set(poi-1,path);
            }

            if (poi == 1 ){
                // Each slot loads its local file through Picasso as a 300x300 centre-cropped
                // thumbnail and then reveals the next slot's image view; slot 4 has no next slot
                // to reveal.
                Picasso.with(this).load("file://"+path).resize(300, 300)
                        .centerCrop()
                        .into(image1);
                image2.setVisibility(View.VISIBLE);
            }else if (poi == 2){
                Picasso.with(this).load("file://"+path).resize(300, 300)
                        .centerCrop()
                        .into(image2);
                image3.setVisibility(View.VISIBLE);
            }else if (poi == 3){
                Picasso.with(this).load("file://"+path).resize(300, 300)
                        .centerCrop()
                        .into(image3);
                image4.setVisibility(View.VISIBLE);
            }else if(poi == 4){
                Picasso.with(this).load("file://"+path).resize(300, 300)
                        .centerCrop()
                        .into(image4);
            }
        }
    }

    public static boolean checkPermission(Activity context,String[] perms){
        // Below Android 6.0 (API 23) permissions are granted at install time, so the check returns
        // true there.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return EasyPermissions.hasPermissions(context, perms);
        }
        return true;
    }

    public static void requestPermission(Activity context, String tip, int requestCode,String[]perms){
        EasyPermissions.requestPermissions(context, tip, requestCode, perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        T.showShort(this,"用户授权成功");
        // Only the camera request goes on to openCamera; other request codes just show the toast.
        if (requestCode == ConfigData.CAMERA_REQUEST){
            openCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        T.showShort(this,"用户授权失败");
        /**
         * 若是在权限弹窗中，用户勾选了'NEVER ASK AGAIN'或者'不在提示'，且拒绝权限
         * 这时候，需要跳转到系统设置页面去，手动打开权限
         * */
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the system result to EasyPermissions makes it call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void networkError(String activityTag) {
        // A network failure at any step closes the progress dialog and re-enables commit so the
        // user can retry; the next commit clears urlList and starts over.
        T.showShort(this,"网络错误");
        LoadingDialogUtil.stopProgressDialog();
        commit.setEnabled(true);
    }

    @Override
    public void responseError(String activityTag, String message) {
        LoadingDialogUtil.stopProgressDialog();
        commit.setEnabled(true);
    }

    @Override
    public void responseSuccess(String activityTag, String method, String status, Map<String, String> dataMap) {
        // Dispatches on activityTag: get_upload_key stores the credentials, upload_pic advances
        // the upload chain, and find_add closes the screen after a successful submit.
        if ("get_upload_key".equals(activityTag) && "success".equals(status)){
            form_url = dataMap.get("form_url");
            authorization = dataMap.get("authorization");
            policy = dataMap.get("policy");
        }else if ("upload_pic".equals(activityTag) && "success".equals(status)){
            // After the first upload urlList holds one URL, so uploadPicture(1) sends pathList[1];
            // after the fourth its size is 4 and the submit branch runs.
            urlList.add(dataMap.get("url"));
            if (urlList.size()<4){
                uploadPicture(urlList.size());
            }else {
                // 提交图片数据
                String imgs = urlList.get(0)+","+urlList.get(1)+","+urlList.get(2)+","+urlList.get(3);
                // The four URLs go as one comma-joined string, e.g. "u1,u2,u3,u4", together with
                // the MapActivity coordinates and address parts and the address text read from
                // gotoMap.
                addPilePresenter.add(this,imgs,stationName.getText().toString(),lon,lat,acc,country,province,city,district,gotoMap.getText().toString(),remark.getText().toString());
            }
        }else if ("find_add".equals(activityTag) && "success".equals(status)){
            LoadingDialogUtil.stopProgressDialog();
            commit.setEnabled(true);
            T.showShort(this,"提交成功");
            finish();
        }else {
            // Any other tag or any non-success status ends the flow, closing the progress dialog
            // and re-enabling commit.
            LoadingDialogUtil.stopProgressDialog();
            commit.setEnabled(true);
        }
    }

    /**
     * 上传图片
     */
    private void uploadPicture(int i){
        // i indexes pathList, so it must be below pathList.size(); commit makes sure four paths
        // exist before the chain starts at 0.
        File tempFile = new File(pathList.get(i));
        uploadPicPresenter.upload_pic(this,form_url,authorization,policy,tempFile);
    }
}
