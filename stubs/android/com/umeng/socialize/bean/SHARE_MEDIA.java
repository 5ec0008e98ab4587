// Stand-in for U-Share's SHARE_MEDIA: the share targets, each with the program that receives it (none for SMS).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo"),
    SMS(null);

    private final String targetPackage;

    SHARE_MEDIA(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    /** The program that takes the share, or null when the system itself sends it. */
    public String getTargetPackage() {
        return targetPackage;
    }
}
