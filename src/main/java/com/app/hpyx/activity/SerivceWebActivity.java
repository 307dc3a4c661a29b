/*
 * Shows a web page from the server root under the invoices path in a WebView with JavaScript
 * enabled. onCreate makes the status bar transparent and sizes a spacer view to the status bar
 * height so the page starts below it. It then installs a client that keeps link navigation inside
 * this WebView and closes the screen when a link to one fixed address is followed.
 */
package com.app.hpyx.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.app.hpyx.R;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;

public class SerivceWebActivity extends Activity {
    WebView webview;
    String url=HttpUtils.ROOTURL+"/m/index.php/invoices";
    View view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serivce_web);
        setStatusBarFullTransparent(true);
        webview = (WebView) findViewById(R.id.webview);
        view = findViewById(R.id.view);
        // The spacer's layout params are cast to the LinearLayout type, so it must sit inside a
        // LinearLayout; its height becomes the platform status bar height, or 0 when that
        // dimension is not found.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        params.height = getStatusBarHeight();
        view.setLayoutParams(params);
        webview.setWebViewClient(new WebViewController());
        //用于设置WebView启用JavaScript脚本执行,默认是不启用的
        WebSettings set = webview.getSettings();
        set.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.e("===="+url);
                if(url.contains("https://www.baidu.com/")){
                    finish();
                }else{
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webview.loadUrl(url);
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    //在当前WebView中打开链接
    public class WebViewController extends WebViewClient {
        //点击网页上的链接，需要调用shouldOverrideUrlLoading函数进行处理
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;//表示已经处理过了

        }
    }


    /**
     * On Android 5.0 and later the translucent flag is cleared and the window draws its own
     * transparent status bar background; true lays content out behind the bar with stable insets,
     * false also asks for dark status bar icons. On 4.4 only the translucent status flag is set,
     * and older versions are left unchanged.
     */
    protected void setStatusBarFullTransparent(boolean fullTransparent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21表示5.0
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (fullTransparent) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * Looks up the framework dimension named status_bar_height by name; getIdentifier returns 0
     * when no such resource exists, in which case this returns 0 and the spacer collapses.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
