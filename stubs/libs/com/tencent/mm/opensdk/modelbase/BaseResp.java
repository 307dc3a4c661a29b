// Stand-in for the WeChat open SDK's BaseResp (com.tencent.mm.opensdk.modelbase), not served.
// errCode: 0 paid, -1 failed, -2 cancelled.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
