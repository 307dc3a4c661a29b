/*
 * A feedback form with a phone field and a content field. Submitting calls
 * OpinionPresenter.opinion only when both fields are non-empty; otherwise a toast names the
 * missing field. A counter under the content field shows the current length followed by "/100". It
 * is refreshed on every edit and once when the screen opens. The presenter's reply arrives in
 * responseSuccess, where a successful "opinion" reply closes the screen.
 */
package com.app.hpyx.activity;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.presenter.OpinionPresenter;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseView;

import java.util.Map;

public class OpinionActivity extends BaseActivity implements BaseView {
    private ImageView back;
    private TextView centerText, countText;
    private EditText tel, content;
    private Button commit;
    private OpinionPresenter opinionPresenter;

    @Override
    public int initLayout() {
        return R.layout.layout_opinion;
    }

    @Override
    public void initView() {
        tel = (EditText) findViewById(R.id.tel);
        content = (EditText) findViewById(R.id.content);
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("意见反馈");
        back = (ImageView) findViewById(R.id.back);
        content = (EditText) findViewById(R.id.content);
        commit = (Button) findViewById(R.id.commit);
        countText = (TextView) findViewById(R.id.countText);
    }

    @Override
    public void initData() {
        opinionPresenter = new OpinionPresenter(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpinionActivity.this.finish();
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field only has to be non-empty; the typed number is sent.
                if (tel.getText() != null && tel.getText().length() > 0) {
                    String con = content.getText().toString();
                    // Content must be non-empty, but whitespace alone still counts as content and
                    // is sent.
                    if (con != null && con.length() > 0) {
                        opinionPresenter.opinion(OpinionActivity.this,
                                tel.getText().toString(), con);
                    } else {
                        T.showShort(OpinionActivity.this, "请填写内容");
                    }
                } else {
                    T.showShort(OpinionActivity.this, "请填写手机号");
                }
            }
        });

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String length = "<font color=\"#3D3D3D\">%s";
                String temp = String.format(content.getText().length() + length, "/100");
                countText.setText(Html.fromHtml(temp));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Sets the counter once before any typing, so it shows the starting length, such as
        // "0/100" for an empty field.
        String length = "<font color=\"#3D3D3D\">%s";
        String temp = String.format(content.getText().length() + length, "/100");
        countText.setText(Html.fromHtml(temp));
    }

    @Override
    public void networkError(String tag) {
        T.showShort(OpinionActivity.this, "网络错误");
    }

    @Override
    public void responseError(String tag, String message) {

    }

    @Override
    public void responseSuccess(String tag, String response, String status, Map<String, String> map) {
        // Only an "opinion" reply with "success" closes the screen. Any other reply shows status as
        // the message.
        if ("opinion".equals(tag) && "success".equals(status)) {
            T.showShort(OpinionActivity.this, "提交成功");
            finish();
        } else {
            T.showShort(OpinionActivity.this, status);
        }
    }
}
