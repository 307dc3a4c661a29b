/*
 * Edits the user's profile: fields start from shared preferences, choices are made in popups and a
 * date picker, and a confirm dialog sends everything through UpdatePresenter. Sex and the avatar
 * source use a bottom popup. Education, occupation and income use a right-side list built from
 * ConfigData lists. A new avatar comes from the camera (request 101, then crop 104) or the album
 * (102), and responseSuccess then chains three calls: upload key, picture upload, image update.
 * The shared file field must still point at the chosen image when the key response arrives, and
 * mIsShowing keeps a second popup from opening over the first.
 */
package com.app.hpyx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.adapter.PopListAdapter;
import com.app.hpyx.bean.InfoBean;
import com.app.hpyx.presenter.EditPresenter;
import com.app.hpyx.presenter.UpdateImagePresenter;
import com.app.hpyx.presenter.UpdatePresenter;
import com.app.hpyx.presenter.UploadKeyPresenter;
import com.app.hpyx.presenter.UploadPicPresenter;
import com.app.hpyx.utils.DialogBuilder;
import com.app.hpyx.utils.ImageUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.utils.StatusBarUtils;
import com.app.hpyx.utils.T;
import com.app.hpyx.view.CircleImageView;
import com.app.hpyx.view.CustomDatePicker;
import com.app.hpyx.view.DateFormatUtils;
import com.app.hpyx.viewfeatures.BaseView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements BaseView so every presenter reports back through networkError, responseError and
 * responseSuccess, and PermissionCallbacks so EasyPermissions can resume the camera or album after
 * the user grants access.
 */
public class InfoActivity extends BaseActivity implements BaseView, EasyPermissions.PermissionCallbacks {

    private TextView centerText, birthText;
    private TextView sex, eduText, workText, salaryText;
    private EditText nickname, realname;
    private RelativeLayout sexLayout, work, edu, birthday, salary;
    private CircleImageView icon;
    private ImageView back;
    private UpdatePresenter updatePresenter;
    private EditPresenter editPresenter;
    private Button save;
    private CustomDatePicker mDatePicker;
    private RelativeLayout iconLayout;
    /**
     * Window attributes read once in initData; the bottom popup dims the screen by setting alpha
     * to 0.3 and each of its rows restores 1.0, so this must be set before any popup opens.
     */
    private WindowManager.LayoutParams params;
    /**
     * Overlays behind the popups: bgView1 appears with the bottom popup, and bgView2 appears with
     * the side list, where tapping it dismisses the list.
     */
    private RelativeLayout bgView1, bgView2;

    @Override
    public int initLayout() {
        return R.layout.activity_info;
    }

