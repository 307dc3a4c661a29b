/*
 * Builds a dialog in code with five NumberPicker wheels and two buttons, once, at construction.
 * show loads the wheel ranges and values from a date and opens the dialog. Confirming reads the
 * wheels back into a Calendar, clamps the result to the begin and end bounds, and passes the
 * millis to the Callback. The loop and animation flags take effect at the next show, while
 * setCancelable acts at once. Precise time also changes parsing and confirmation. None of these
 * calls may follow onDestroy, which drops the dialog.
 */
package com.app.hpyx.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Modal date chooser: a Dialog with year, month and day wheels (plus hour and minute when precise
 * time is on) and 取消/确定 buttons. The choice is kept within [begin, end] and handed to the
 * Callback as epoch milliseconds.
 */
public class CustomDatePicker {

    private Context mContext;
    private Callback mCallback;
    private Calendar mBeginTime;
    private Calendar mEndTime;
    private Dialog mPickerDialog;
    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    /**
     * By default hours and minutes are shown, the wheels wrap round, and the window animates.
     */
    private boolean mCanShowPreciseTime = true;
    private boolean mScrollLoop = true;
    private boolean mCanShowAnim = true;

    /**
     * Both bounds are epoch millis read in the device's default time zone. Only their years limit
     * the year wheel, and finer limits come from clamping on confirm.
     */
    public CustomDatePicker(Context context, Callback callback, long startTimestamp, long endTimestamp) {
        mContext = context;
        mCallback = callback;
        mBeginTime = Calendar.getInstance();
        mBeginTime.setTimeInMillis(startTimestamp);
        mEndTime = Calendar.getInstance();
        mEndTime.setTimeInMillis(endTimestamp);
        initView();
    }

    private void initView() {
        // This one dialog and its wheels are reused by every show.
        mPickerDialog = new Dialog(mContext);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        mYearPicker = addPicker(wheels);
        mMonthPicker = addPicker(wheels);
        mDayPicker = addPicker(wheels);
        // The hour and minute wheels are always created, and show hides them when precise time is
        // off.
        mHourPicker = addPicker(wheels);
        mMinutePicker = addPicker(wheels);
        root.addView(wheels);

        // The number of days follows the chosen year and month.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        // The day wheel has no listener, because its value never changes the day range.
        mYearPicker.setOnValueChangedListener(dayRange);
        mMonthPicker.setOnValueChangedListener(dayRange);

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(mContext);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPickerDialog.dismiss();
            }
        });
        Button confirm = new Button(mContext);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        // A width of 0 with weight 1 splits the row evenly between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        mPickerDialog.setContentView(root);
    }

    private NumberPicker addPicker(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(mContext);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard on a tap.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker);
        return picker;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time fields, so the month length is computed from year,
        // month and day 1 alone.
        calendar.clear();
        // The wheel shows months 1 to 12 while Calendar counts 0 to 11. Year 2024, month 2 gives a
        // maximum of 29 days, and 2023 gives 28.
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        mDayPicker.setMinValue(1);
        // If the chosen day is beyond the new maximum, e.g. 31 when the month changes to 30 days,
        // NumberPicker clamps it to the maximum.
        mDayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDayPicker.setWrapSelectorWheel(mScrollLoop);
    }

    private void onConfirm() {
        Calendar selected = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, and also hours and minutes when precise time is
        // off, so a date-only choice means midnight.
        selected.clear();
        selected.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, mDayPicker.getValue());
        if (mCanShowPreciseTime) {
            selected.set(Calendar.HOUR_OF_DAY, mHourPicker.getValue());
            selected.set(Calendar.MINUTE, mMinutePicker.getValue());
        }
        // With bounds 2024-01-10 08:00 and 2024-12-31, a choice of 2024-01-05 confirms 2024-01-10
        // 08:00, taking the time of day from the bound.
        long timestamp = selected.getTimeInMillis();
        if (timestamp < mBeginTime.getTimeInMillis()) {
            timestamp = mBeginTime.getTimeInMillis();
        } else if (timestamp > mEndTime.getTimeInMillis()) {
            timestamp = mEndTime.getTimeInMillis();
        }
        // With a null callback, confirming only closes the dialog.
        if (mCallback != null) {
            mCallback.onTimeSelected(timestamp);
        }
        mPickerDialog.dismiss();
    }

    /**
     * false: neither an outside tap nor back closes the dialog.
     */
    public void setCancelable(boolean cancelable) {
        mPickerDialog.setCancelable(cancelable);
    }

    /**
     * false shows the date only, without hours and minutes.
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
    }

    /**
     * true lets the wheels run round from the last value to the first.
     */
    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
    }

    /**
     * false opens and closes the dialog without the window animation.
     */
    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    /**
     * Opens the chooser at dateStr ("yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with precise time). Text
     * that cannot be read, or a date outside the range, opens it at the end of the range.
     */
    public void show(String dateStr) {
        // Unreadable text gives 0. That lies before any begin bound after the epoch, so such text
        // also opens at the end bound.
        long time = DateFormatUtils.str2Long(dateStr, mCanShowPreciseTime);
        if (time < mBeginTime.getTimeInMillis() || time > mEndTime.getTimeInMillis()) {
            time = mEndTime.getTimeInMillis();
        }
        show(time);
    }

    private void show(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // The year range comes only from the bound years; bounds in 2020 and 2025 give 2020 to
        // 2025.
        mYearPicker.setMinValue(mBeginTime.get(Calendar.YEAR));
        mYearPicker.setMaxValue(mEndTime.get(Calendar.YEAR));
        // Each value is set after its range, because NumberPicker clamps a value to the range it
        // currently has.
        mYearPicker.setValue(calendar.get(Calendar.YEAR));
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        mMonthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range has to be updated after year and month and before the day value. setValue
        // does not call the change listener, and a day such as 31 would otherwise be clamped by
        // the previous month's range.
        updateDayRange();
        mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mHourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setValue(calendar.get(Calendar.MINUTE));
        // The hidden wheels keep their values, but onConfirm ignores them when precise time is
        // off.
        mHourPicker.setVisibility(mCanShowPreciseTime ? View.VISIBLE : View.GONE);
        mMinutePicker.setVisibility(mCanShowPreciseTime ? View.VISIBLE : View.GONE);
        mYearPicker.setWrapSelectorWheel(mScrollLoop);
        mMonthPicker.setWrapSelectorWheel(mScrollLoop);
        mHourPicker.setWrapSelectorWheel(mScrollLoop);
        mMinutePicker.setWrapSelectorWheel(mScrollLoop);
        if (!mCanShowAnim) {
            // Once the animation has been cleared here, setting the flag back to true does not
            // restore it.
            mPickerDialog.getWindow().setWindowAnimations(0);
        }
        mPickerDialog.show();
    }

    /**
     * Closes the dialog and lets go of the caller.
     */
    public void onDestroy() {
        // The null check lets onDestroy run more than once.
        if (mPickerDialog != null) {
            mPickerDialog.dismiss();
            mPickerDialog = null;
        }
        mCallback = null;
    }

    public interface Callback {
        /**
         * Gets the clamped choice as epoch milliseconds.
         */
        void onTimeSelected(long timestamp);
    }
}
