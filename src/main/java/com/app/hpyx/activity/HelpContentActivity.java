/*
 * Shows one help article. initData reads the article id from the "id" extra and asks
 * HelpContentPresenter for it; the presenter reports back through the BaseView callbacks, and a
 * successful response fills the title and content views.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.presenter.HelpContentPresenter;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseView;

import java.util.Map;

/**
 * 帮助内容
 */
public class HelpContentActivity extends BaseActivity implements BaseView{

    private TextView centerText;
    private ImageView back;
    private TextView helpTitle;
    private TextView helpContent;
    private HelpContentPresenter helpContentPresenter;

    /**
     * Replaced in initData by the "id" extra. getStringExtra returns null when that extra is
     * absent, and the null is then passed on to the presenter.
     */
    private String id = "";

    @Override
    public int initLayout() {
        return R.layout.activity_help_content;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("帮助说明");
        back = (ImageView) findViewById(R.id.back);
        helpTitle = (TextView) findViewById(R.id.helpTitle);
        helpContent = (TextView) findViewById(R.id.helpContent);
    }

    @Override
    public void initData() {

        id = getIntent().getStringExtra("id");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpContentActivity.this.finish();
            }
        });

        helpContentPresenter = new HelpContentPresenter(this);
        // The activity is both the context and the callback target, so the reply arrives in
        // responseSuccess or networkError below.
        helpContentPresenter.getHelpContent(this,id);
    }

    @Override
    public void networkError(String tag) {
        T.showShort(this, "网络错误");
    }

    @Override
    public void responseError(String tag, String msg) {

    }

    @Override
    public void responseSuccess(String tag, String tips, String result, Map<String, String> dataMap) {
        // Only a "success" result fills the views from the "title" and "content" entries of
        // dataMap. Any other result string is shown directly as a toast.
        if("success".equals(result)){
            helpTitle.setText(dataMap.get("title"));
            helpContent.setText(dataMap.get("content"));
        }else{
            T.showShort(this, result);
        }
    }
}
