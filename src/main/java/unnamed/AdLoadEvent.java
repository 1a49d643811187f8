package unnamed;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

/**
 * The ad SDK answered a load for one module. A null list means the load failed.
 */
public class AdLoadEvent {
    private final int moduleId;
    private final AdModuleInfoBean moduleInfo;
    private final ArrayList<AdData> adDataList;

    public AdLoadEvent(int moduleId, AdModuleInfoBean moduleInfo, ArrayList<AdData> adDataList) {
        this.moduleId = moduleId;
        this.moduleInfo = moduleInfo;
        this.adDataList = adDataList;
    }

    public boolean isForModule(int id) {
        return moduleId == id;
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }

    public ArrayList<AdData> getAdDataList() {
        return adDataList;
    }
}
