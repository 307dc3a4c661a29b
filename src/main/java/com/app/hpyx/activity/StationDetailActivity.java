/*
 * Shows one station's details, identified by the "poi" intent extra, and lets the user mark it as
 * a favorite or remove it. initData sends three requests through presenters: favorite status,
 * station info and comments. Each reply comes back through the BaseView, BaseStationView or
 * CommentView callbacks, which branch on a type tag such as "station_get_info", "is_favorite",
 * "add" or "rm". The loading dialog opened in initData is closed only by a callback carrying
 * "station_get_info". isSc holds the last known favorite state, and the star (rightImg1) is
 * disabled while a favorite request is pending.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.bean.BillingSlot;
import com.app.hpyx.bean.CommentBean;
import com.app.hpyx.bean.Speed;
import com.app.hpyx.presenter.FavoritePresenter;
import com.app.hpyx.presenter.StationCommentPresenter;
import com.app.hpyx.presenter.StationPresenter;
import com.app.hpyx.utils.DialogBuilder;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.MapUtils;
import com.app.hpyx.utils.MathUtils;
import com.app.hpyx.utils.MobileInfoUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.view.CircleImageView;
import com.app.hpyx.viewfeatures.BaseStationView;
import com.app.hpyx.viewfeatures.BaseView;
import com.app.hpyx.viewfeatures.CommentView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StationDetailActivity extends BaseActivity implements BaseView,BaseStationView,CommentView{
    /**
     * Text views filled from the station info map, the speed counts, the billing slots and the
     * first comment.
     */
    private TextView centerText,stationName,servicePrice,firstFreeType, firstTotalType,
            secondFreeType, secondTotalType, thirdFreeType, thirdTotalType,firstTitle,
            firstPrice,secondTitle,secondPrice,thirdTitle,thirdPrice,fourTitle,fourPrice,operatorTitle,
            parkPrice,userNick,content,createTime,distance,stationAddress,parkDetail,moreComment;
    /**
     * The four price rows are revealed in order, one per billing-slot entry, so at most four slots
     * are ever shown.
     */
    private LinearLayout firstPriceLinear,secondPriceLinear,thirdPriceLinear,fourPriceLinear,parkLinear;
    private ImageView back,rightImg2,rightImg1,diallPhone,gotoNavi;
    private StationPresenter stationPresenter;
    private FavoritePresenter favoritePresenter;
    private CircleImageView userImage;
    private StationCommentPresenter stationCommentPresenter;
    private RelativeLayout relativeLayout5;
    /**
     * Set by the "is_favorite" reply and by a successful add or rm; the star's click listener
     * reads it to choose which request to send.
     */
    private boolean isSc=false;
    /**
     * Stays null until station info arrives; the dial listener reads it at tap time rather than
     * when the listener is created.
     */
    private String stationTel=null;

    @Override
    public int initLayout() {
        return R.layout.activity_station_detail;
    }

    @Override
    public void initView() {
        // initData and the callbacks use these views directly, so this lookup has to run before
        // them.
        centerText= (TextView) findViewById(R.id.centerText);
        back= (ImageView) findViewById(R.id.back);
        rightImg1= (ImageView) findViewById(R.id.rightImg1);
        rightImg2= (ImageView) findViewById(R.id.rightImg2);
        moreComment= (TextView) findViewById(R.id.moreComment);
        centerText.setText("电站详情");
        rightImg2.setImageResource(R.mipmap.icon_yuyue);
        rightImg1.setImageResource(R.mipmap.icon_sc);
        parkDetail= (TextView) findViewById(R.id.parkDetail);
        diallPhone= (ImageView) findViewById(R.id.diallPhone);
        stationAddress= (TextView) findViewById(R.id.stationAddress);
        stationName= (TextView) findViewById(R.id.stationName);
        servicePrice= (TextView) findViewById(R.id.servicePrice);
        firstFreeType= (TextView) findViewById(R.id.firstFreeType);
        firstTotalType= (TextView) findViewById(R.id.firstTotalType);
        secondFreeType= (TextView) findViewById(R.id.secondFreeType);
        secondTotalType= (TextView) findViewById(R.id.secondTotalType);
        thirdFreeType= (TextView) findViewById(R.id.thirdFreeType);
        thirdTotalType= (TextView) findViewById(R.id.thirdTotalType);

        firstTitle= (TextView) findViewById(R.id.firstTitle);
        firstPrice= (TextView) findViewById(R.id.firstPrice);
        secondTitle= (TextView) findViewById(R.id.secondTitle);
        secondPrice= (TextView) findViewById(R.id.secondPrice);
        thirdTitle= (TextView) findViewById(R.id.thirdTitle);
        thirdPrice= (TextView) findViewById(R.id.thirdPrice);
        fourTitle= (TextView) findViewById(R.id.fourTitle);
        fourPrice= (TextView) findViewById(R.id.fourPrice);
        firstPriceLinear= (LinearLayout) findViewById(R.id.firstPriceLinear);
        secondPriceLinear= (LinearLayout) findViewById(R.id.secondPriceLinear);
        thirdPriceLinear= (LinearLayout) findViewById(R.id.thirdPriceLinear);
        fourPriceLinear= (LinearLayout) findViewById(R.id.fourPriceLinear);
        operatorTitle= (TextView) findViewById(R.id.operatorTitle);
        parkLinear= (LinearLayout) findViewById(R.id.parkLinear);
        parkPrice= (TextView) findViewById(R.id.parkPrice);
        userImage= (CircleImageView) findViewById(R.id.userImage);
        userNick= (TextView) findViewById(R.id.userNick);
        content= (TextView) findViewById(R.id.content);
        createTime= (TextView) findViewById(R.id.createTime);
        gotoNavi= (ImageView) findViewById(R.id.gotoNavi);
        distance= (TextView) findViewById(R.id.distance);
        relativeLayout5= (RelativeLayout) findViewById(R.id.relativeLayout5);
    }
    /**
     * Replaced in initData by the "poi" extra before any request is sent.
     */
    private String stationId="1";
    @Override
    public void initData() {
        // Closed in networkError, responseError or either success callback, but only when the type
        // is "station_get_info".
        LoadingDialogUtil.startProgressDialog(this,true,true);
        // This id is passed to every presenter call and forwarded to AllCommentActivity.
        stationId=getIntent().getStringExtra("poi");
        // The star stays off until the "is_favorite" reply sets isSc, so a tap can't act on the
        // default false.
        rightImg1.setEnabled(false);
        stationPresenter=new StationPresenter(this);
        stationCommentPresenter=new StationCommentPresenter(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        favoritePresenter=new FavoritePresenter(this);
        // The reply comes back tagged "is_favorite", or as an error carrying that type.
        favoritePresenter.isFavorite(this,stationId);
        moreComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StationDetailActivity.this,AllCommentActivity.class).putExtra("poi",stationId));
            }
        });
        rightImg2.setVisibility(View.GONE);
        rightImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StationDetailActivity.this,PileListActivity.class));
            }
        });
        rightImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before the request blocks a second tap from sending a duplicate; the
                // star comes back in responseSuccess or in favoriteFailed.
                rightImg1.setEnabled(false);
                if(isSc){
                    favoritePresenter.rm(StationDetailActivity.this,stationId);
                }else{
                    favoritePresenter.add(StationDetailActivity.this,stationId);
                }
            }
        });
        // Station info is handled under "station_get_info" in both the map callback and the list
        // callback.
        stationPresenter.get_info(this,stationId);
        // Replies arrive in the CommentBean overload of responseSuccess.
        stationCommentPresenter.getComment(this,stationId,"0");
    }

    @Override
    public void networkError(String type) {
        // Only a failed station info request closes the dialog; a failed add or rm frees the star,
        // and any other type, "is_favorite" included, changes nothing.
        if("station_get_info".equals(type)){
            LoadingDialogUtil.stopProgressDialog();
        }
        favoriteFailed(type);
    }

    @Override
    public void responseError(String type, String msg) {
        // Handles errors the same way networkError does.
        if("station_get_info".equals(type)){
            LoadingDialogUtil.stopProgressDialog();
        }
        favoriteFailed(type);
    }

    @Override
    public void responseSuccess(String type,String msg,String result,
                                ArrayList<CommentBean> commentBeen, Map<String, String> map) {
        // Only the first comment is shown; a null or empty list hides the whole comment block.
        if(commentBeen!=null && commentBeen.size()>0){
            relativeLayout5.setVisibility(View.VISIBLE);
            content.setText(commentBeen.get(0).getContent());
            userNick.setText(commentBeen.get(0).getUser_nick());
            createTime.setText(commentBeen.get(0).getCreate_time());
            String image=commentBeen.get(0).getUser_image();
            // An image string of four characters or fewer is skipped, and the avatar keeps its
            // current image.
            if(image!=null && image.length()>4){
                // Loads into the target field, not a local variable. Picasso keeps only a weak
                // reference to a Target, so a local one could be collected before the bitmap
                // arrives.
                Picasso.with(this).load(image).resize(200,200).centerCrop().into(target);
            }
            // For example, two comments reveal the "more" link, while a single comment leaves its
            // visibility as it was.
            if(commentBeen.size()>1){
                moreComment.setVisibility(View.VISIBLE);
            }
        }else{
            relativeLayout5.setVisibility(View.GONE);
        }
    }

    @Override
    public void responseSuccess(String type,String msg,String result, Map<String, String> map) {
        // The dialog closes even when the result is not "success".
        if("station_get_info".equals(type)){
            LoadingDialogUtil.stopProgressDialog();
        }
        // Every branch requires result "success"; any other result text is shown as a toast.
        if("success".equals(result)) {
            // Adding reports back with the "add" tag and removing with "rm"
            if("add".equals(type) || "rm".equals(type)) {
                // The state follows the request that succeeded.
                isSc = "add".equals(type);
                if (isSc) {
                    T.showShort(this,"收藏电站成功！");
                    rightImg1.setImageResource(R.mipmap.icon_sc_pressed);
                } else {
                    T.showShort(this,"取消已收藏电站！");
                    rightImg1.setImageResource(R.mipmap.icon_sc);
                }
                rightImg1.setEnabled(true);
            }else if("is_favorite".equals(type)){
                // Concatenating with "" turns a missing value into "null", which takes the
                // not-favorite branch.
                String isFavorite=""+map.get("is_favorite");
                if("1".equals(isFavorite)){
                    isSc=true;
                    rightImg1.setImageResource(R.mipmap.icon_sc_pressed);
                }else{
                    isSc=false;
                    rightImg1.setImageResource(R.mipmap.icon_sc);
                }
                rightImg1.setEnabled(true);
            }else if("station_get_info".equals(type)) {
                // A missing or non-numeric coordinate makes parseDouble throw
                // NumberFormatException.
                double lat = Double.parseDouble("" + map.get("lat"));
                double lng = Double.parseDouble("" + map.get("lng"));
                // The distance is shown only if a location fix already exists; otherwise the field
                // keeps its layout text.
                if(ConfigData.locationLatLng !=null){
                    distance.setText(MapUtils.calculateLineDistance(ConfigData.locationLatLng,new LatLng(lat,lng))+"km");
                }
                // The location is checked again at tap time, so a fix obtained after this reply
                // still allows navigation.
                gotoNavi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ConfigData.locationLatLng !=null) {
                            LatLng toLatLng =new LatLng(lat,lng);
                            MapUtils.checkNavi(StationDetailActivity.this,toLatLng);
                        }else{
                            T.showShort(StationDetailActivity.this,"无法定位");
                        }
                    }
                });
                diallPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Numbers of two characters or fewer are treated as unavailable.
                        if(stationTel!=null && stationTel.length()>2) {
                            MobileInfoUtil.diallPhone(StationDetailActivity.this, stationTel);
                        }else{
                            T.showShort(StationDetailActivity.this, "无法获取电话号码");
                        }
                    }
                });
                stationAddress.setText(""+map.get("address"));
                stationName.setText(""+map.get("station_title"));
                // This assignment comes after the listener is created, but the listener reads the
                // field on each tap, so it sees this value.
                stationTel=""+map.get("master_phone");
                servicePrice.setText(""+map.get("service_price"));
                operatorTitle.setText("运营商: "+map.get("operator_title"));
                // There are three cases. "0" shows free-parking text, a value MathUtils.isInteger
                // accepts fills the price row, and any other string becomes a link that opens a
                // dialog showing that raw text.
                final String parkPriceString=map.get("parking_price");
                if("0".equals(parkPriceString)){
                    parkDetail.setText("免费停车");
                    parkDetail.setVisibility(View.VISIBLE);
                    parkLinear.setVisibility(View.GONE);
                }else if(MathUtils.isInteger(parkPriceString)){
                    parkDetail.setVisibility(View.GONE);
                    parkPrice.setText(parkPriceString);
                    parkLinear.setVisibility(View.VISIBLE);
                }else {
                    parkDetail.setText("查看详请>>");
                    parkDetail.setVisibility(View.VISIBLE);
                    parkLinear.setVisibility(View.GONE);
                    parkDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View parkView = View.inflate(StationDetailActivity.this, R.layout.fragment_park_detail, null);
                            // The dialog cannot be cancelled, and its message is the raw
                            // parking_price string captured above.
                            DialogBuilder builder = new DialogBuilder(StationDetailActivity.this,R.style.CustomDialogStyle,parkView)
                                    .setCancelable(false).message(parkPriceString)
                                    .setLeftOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                            builder.build().show();
                        }
                    });
                }
            }
        }else{
            // The failure text is shown, and a failed add or rm frees the star again.
            T.showShort(this,result);
            favoriteFailed(type);
        }
    }

    // A failed add or rm gives the star back, so the user can try again.
    private void favoriteFailed(String type) {
        if ("add".equals(type) || "rm".equals(type)) {
            rightImg1.setEnabled(true);
        }
    }
    /**
     * Kept as a field so that Picasso's weak reference to it stays alive until the load ends.
     */
    Target target= new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            userImage.setImageBitmap(bitmap);
        }
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load falls back to the default avatar.
            userImage.setImageResource(R.mipmap.touxiang);
        }
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // The default avatar is shown while the download is in progress.
            userImage.setImageResource(R.mipmap.touxiang);
        }
    };

    @Override
    public void responseListSuccess(String type,String result,
                                    List<BillingSlot> mList, List<Speed> speedList, Map<String,String> params) {
        // Closes the dialog as the other station_get_info callbacks do, before the lists are used.
        if("station_get_info".equals(type)) {
            LoadingDialogUtil.stopProgressDialog();
        }
        if("station_get_info".equals(type)) {
            // speedList must be non-null here. Titles are matched exactly: unknown titles are
            // ignored, and a repeated title overwrites the earlier one.
            for(int i=0;i<speedList.size();i++){
                Speed model=speedList.get(i);
                if("闪充".equals(model.getTitle())) {
                    firstFreeType.setText(model.getFree());
                    firstTotalType.setText("空闲/共"+model.getTotal());
                }else if("快充".equals(model.getTitle())) {
                    secondFreeType.setText(model.getFree());
                    secondTotalType.setText("空闲/共"+model.getTotal());
                }else if("慢充".equals(model.getTitle())){
                    thirdFreeType.setText(model.getFree());
                    thirdTotalType.setText("空闲/共"+model.getTotal());
                }
            }
        }
        // This runs for every type, and mList must be non-null. A two-entry list fills the first
        // two rows, while the third and fourth keep their previous visibility; entries past the
        // fourth are ignored. Prefixing "" to the price makes setText always receive text.
        if(mList.size()>0){
            firstTitle.setText(mList.get(0).getTitle()+"时段");
            firstPrice.setText(""+mList.get(0).getElty_price());
            firstTitle.setVisibility(View.VISIBLE);
            firstPriceLinear.setVisibility(View.VISIBLE);
        }
        if(mList.size()>1){
            secondTitle.setText(mList.get(1).getTitle()+"时段");
            secondPrice.setText(""+mList.get(1).getElty_price());
            secondTitle.setVisibility(View.VISIBLE);
            secondPriceLinear.setVisibility(View.VISIBLE);
        }
        if(mList.size()>2){
            thirdTitle.setText(mList.get(2).getTitle()+"时段");
            thirdPrice.setText(""+mList.get(2).getElty_price());
            thirdTitle.setVisibility(View.VISIBLE);
            thirdPriceLinear.setVisibility(View.VISIBLE);
        }
        if(mList.size()>3){
            fourTitle.setText(mList.get(3).getTitle()+"时段");
            fourPrice.setText(""+mList.get(3).getElty_price());
            fourTitle.setVisibility(View.VISIBLE);
            fourPriceLinear.setVisibility(View.VISIBLE);
        }
    }
}
