/*
 * Shows and hides one shared loading dialog kept in a static field. startProgressDialog builds it
 * from dialog_loading on first use and shows it; stopProgressDialog dismisses it and clears the
 * field, so the next start builds a new one with the new context. createLoadingDialog and
 * closeDialog also work on their own for separate dialogs.
 */
package com.app.hpyx.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.app.hpyx.R;

/**
 * 正在加载弹框的工具类
 */
public class LoadingDialogUtil {

    /**
     * Holds a Dialog and therefore its Context; null after stopProgressDialog.
     */
    public static Dialog loadingDialog;

    public static Dialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * 得到自定义的progressDialog
     * @param context
     * @return
     */
    public static Dialog createLoadingDialog(Context context, boolean cancelling) {
        // 首先得到整个View
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        // 获取整个布局
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_loading_view);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
        loadingDialog.setCancelable(cancelling);// 是否可以按“返回键”消失
        // The inner LinearLayout is used as content with MATCH_PARENT in both directions.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        // 获取窗口对象及参数对象
        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置窗口宽度为充满全屏
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // 设置窗口高度为包裹内容
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // 设置窗口透明度
        lp.alpha = 1f;
        // 居中并将属性设置给窗口
        dialogWindow.setGravity(Gravity.CENTER);
        // Changed attributes take effect only once set back on the window: full width, height
        // wrapping the content.
        dialogWindow.setAttributes(lp);
        return loadingDialog;
    }

    // 关闭dialog
    public static void closeDialog(Dialog dialog) {
        // Dialogs that are null or not showing are skipped, so a second call has no effect.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void startProgressDialog(Context mContext,boolean isCancel,boolean isOutCancel) {
        // isCancel applies only when the dialog is created here; an existing dialog keeps its
        // earlier cancelable setting, while isOutCancel is applied on every call.
        if (loadingDialog==null){
            loadingDialog = createLoadingDialog(mContext,isCancel);
        }
        loadingDialog.setCanceledOnTouchOutside(isOutCancel);
        loadingDialog.show();
    }

    public static  void stopProgressDialog() {
        if (loadingDialog!=null){
            closeDialog(loadingDialog);
            // Cleared even when the dialog was not showing, so a later start builds a fresh
            // dialog.
            loadingDialog=null;
        }
    }
}
