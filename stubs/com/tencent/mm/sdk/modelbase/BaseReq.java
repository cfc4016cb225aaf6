// Stand-in for the WeChat SDK's BaseReq (the SDK is not served by any registry): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
