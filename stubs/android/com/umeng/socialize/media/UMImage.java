// Stand-in for U-Share's UMImage: a thumbnail taken from a resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
