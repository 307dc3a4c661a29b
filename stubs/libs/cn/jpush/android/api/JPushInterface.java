// Stand-in for the JPush push service SDK (cn.jpush.android.api.JPushInterface), not served:
// the calls only remember their arguments and log them; no push messages arrive.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debugMode;
    private static boolean initialized;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
        Log.i(TAG, "init (stand-in, no push service), debug=" + debugMode);
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        Log.i(TAG, "setAlias seq=" + sequence + " alias=" + newAlias + " initialized=" + initialized);
    }

    public static void deleteAlias(Context context, int sequence) {
        Log.i(TAG, "deleteAlias seq=" + sequence + " alias=" + alias + " initialized=" + initialized);
        alias = null;
    }
}
