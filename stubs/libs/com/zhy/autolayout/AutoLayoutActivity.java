// Stand-in for the AutoLayout library's AutoLayoutActivity (com.zhy.autolayout), not served:
// a plain Activity; layouts keep the sizes their dp values give them.
package com.zhy.autolayout;

import android.app.Activity;

public class AutoLayoutActivity extends Activity {
}
