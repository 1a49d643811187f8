package com.jiubang.commerce.ad.bean;

import java.util.List;

/**
 * Stand-in for the ad SDK's answer to a load: the module, its display style and its ads.
 */
public class AdModuleInfoBean {
    public static final int STYLE_NATIVE = 1;
    public static final int STYLE_BIG_IMAGE = 2;
    public static final int STYLE_BANNER = 3;
    public static final int STYLE_INTERSTITIAL = 4;

    private final int moduleId;
    private final int adStyle;
    private final List<AdInfoBean> adInfoList;

    public AdModuleInfoBean(int moduleId, int adStyle, List<AdInfoBean> adInfoList) {
        this.moduleId = moduleId;
        this.adStyle = adStyle;
        this.adInfoList = adInfoList;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public List<AdInfoBean> getAdInfoList() {
        return adInfoList;
    }
}
