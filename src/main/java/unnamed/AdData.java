package unnamed;

/**
 * One ad as the ad SDK handed it over.
 */
public class AdData {
    private final Object adObject;

    public AdData(Object adObject) {
        this.adObject = adObject;
    }

    public Object getAdObject() {
        return adObject;
    }
}
