/*
 * Lets the user choose charging-pile filters: five on/off toggles and a seek bar value. The stored
 * values are read with SPUtils in initData, kept in the fields while the user edits them, and
 * written back only when configBtn is pressed. The back button finishes without saving, so edits
 * made before it are dropped. initData uses the views bound in initView, so initView must run
 * first.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.utils.T;

/**
 * 筛选充电桩
 */
public class FilterActivity extends BaseActivity {
    private TextView centerText;
    private ImageView back;
    private SeekBar seekBar;
    private TextView freeParkBtn;
    private TextView havePosition;
    private TextView scType;
    private TextView kcType;
    private TextView mcType;
    private LinearLayout configBtn;

    /**
     * These initial values are replaced in initData by the stored ones. After that, each toggle's
     * click handler flips its flag and setTextViewStyles repaints its view from that flag.
     */
    private boolean isFreePark = false;
    private boolean isHavePosition = false;
    private boolean isScType = false;
    private boolean isKcType = false;
    private boolean isMcType = false;
    /**
     * Seek bar position, saved under the "progress" key. onProgressChanged keeps it current, and
     * the confirm handler persists it.
     */
    private int value;

    @Override
    public int initLayout() {
        return R.layout.activity_filter;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("筛选");
        back = (ImageView) findViewById(R.id.back);
        seekBar = (SeekBar) findViewById(R.id.progress);
        configBtn = (LinearLayout) findViewById(R.id.configBtn);
        freeParkBtn = (TextView) findViewById(R.id.freeParkBtn);
        havePosition = (TextView) findViewById(R.id.havePosition);
        scType = (TextView) findViewById(R.id.scType);
        kcType = (TextView) findViewById(R.id.kcType);
        mcType = (TextView) findViewById(R.id.mcType);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterActivity.this.finish();
            }
        });

        // On first run, free parking and "have position" start off, all three type filters start
        // on, and the progress starts at 20. The casts assume each key holds a boolean or int; any
        // other stored type makes the cast throw ClassCastException.
        isFreePark = (boolean) SPUtils.get(this,"isFreePark",false);
        isHavePosition = (boolean) SPUtils.get(this,"isHavePosition",false);
        isScType = (boolean) SPUtils.get(this,"isScType",true);
        isKcType = (boolean) SPUtils.get(this,"isKcType",true);
        isMcType = (boolean) SPUtils.get(this,"isMcType",true);
        value = (int) SPUtils.get(this,"progress",20);
        // setProgress runs before the listener is attached, so this initial value does not pass
        // through onProgressChanged; value already holds it.
        seekBar.setProgress(value);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The new position is only kept in memory here; nothing is persisted until the
                // confirm button is pressed.
                value = progress;
            }
        });

        configBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six keys are written together, so the stored filter always reflects one
                // confirmed set of choices.
                SPUtils.put(FilterActivity.this,"isFreePark",isFreePark);
                SPUtils.put(FilterActivity.this,"isHavePosition",isHavePosition);
                SPUtils.put(FilterActivity.this,"isMcType",isMcType);
                SPUtils.put(FilterActivity.this,"isKcType",isKcType);
                SPUtils.put(FilterActivity.this,"isScType",isScType);
                SPUtils.put(FilterActivity.this,"progress",value);

                T.showShort(FilterActivity.this,"保存成功");

                // The launching intent is returned unchanged with RESULT_OK; the caller receives
                // no data and would read the new filter from the same stored keys.
                Intent intent = getIntent();
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        // Each toggle follows the same two steps: paint the style for the loaded flag, then on
        // click flip the flag and repaint.
        setTextViewStyles(freeParkBtn, isFreePark);
        freeParkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFreePark = !isFreePark;
                setTextViewStyles(freeParkBtn, isFreePark);
            }
        });

        setTextViewStyles(havePosition, isHavePosition);
        havePosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHavePosition = !isHavePosition;
                setTextViewStyles(havePosition, isHavePosition);
            }
        });

        setTextViewStyles(scType, isScType);
        scType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScType = !isScType;
                setTextViewStyles(scType, isScType);
            }
        });

        setTextViewStyles(kcType, isKcType);
        kcType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isKcType = !isKcType;
                setTextViewStyles(kcType, isKcType);
            }
        });

        setTextViewStyles(mcType, isMcType);
        mcType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMcType = !isMcType;
                setTextViewStyles(mcType, isMcType);
            }
        });

    }

    /**
     * Selected views get the filter_pressed background with the whlte color; unselected views get
     * filter_nor with buttonText. This keeps the look of every toggle in step with its boolean.
     */
    private void setTextViewStyles(TextView textView, boolean selected) {
        if (selected) {
            textView.setBackgroundResource(R.drawable.filter_pressed);
            textView.setTextColor(getResources().getColor(R.color.whlte));
        } else {
            textView.setBackgroundResource(R.drawable.filter_nor);
            textView.setTextColor(getResources().getColor(R.color.buttonText));
        }
    }

}
