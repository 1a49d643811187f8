/*
 * Chooses which of three built-in cards to show by rotating through parallel resource arrays, with
 * the index of the last shown card kept in the preference store. pickIndex only reads that value,
 * so a caller must pass the shown index to markShown for the rotation to move on. The remaining
 * accessors map an index to the card's icon, texts and store search link.
 */
package unnamed;

import com.dravabex.security.R;

/**
 * The built-in recommend cards shown when no ad is there. They take turns: each pick is the card
 * after the one last shown.
 */
public class RecommendAdHelper {
    private static final String KEY_LAST_SHOWN = "key_recommend_card_last_shown";

    /**
     * The five arrays are parallel: position i of each describes the same card, so they must keep
     * the same length and order.
     */
    private static final int[] ICONS = {R.drawable.recommend_card_booster, R.drawable.recommend_card_battery,
            R.drawable.recommend_card_cleaner};
    private static final int[] TITLES = {R.string.recommend_card_booster_title, R.string.recommend_card_battery_title,
            R.string.recommend_card_cleaner_title};
    private static final int[] DESCS = {R.string.recommend_card_booster_desc, R.string.recommend_card_battery_desc,
            R.string.recommend_card_cleaner_desc};
    private static final int[] BUTTONS = {R.string.recommend_card_booster_button, R.string.recommend_card_battery_button,
            R.string.recommend_card_cleaner_button};
    private static final String[] LINKS = {"market://search?q=phone%20booster", "market://search?q=battery%20saver",
            "market://search?q=junk%20cleaner"};

    /** The card to show: 0 to 2. */
    public static int pickIndex() {
        int last = AppComponents.getInstance().getPreferenceStore().getInt(KEY_LAST_SHOWN, -1);
        // With no stored value, last is -1, which gives card 0; after card 2 was shown, (2 + 1) %
        // 3 wraps back to 0.
        return (last + 1) % ICONS.length;
    }

    public static void markShown(int index) {
        AppComponents.getInstance().getPreferenceStore().putInt(KEY_LAST_SHOWN, index);
    }

    /**
     * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException here and in the accessors
     * below.
     */
    public static int iconRes(int index) {
        return ICONS[index];
    }

    public static int titleRes(int index) {
        return TITLES[index];
    }

    public static int descRes(int index) {
        return DESCS[index];
    }

    public static int buttonRes(int index) {
        return BUTTONS[index];
    }

    public static String linkUrl(int index) {
        return LINKS[index];
    }
}
