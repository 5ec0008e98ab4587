// Stand-in for youth banner 1.4's OnBannerListener: told which page (0-based) was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
