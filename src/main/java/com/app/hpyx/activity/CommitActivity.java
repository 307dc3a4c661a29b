/*
 * Lets the user write a comment for the station whose id arrives in the intent extra "poi", and
 * submits it through CommentPresenter when the publish icon is tapped. A TextWatcher keeps
 * countText showing the current length against "/100", and the same formatting runs once during
 * setup so the counter shows before any typing. The presenter reports back through the BaseView
 * callbacks. Only a "comment" tag with status "success" closes the screen.
 */
package com.app.hpyx.activity;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.presenter.CommentPresenter;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseView;

import java.util.Map;

/**
 * 添加评论
 */

public class CommitActivity extends BaseActivity implements BaseView {
    private ImageView back;
    private TextView centerText;
    private ImageView rightImg1;
    private TextView countText;
    private EditText content;
    private CommentPresenter commentPresenter;

    @Override
    public int initLayout() {
        return R.layout.activity_comment;
    }

    @Override
    public void initView() {
        content = (EditText) findViewById(R.id.content);
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("发表评论");
        back = (ImageView) findViewById(R.id.back);
        rightImg1 = (ImageView) findViewById(R.id.rightImg1);
        rightImg1.setImageResource(R.mipmap.fabiao);
        countText = (TextView) findViewById(R.id.countText);
    }

    @Override
    public void initData() {

        commentPresenter = new CommentPresenter(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contentStr = content.getText().toString();
                // Only empty text is refused with a toast; whitespace-only text has a length above
                // 0 and is submitted.
                if (contentStr != null && contentStr.length() > 0) {
                    // The station id is read from the intent at tap time. If the "poi" extra is
                    // absent, getStringExtra returns null and null is passed on.
                    commentPresenter.commit(CommitActivity.this, getIntent().getStringExtra("poi"), contentStr);
                } else {
                    T.showShort(CommitActivity.this, "请填写内容");
                }
            }
        });

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String limit = "%s";
                // Builds an HTML fragment: the length, then a font tag in #3D3D3D wrapping "/100"
                // substituted for %s. Example: 12 characters produce 12<font color="#3D3D3D">/100,
                // rendered as "12/100". The 100 is only displayed; nothing in this class caps the
                // input.
                String temp = String.format(content.getText().length() + "<font color=\"#3D3D3D\">" + limit, "/100");
                countText.setText(Html.fromHtml(temp));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Initial render so the counter reads "0/100" (or the length of any restored text) before
        // the first edit.
        String limit = "%s";
        String temp = String.format(content.getText().length() + "<font color=\"#3D3D3D\">" + limit, "/100");
        countText.setText(Html.fromHtml(temp));
    }

    @Override
    public void networkError(String tag) {
        T.showShort(CommitActivity.this, "网络错误");

    }

    @Override
    public void responseError(String tag, String status) {

    }

    @Override
    public void responseSuccess(String tag, String msg, String status, Map<String, String> map) {
        // Any other outcome, including a "comment" response whose status is not "success", shows
        // the status text as a toast and keeps the screen open. responseError does nothing at all.
        if ("comment".equals(tag) && "success".equals(status)) {
            T.showShort(CommitActivity.this, "提交成功");
            finish();
        } else {
            T.showShort(CommitActivity.this, status);
        }
    }
}
