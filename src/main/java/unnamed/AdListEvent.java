/*
 * Wraps an ad list for the event bus; AdManager passes its own list, not a copy.
 */
package unnamed;

import java.util.ArrayList;

public class AdListEvent {
	
	private ArrayList<AdItem> ads;

	public AdListEvent(ArrayList<AdItem> ads) {
		this.ads = ads;
	}

	public ArrayList<AdItem> getAds() {
		return ads;
	}
}
