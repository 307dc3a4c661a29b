// Stand-in for the AutoLayout library's AutoUtils (com.zhy.autolayout.utils), not served:
// autoSize leaves the view's sizes as the dp layouts give them.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {
    public static void autoSize(View view) {
    }
}
