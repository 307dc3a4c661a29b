/*
 * Builds a styled Dialog from a content layout, dialog_base unless another view is given, through
 * chained setters that only record values. build creates the Dialog, attaches the layout, fills
 * the message, button and extra-message text views, centers the message once it lays out on one
 * line, and wraps each click listener so the dialog is dismissed after it runs. The layout view is
 * created once per builder and attached to the Dialog inside build.
 */
package com.app.hpyx.utils;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hpyx.R;

public class DialogBuilder {

    private Context context;

    /**
     * build looks up message, leftBtn, rightBtn and moreMessage inside this view by id.
     */
    private View layout;

    private int themeResId;

    private CharSequence message;
    private CharSequence leftBtn;
    private CharSequence rightBtn;
    private String moreMessage;

    /**
     * True unless setCancelable changes it; handed to Dialog.setCancelable in build.
     */
    private boolean cancelable;

    private View.OnClickListener rightClickListener;

    private View.OnClickListener leftClickListener;

    public DialogBuilder(Context context, int themeResId) {
        // Inflated with no parent, so the view gets its size only in build: MATCH_PARENT width and
        // WRAP_CONTENT height.
        this(context, themeResId, ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_base, null));
    }

    public DialogBuilder(Context context) {
        this(context, R.style.CustomDialogStyle);
    }

    /**
     * dialog 构造器
     *
     * @param context      上下文
     * @param themeResId   dialog 样式资源
     * @param contentView Dialog 中间显示内容布局 view
     */
    public DialogBuilder(Context context, int themeResId, View contentView) {
        this.context = context;
        this.themeResId = themeResId;
        this.layout = contentView;
        this.cancelable = true;
    }

    /**
     * Takes a boxed Boolean, so passing null throws on unboxing.
     */
    public DialogBuilder setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder message(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder moreMessage(String moreMessage) {
        this.moreMessage = moreMessage;
        return this;
    }

    public DialogBuilder leftText(CharSequence text) {
        leftBtn = text;
        return this;
    }

    public DialogBuilder rightText(CharSequence text) {
        rightBtn = text;
        return this;
    }

    public DialogBuilder setRightOnClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
        return this;
    }

    public DialogBuilder setLeftOnClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(context, themeResId);
        dialog.setCancelable(cancelable);
        dialog.addContentView(layout, new ActionBar.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Each text is shown only when it has non-blank content and is passed through
        // MathUtils.ToDBC first; views for blank values keep the visibility the layout gives them.
        setText(message, R.id.message);
        setText(leftBtn, R.id.leftBtn);
        setText(rightBtn, R.id.rightBtn);

        TextView moreMessageView = (TextView) layout.findViewById(R.id.moreMessage);
        if (moreMessageView != null) {
            if (moreMessage!=null&&moreMessage.length()>0){
                // moreMessage is rendered as HTML, but its visibility is left as the layout
                // defines it.
                moreMessageView.setText(Html.fromHtml(moreMessage));
            }
        }
        TextView messageView = (TextView) layout.findViewById(R.id.message);

        if (messageView != null) {
            if (message!=null&&message.length()>0){
                // This replaces the ToDBC text set above with HTML parsed from the raw message, so
                // the message may carry markup.
                messageView.setText(Html.fromHtml(message + ""));
            }
        }

        final TextView textView = (TextView) layout.findViewById(R.id.message);
        // The listener stays registered and runs before every draw, switching to CENTER once the
        // text fits on one line; longer text keeps the layout's gravity, and returning true lets
        // the draw go ahead.
        textView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        int line = textView.getLineCount();
                        // 只有一行时居中显示
                        if (line==1){
                            textView.setGravity(Gravity.CENTER);
                        }
                        return true;
                    }
                });

        // Without a listener the button has no click handler and does not dismiss the dialog; with
        // one, the caller's code runs first and dismiss follows.
        if (rightClickListener != null) {
            layout.findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rightClickListener.onClick(view);
                    dialog.dismiss();
                }
            });
        }
        if (leftClickListener != null) {
            layout.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    leftClickListener.onClick(view);
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * The view is looked up by id only when the text is valid, so a blank value never touches it.
     */
    private void setText(CharSequence text, int textViewId) {
        if (isValid(text)) {
            TextView textView = (TextView) layout.findViewById(textViewId);
            textView.setText(MathUtils.ToDBC(text.toString()));
            textView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isValid(CharSequence text) {
        // e.g. "  " trims to "" and is rejected, while " OK " is accepted and shown untrimmed
        // after ToDBC.
        return text != null && !"".equals(text.toString().trim());
    }

}
