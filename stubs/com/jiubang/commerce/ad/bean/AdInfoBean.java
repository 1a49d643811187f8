package com.jiubang.commerce.ad.bean;

/**
 * Stand-in for one ad of the ad SDK's own kind.
 */
public class AdInfoBean {
    private final int adId;
    private final String name;
    private final String remark;
    private final String icon;
    private final String banner;
    private final String adUrl;

    public AdInfoBean(int adId, String name, String remark, String icon, String banner, String adUrl) {
        this.adId = adId;
        this.name = name;
        this.remark = remark;
        this.icon = icon;
        this.banner = banner;
        this.adUrl = adUrl;
    }

    public int getAdId() {
        return adId;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getIcon() {
        return icon;
    }

    public String getBanner() {
        return banner;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
