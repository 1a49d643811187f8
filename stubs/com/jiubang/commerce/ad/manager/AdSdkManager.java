package com.jiubang.commerce.ad.manager;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.bean.AdUserTagInfoBean;

/**
 * Stand-in for the ad SDK's manager: its listener types.
 */
public class AdSdkManager {

    public interface IAdvertUserTagResultListener {
        void onAdRequestSuccess(AdUserTagInfoBean bean);

        void onAdRequestFail(int failReason);
    }

    public interface ILoadAdvertDataListener {
        void onAdInfoFinish(AdModuleInfoBean bean);

        void onAdFail(int failReason);
    }
}
