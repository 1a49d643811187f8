package unnamed;

/**
 * A bound ad was clicked.
 */
public class AdClickEvent {
    private final int adId;

    public AdClickEvent(int adId) {
        this.adId = adId;
    }

    public int getAdId() {
        return adId;
    }
}
