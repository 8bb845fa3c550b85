// Stand-in for the WeChat SDK's request base (the SDK needs the WeChat app).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