    @Override
    public void initView() {
        bgView1 = (RelativeLayout) findViewById(R.id.bgView1);
        bgView2 = (RelativeLayout) findViewById(R.id.bgView2);
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("我的资料");
        back = (ImageView) findViewById(R.id.back);
        eduText = (TextView) findViewById(R.id.eduText);
        salaryText = (TextView) findViewById(R.id.salaryText);
        birthText = (TextView) findViewById(R.id.birthText);
        birthday = (RelativeLayout) findViewById(R.id.birthday);
        iconLayout = (RelativeLayout) findViewById(R.id.iconLayout);
        icon = (CircleImageView) findViewById(R.id.icon);
        sex = (TextView) findViewById(R.id.sex);
        sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);
        salary = (RelativeLayout) findViewById(R.id.salary);
        edu = (RelativeLayout) findViewById(R.id.edu);
        workText = (TextView) findViewById(R.id.workText);
        work = (RelativeLayout) findViewById(R.id.work);
        save = (Button) findViewById(R.id.save);
        nickname = (EditText) findViewById(R.id.nickname);
        realname = (EditText) findViewById(R.id.realname);
        // The picker is built here and again on every birthday tap, so each opening gets a fresh
        // picker bounded by the current time.
        initDatePicker();
    }

    @Override
    public void initData() {
        // Captured before any listener exists, since popup() writes alpha into this object.
        params = getWindow().getAttributes();
        updateImagePresenter = new UpdateImagePresenter(this);
        uploadKeyPresenter = new UploadKeyPresenter(this);
        editPresenter = new EditPresenter(this);
        updatePresenter = new UpdatePresenter(this);
        uploadPicPresenter = new UploadPicPresenter(this);
        // An edit response arrives as tag "edit", which responseSuccess accepts without doing
        // anything.
        editPresenter.edit(this);
        // Concatenating with "" turns the stored value into a String; each block below shows the
        // stored title, or a "请选择… >" placeholder when the string is empty.
        nickname.setText("" + SPUtils.get(this, "user_nick", ""));
        realname.setText("" + SPUtils.get(this, "user_real_name", ""));
        // For sex the default is already the placeholder, so the else branch only runs when an
        // empty string was saved.
        String sexTitle = "" + SPUtils.get(this, "sex_title", "请选择性别 >");
        if (sexTitle != null && sexTitle.length() > 0) {
            sex.setText(sexTitle);
        } else {
            sex.setText("请选择性别 >");
        }
        String userBirthday = "" + SPUtils.get(this, "user_birthday", "");
        if (userBirthday != null && userBirthday.length() > 0) {
            birthText.setText(userBirthday);
        } else {
            birthText.setText("请选择日期 >");
        }
        String eduTitle = "" + SPUtils.get(this, "edu_title", "");
        if (eduTitle != null && eduTitle.length() > 0) {
            eduText.setText(eduTitle);
        } else {
            eduText.setText("请选择学历 >");
        }
        String occupyTitle = "" + SPUtils.get(this, "occupy_title", "");
        if (occupyTitle != null && occupyTitle.length() > 0) {
            workText.setText(occupyTitle);
        } else {
            workText.setText("请选择职业 >");
        }
        String incomeTitle = "" + SPUtils.get(this, "income_title", "");
        if (incomeTitle != null && incomeTitle.length() > 0) {
            salaryText.setText(incomeTitle);
        } else {
            salaryText.setText("请选择收入 >");
        }

        // Ids default to "0" when none was saved; unless the user picks again, these loaded values
        // are what the save button submits.
        user_edu_id = "" + SPUtils.get(this, "user_edu_id", "0");
        user_occupy_id = "" + SPUtils.get(this, "user_occupy_id", "0");
        user_income_id = "" + SPUtils.get(this, "user_income_id", "0");
        user_sex = "" + SPUtils.get(this, "user_sex", "0");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDatePicker();
                // The picker opens on the date in the label, or on 2018-01-01 while the label
                // still shows the placeholder; both lie inside the picker's 1971-01-01 to now
                // range.
                String temp = birthText.getText().toString().trim();
                if (temp != null && temp.length() > 0 && !temp.equals("请选择日期 >")) {
                    mDatePicker.show(temp);
                } else {
                    mDatePicker.show("2018-01-01");
                }
            }
        });
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 builds the camera/album popup, while any type other than 2 does the same.
                popup(1);
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 builds the male/female popup.
                popup(2);
            }
        });
        salary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigData.income_list != null && ConfigData.income_list.size() > 0) {
                    // The typeId selects which id field a tap writes: "1" education, "2"
                    // occupation, "3" income; a null or empty list shows a toast instead of an
                    // empty popup.
                    initPopupWindow(ConfigData.income_list, "选择收入", salaryText, "3");
                } else {
                    T.showShort(InfoActivity.this, "无法获取数据");
                }
            }
        });
        edu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigData.edu_list != null && ConfigData.edu_list.size() > 0) {
                    initPopupWindow(ConfigData.edu_list, "选择学历", eduText, "1");
                } else {
                    T.showShort(InfoActivity.this, "无法获取数据");
                }
            }
        });
        work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigData.occupy_list != null && ConfigData.occupy_list.size() > 0) {
                    initPopupWindow(ConfigData.occupy_list, "选择职业", workText, "2");
                } else {
                    T.showShort(InfoActivity.this, "无法获取数据");
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View layout = View.inflate(InfoActivity.this, R.layout.fragment_stop_charge, null);
                // The dialog can't be cancelled by touch or back, so it closes only through its
                // buttons.
                DialogBuilder builder = new DialogBuilder(InfoActivity.this, R.style.CustomDialogStyle, layout)
                        .setCancelable(false)
                        .message("是否保存资料？")
                        .setLeftOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The left button submits the profile. Birthday is sent as the
                                // label shows it, or empty while the label still asks for one, and
                                // the ids are the ones last chosen or loaded from preferences.
                                String birth = birthText.getText().toString();
                                // On an "update" success responseSuccess shows a toast and
                                // finishes the activity; other statuses are only shown as a toast,
                                // and the screen stays open.
                                updatePresenter.update(InfoActivity.this, realname.getText().toString(),
                                        nickname.getText().toString(), user_sex, "请选择日期 >".equals(birth) ? "" : birth, user_edu_id, user_occupy_id, user_income_id);
                            }
                        })
                        .setRightOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                builder.build().show();

            }
        });
        // The cached avatar URL is shown at start, and when it is empty the layout's own image
        // stays.
        String url = "" + SPUtils.get(InfoActivity.this, "icon", "");
        if (url != null && url.length() > 0) {
            showPicture(url);
        }
    }

    /**
     * Rebuilt each time a list popup opens, over the list passed in.
     */
    private PopListAdapter adapter;
    /**
     * True while either popup is up; popup() and initPopupWindow return at once when it is set,
     * and every dismiss path in this class resets it.
     */
    private boolean mIsShowing = false;

    /**
     * initPopup builds the window without showing it; this method then dims the window, shows the
     * popup at the bottom of layout_main and reveals bgView1.
     */
    public void popup(int type) {
        if (!mIsShowing) {
            initPopup(type);
            params.alpha = 0.3f;
            getWindow().setAttributes(params);
            popupWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
            mIsShowing = true;
            bgView1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a right-side list popup the full screen height. A tap writes the item title into
     * textView and its id into the field picked by typeId, then closes the list. Example: on the
     * education list, tapping position 2 sets eduText to datas.get(2).getTitle() and user_edu_id
     * to datas.get(2).getId().
     */
    protected void initPopupWindow(List<InfoBean> datas, String text, TextView textView, String typeId) {
        if (!mIsShowing) {
            // Hides the keyboard first so it does not stay over the list.
            closeKeyboard();
            bgView2.setVisibility(View.VISIBLE);
            bgView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    mIsShowing = false;
                    bgView2.setVisibility(View.GONE);
                }
            });
            View popupWindowView = getLayoutInflater().inflate(R.layout.fragment_info_list_new, null);
            ListView listView = (ListView) popupWindowView.findViewById(R.id.list);
            TextView popTitle = (TextView) popupWindowView.findViewById(R.id.popTitle);
            popTitle.setText(text);
            adapter = new PopListAdapter(datas, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    textView.setText(datas.get(position).getTitle());
                    if ("1".equals(typeId)) {
                        user_edu_id = datas.get(position).getId();
                    } else if ("2".equals(typeId)) {
                        user_occupy_id = datas.get(position).getId();
                    } else if ("3".equals(typeId)) {
                        user_income_id = datas.get(position).getId();
                    }
                    if (popupWindow != null) {
                        bgView2.setVisibility(View.GONE);
                        popupWindow.dismiss();
                        mIsShowing = false;
                    }
                }
            });
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.AnimationRightFade);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
            // Width and height given here replace the sizes passed to the constructor, so the list
            // wraps its content horizontally and spans the screen height.
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setClippingEnabled(false);
            popupWindow.setHeight(StatusBarUtils.getScreenHeight(InfoActivity.this));
            // With clipping off, this lets the list extend under the status bar.
            fitPopupWindowOverStatusBar(popupWindow, true);
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT, 0, 0); // 设置layout在PopupWindow中显示的位置
            mIsShowing = true;
        }

    }

    /**
     * On API 21 and up, sets PopupWindow's private mLayoutInScreen field to needFullScreen through
     * reflection; below 21 it does nothing, and a missing or inaccessible field only prints a
     * stack trace and leaves the popup as it was.
     */
    public static void fitPopupWindowOverStatusBar(PopupWindow mPopupWindow, boolean needFullScreen) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(needFullScreen);
                mLayoutInScreen.set(mPopupWindow, needFullScreen);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds both popup kinds; creating either one replaces this reference, so the dismiss handlers
     * always act on the latest window.
     */
    private PopupWindow popupWindow;

    /**
     * Rows 1 and 2 stand for male/female when type is 2, otherwise for camera/album; row 3 only
     * closes. Every row dismisses the popup, restores alpha to 1.0 and hides bgView1 before
     * acting.
     */
    private void initPopup(final int type) {
        closeKeyboard();
        View pop = View.inflate(this, R.layout.fragment_info_sex, null);
        RelativeLayout relativeLayout1 = (RelativeLayout) pop.findViewById(R.id.relativeLayout1);
        RelativeLayout relativeLayout2 = (RelativeLayout) pop.findViewById(R.id.relativeLayout2);
        RelativeLayout relativeLayout3 = (RelativeLayout) pop.findViewById(R.id.relativeLayout3);
        TextView popText2 = (TextView) pop.findViewById(R.id.popText2);
        TextView popText1 = (TextView) pop.findViewById(R.id.popText1);
        if (type == 2) {
            popText1.setText("男");
            popText2.setText("女");
        } else {
            popText1.setText("拍照");
            popText2.setText("相册");
        }
        relativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    mIsShowing = false;
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                    bgView1.setVisibility(View.GONE);
                }
                // Sex is stored as "1" for male and "2" for female; the value is only sent when
                // the profile is saved.
                if (type == 2) {
                    user_sex = "1";
                    sex.setText("男");
                } else {
                    // Without the permission EasyPermissions asks for it, and onPermissionsGranted
                    // with CAMERA_REQUEST opens the camera once it is granted.
                    if (!checkPermission(InfoActivity.this, ConfigData.CAMERA_PERMISSION)) {
                        requestPermission(InfoActivity.this, "拍照需要摄像头权限", ConfigData.CAMERA_REQUEST, ConfigData.CAMERA_PERMISSION);
                    } else {
                        openCamera();
                    }
                }
            }
        });
        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    mIsShowing = false;
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                    bgView1.setVisibility(View.GONE);
                }
                if (type == 2) {
                    sex.setText("女");
                    user_sex = "2";
                } else {
                    // Same flow for the album, resumed through ALBUM_REQUEST.
                    if (!checkPermission(InfoActivity.this, ConfigData.ALBUM_PERMISSION)) {
                        requestPermission(InfoActivity.this, "需要相册权限", ConfigData.ALBUM_REQUEST, ConfigData.ALBUM_PERMISSION);
                    } else {
                        openAlbum();
                    }
                }
            }
        });
        relativeLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    mIsShowing = false;
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                    bgView1.setVisibility(View.GONE);
                }
            }
        });
        popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));//设置背景透明
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        // Set before the window is shown; popup() shows it right after this returns.
        mIsShowing = true;
    }

    /**
     * The range runs from 1971-01-01 to the current time, and a chosen date is written to
     * birthText without a time, which is the text the save dialog sends.
     */
    private void initDatePicker() {
        long beginTimestamp = DateFormatUtils.str2Long("1971-01-01", false);
        long endTimestamp = System.currentTimeMillis();
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                birthText.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(false);
        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false);
        // 允许循环滚动
        mDatePicker.setScrollLoop(true);
        // 允许滚动动画
        mDatePicker.setCanShowAnim(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the picker made last is released, since each call to initDatePicker replaces the
        // field.
        mDatePicker.onDestroy();
    }


    /**
     * Runtime permissions start at API 23 (M), so on older systems permissions granted at install
     * are taken as present.
     */
    public static boolean checkPermission(Activity context, String[] perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return EasyPermissions.hasPermissions(context, perms);
        }
        return true;
    }

    //动态申请权限
    public static void requestPermission(Activity context, String tip, int requestCode, String[] perms) {
        EasyPermissions.requestPermissions(context, tip, requestCode, perms);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        T.showShort(this, "用户授权成功");
        if (requestCode == ConfigData.CAMERA_REQUEST) {
            openCamera();
        } else if (requestCode == ConfigData.ALBUM_REQUEST) {
            openAlbum();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        T.showShort(this, "用户授权失败");
        // When a permission is permanently denied the system dialog won't appear again, so the app
        // settings screen is offered instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what makes EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        L.e("onRequestPermissionsResult");
    }

    public void openAlbum() {
        // Result arrives in onActivityResult under request code 102.
        startActivityForResult(ImageUtils.getAlbumIntent(), 102);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    /**
     * Shared image file: set by openCamera, the album result and the crop result, and read later
     * by the upload_pic step in responseSuccess.
     */
    File file = null;
    private void openCamera() {
        // A millisecond timestamp in the name gives each capture its own file under hpyx/temp on
        // external storage; missing parent folders are created first.
        file = new File(Environment.getExternalStorageDirectory(), "/hpyx/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Kept as a path because the crop result reopens the photo from takePhotoUrl rather than
        // from the crop intent data.
        takePhotoUrl = file.getAbsolutePath();
        startActivityForResult(ImageUtils.getCameraIntent(this, file), 101);
    }

    //uri路径
    Uri picUri = null;
    private String takePhotoUrl = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 101 camera, 102 album, 104 crop. Only RESULT_OK is handled, so
        // cancelled or failed results do nothing.
        if (requestCode == 101) { //拍照
            if (resultCode == RESULT_OK) {
                //如果是7.0以上的系统就要用FileProvider
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    // On API 24 and up the crop intent comes from cropForN, and below from
                    // startPhotoZoom; in both cases picUri ends up as getImageContentUri for the
                    // camera file.
                    picUri = FileProvider.getUriForFile(this, "com.app.hpyx.fileprovider", file);
                    picUri = ImageUtils.getImageContentUri(this, file);
                    Intent intent = ImageUtils.cropForN(picUri);
                    startActivityForResult(intent, 104);
                } else {
                    picUri = ImageUtils.getImageContentUri(this, file);
                    Intent intent = ImageUtils.startPhotoZoom(picUri);
                    startActivityForResult(intent, 104);
                }
            }
        } else if (requestCode == 102) { //相册
            if (resultCode == RESULT_OK) {
                if (data == null)
                    return;
                // Build.VERSION.SDK holds the API level as a string, so it is parsed before
                // comparing it with 19.
                Uri uri = data.getData();
                String path = null;
                //如果是4.4版本以上就要用这个解析
                if (Integer.valueOf(Build.VERSION.SDK) >= 19) {
                    path = ImageUtils.getPath_above19(this, uri);
                } else {
                    path = ImageUtils.getFilePath_below19(this, uri);
                }
                // When a path is resolved the picture is previewed and the upload chain starts;
                // when it isn't, a toast is shown and nothing is uploaded.
                if (path != null && path.length() > 0) {
                    file = new File(path);
                    showPicture("file://" + path);
                    uploadKeyPresenter.get_upload_key(this, "1");
                } else {
                    T.showShort(this, "获取图片失败");
                }
            }
        } else if (requestCode == 104) {//裁剪
            if (resultCode == RESULT_OK) {
                // A crop result with no picUri is ignored, which covers a crop started without a
                // camera capture.
                if (picUri == null)
                    return;
                if (Integer.valueOf(Build.VERSION.SDK) >= 24) {
                    // Both branches do the same: reopen the camera file, request an upload key and
                    // preview it; file is set before the request, so the later upload_pic step
                    // sends this image.
                    file = new File(takePhotoUrl);
                    uploadKeyPresenter.get_upload_key(this, "1");
                    showPicture("file://" + file.getAbsolutePath());
                } else {
                    file = new File(takePhotoUrl);
                    uploadKeyPresenter.get_upload_key(this, "1");
                    showPicture("file://" + file.getAbsolutePath());
                }
            }
        }
    }

    private UpdateImagePresenter updateImagePresenter;
    private UploadKeyPresenter uploadKeyPresenter;
    private UploadPicPresenter uploadPicPresenter;

    private void showPicture(String url) {
        Picasso.with(this).load(url).resize(200, 200).centerCrop().into(target);
    }

    /**
     * Kept in a field so the Target stays referenced while Picasso loads; both the preparing and
     * the failed state show the default avatar.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            icon.setImageBitmap(bitmap);
            L.e("onBitmapLoaded=======");
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            icon.setImageResource(R.mipmap.touxiang_little);
            L.e("onBitmapFailed=======");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            icon.setImageResource(R.mipmap.touxiang_little);
            L.e("onPrepareLoad=======");
        }
    };

    @Override
    public void networkError(String tag) {

    }

    /**
     * Ids are kept as strings and passed unchanged to UpdatePresenter.update.
     */
    private String user_occupy_id, user_income_id, user_edu_id, user_sex;

    @Override
    public void responseError(String tag, String message) {

    }

    @Override
    public void responseSuccess(String tag, String response, String status, Map<String, String> map) {
        // Avatar chain traced: get_upload_key success brings form_url, authorization and policy,
        // which upload the current file; upload_pic success brings url, which update_images
        // stores; its success shows the final toast.
        if ("update_images".equals(tag) && "success".equals(status)) {
            T.showShort(this, "上传成功");
        } else if ("get_upload_key".equals(tag) && "success".equals(status)) {
            uploadPicPresenter.upload_pic(this, map.get("form_url"), map.get("authorization"), map.get("policy"), file);
        } else if ("upload_pic".equals(tag) && "success".equals(status)) {
            updateImagePresenter.update(this, map.get("url"));
        } else if ("edit".equals(tag) && "success".equals(status)) {

        } else if ("update".equals(tag) && "success".equals(status)) {
            T.showShort(this, "提交成功");
            finish();
        } else {
            // Any tag whose status is not "success", and any tag not listed above, shows status as the
            // toast text.
            T.showShort(this, status);
        }
    }

    /**
     * Hides the keyboard for both edit fields, since either may hold focus when a popup opens.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nickname.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(realname.getWindowToken(), 0);
    }
}
