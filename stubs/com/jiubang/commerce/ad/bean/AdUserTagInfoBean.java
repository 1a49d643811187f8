package com.jiubang.commerce.ad.bean;

import java.util.List;

/**
 * Stand-in for the ad SDK's user-tag answer.
 */
public class AdUserTagInfoBean {
    private final List<String> userTags;

    public AdUserTagInfoBean(List<String> userTags) {
        this.userTags = userTags;
    }

    public List<String> getUserTags() {
        return userTags;
    }
}
