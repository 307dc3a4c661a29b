/*
 * Account tab screen. On each resume it reads the stored phone number, shows it masked and asks
 * InfoPresenter for profile and account data. The avatar, balance, coupon count and message dot
 * are then filled in when the BaseView callbacks arrive with tag "info" or "my_info". Most rows
 * wired in onCreate call UserUtils.getLoginType and open their screen only when it returns 3;
 * otherwise gotoLogin picks a toast. When no 11-character number is stored, the screen resets to
 * placeholder values and sends no requests.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.presenter.InfoPresenter;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.utils.T;
import com.app.hpyx.utils.UserUtils;
import com.app.hpyx.view.CircleImageView;
import com.app.hpyx.viewfeatures.BaseView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.Map;

public class TabActivity4 extends AutoLayoutActivity implements BaseView {
    private CircleImageView icon;
    private TextView username, remain, coupon_num;
    private ImageView redDot;
    private LinearLayout myCoupon;
    private ImageView rightImg1;
    private LinearLayout opinion;
    private LinearLayout myTrip;
    private LinearLayout chargeRecord;
    private LinearLayout myYueyueRecord;
    private LinearLayout myCollection;
    private LinearLayout msg;
    private LinearLayout serviceCenter;
    private LinearLayout gotoProperty;

    private InfoPresenter infoPresenter;
    private LinearLayout myComment;
    private LinearLayout myFind;
    /**
     * Kept in a field so the Picasso request in responseSuccess keeps a strong reference to it.
     * Picasso holds targets weakly, so a local anonymous target could be collected before the
     * bitmap is delivered.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            icon.setImageBitmap(bitmap);
            L.e("onBitmapLoaded=======");
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            icon.setImageResource(R.mipmap.metouxiang);
            L.e("onBitmapFailed=======");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Shows the default avatar while a load is pending, so the previous user's picture is
            // not left on screen during the request.
            icon.setImageResource(R.mipmap.metouxiang);
            L.e("onPrepareLoad=======");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab4);
        icon = (CircleImageView) findViewById(R.id.icon);
        username = (TextView) findViewById(R.id.username);
        remain = (TextView) findViewById(R.id.remain);
        coupon_num = (TextView) findViewById(R.id.coupon_num);
        redDot = (ImageView) findViewById(R.id.redDot);
        opinion = (LinearLayout) findViewById(R.id.opinion);
        opinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabActivity4.this, OpinionActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // Unlike the other guarded rows, a login type other than 3 here both shows the gotoLogin
        // toast and opens LoginActivity.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = UserUtils.getLoginType(TabActivity4.this);
                if (type == 3) {
                    startActivity(new Intent(TabActivity4.this, InfoActivity.class));
                } else {
                    gotoLogin(type);
                    startActivity(new Intent(TabActivity4.this, LoginActivity.class));
                }
            }
        });
        rightImg1 = (ImageView) findViewById(R.id.rightImg1);
        rightImg1.setImageResource(R.mipmap.setting);
        rightImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabActivity4.this, SettingActivity.class));
            }
        });

        // Same guard as the rows below: type 3 opens the screen with a slide-in animation, and any
        // other value only shows gotoLogin's toast and stays on this tab.
        myTrip = (LinearLayout) findViewById(R.id.myTrip);
        myTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = UserUtils.getLoginType(TabActivity4.this);
                if (type == 3) {
                    startActivity(new Intent(TabActivity4.this, MyTripActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    gotoLogin(type);
                }
            }
        });
        myComment = (LinearLayout) findViewById(R.id.myComment);
        myComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = UserUtils.getLoginType(TabActivity4.this);
                if (type == 3) {
                    startActivity(new Intent(TabActivity4.this, CommentListActivity.class));
                } else {
                    gotoLogin(type);
                }
            }
        });
        chargeRecord = (LinearLayout) findViewById(R.id.chargeRecord);
        chargeRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = UserUtils.getLoginType(TabActivity4.this);
                if (type == 3) {
                    startActivity(new Intent(TabActivity4.this, ChargeRecordActivity.class));
                } else {
                    gotoLogin(type);
                }
            }
        });
        myYueyueRecord = (LinearLayout) findViewById(R.id.myYueyueRecord);
        myYueyueRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row does not check login state and opens nothing; it only shows a "not yet
                // available" toast.
                T.showShort(TabActivity4.this, "该功能暂未开放");
            }
        });
        myCollection = (LinearLayout) findViewById(R.id.myCollection);
        myCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = UserUtils.getLoginType(TabActivity4.this);
                if (type == 3) {
                    startActivity(new Intent(TabActivity4.this, CollectionActivity.class));
                } else {
                    gotoLogin(type);
                }
            }
        });
        msg = (LinearLayout) findViewById(R.id.msg);
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = UserUtils.getLoginType(TabActivity4.this);
                if (type == 3) {
                    startActivity(new Intent(TabActivity4.this, MsgActivity.class));
                } else {
                    gotoLogin(type);
                }
            }
        });
        myCoupon = (LinearLayout) findViewById(R.id.myCoupon);
        myCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = UserUtils.getLoginType(TabActivity4.this);
                if (type == 3) {
                    Intent intent = new Intent(TabActivity4.this, MyCouponActivity.class);
                    // Passes an int extra named "type" with value 1 to MyCouponActivity.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    gotoLogin(type);
                }
            }
        });
        // Service center and settings open without the login check, so they are reachable when
        // logged out.
        serviceCenter = (LinearLayout) findViewById(R.id.serviceCenter);
        serviceCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabActivity4.this, ServiceCenterActivity.class));
            }
        });

        gotoProperty = (LinearLayout) findViewById(R.id.gotoProperty);
        gotoProperty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = UserUtils.getLoginType(TabActivity4.this);
                if (type == 3) {
                    startActivity(new Intent(TabActivity4.this, PropertyActivity.class));
                } else {
                    gotoLogin(type);
                }
            }
        });

        myFind = (LinearLayout) findViewById(R.id.myFind);
        myFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = UserUtils.getLoginType(TabActivity4.this);
                if (type == 3) {
                    startActivity(new Intent(TabActivity4.this, MyFindActivity.class));
                } else {
                    gotoLogin(type);
                }
            }
        });

    }

    /**
     * Data is loaded here rather than in onCreate, so coming back from LoginActivity, InfoActivity
     * or any other screen refreshes the name, avatar and counts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // A new presenter is built on every resume, with this activity passed in as the view that
        // receives the responses.
        infoPresenter = new InfoPresenter(this);
        // The "" + prefix turns whatever SPUtils returns into a String, so name is never null.
        String name = "" + SPUtils.get(this, "tel", "");
        // Only an 11-character value counts as logged in. Characters 0–2 and 7–10 are kept, so
        // "12345678901" is shown as "123****8901".
        if (name != null && name.length() == 11) {
            username.setText(name.substring(0, 3) + "****" + name.substring(7, 11));
            // Two requests are sent; their results come back through responseSuccess, which tells
            // them apart by tag.
            infoPresenter.info(TabActivity4.this);
            infoPresenter.myInfo(TabActivity4.this);
        } else {
            // The logged-out state resets every field, so values from an earlier session do not
            // stay visible.
            username.setText("用户");
            remain.setText("--");
            redDot.setVisibility(View.GONE);
            coupon_num.setText("--");
            icon.setImageResource(R.mipmap.metouxiang);
        }
    }

    /**
     * The same toast is shown for either request's tag, and the fields keep whatever they last
     * showed.
     */
    @Override
    public void networkError(String tag) {
        T.showShort(this, "网络错误");
    }

    @Override
    public void responseError(String tag, String message) {

    }

    @Override
    public void responseSuccess(String tag, String message, String status, Map<String, String> results) {
        if ("info".equals(tag)) {
            if ("success".equals(status)) {
                // The avatar URL is read from SPUtils, not from the results map. An empty stored
                // value falls back to the bundled default image.
                String iconUrl = "" + SPUtils.get(this, "icon", "");
                if (iconUrl != null && iconUrl.length() > 0) {
                    // Scales and crops the image to 200×200 before delivering it to target.
                    Picasso.with(this).load(iconUrl).resize(200, 200).centerCrop().into(target);
                } else {
                    icon.setImageResource(R.mipmap.metouxiang);
                }
            }
        } else if ("my_info".equals(tag)) {
            if ("success".equals(status)) {
                // The balance comes from the static ConfigData.money, not from this response's
                // results.
                remain.setText("￥" + ConfigData.money);
                coupon_num.setText(results.get("coupon_num") + "张");
                // The dot is shown only when sms_state equals "1". A missing key becomes "null"
                // after the "" + concatenation, which hides the dot.
                if ("1".equals("" + results.get("sms_state"))) {//红点
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps the login type to a toast: 0 asks the user to log in, 1 or 2 asks them to log in again,
     * and any other value shows nothing.
     */
    private void gotoLogin(int type) {
        if (type == 0) {
            T.showShort(TabActivity4.this, "请登录");
        } else if (type == 1 || type == 2) {
            T.showShort(TabActivity4.this, "请重新登录");
        }
    }

}
