package unnamed;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

/**
 * Turns a loaded ad into the AdItem the ad caches keep.
 */
public class AdItemFactory {

    public static AdItem create(AdData adData, AdModuleInfoBean moduleInfo) {
        return new AdItem(adData.getAdObject(), moduleInfo);
    }
}
