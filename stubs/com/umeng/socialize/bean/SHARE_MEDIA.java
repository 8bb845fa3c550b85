// Stand-in for the Umeng social SDK's platform list (sign-in and sharing are third-party services).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, QZONE, SINA
}
