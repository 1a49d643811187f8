package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Hands out the app's typefaces, created once each. Family 0 regular, 1 light, 2 thin,
 * 3 condensed; the app ships no font files, so these are the system's sans-serif families.
 */
public class TypefaceManager {
    private static final String[] FAMILIES = {"sans-serif", "sans-serif-light", "sans-serif-thin", "sans-serif-condensed"};
    private static TypefaceManager instance;
    private final SparseArray<Typeface> typefaces = new SparseArray<Typeface>();

    public static synchronized TypefaceManager getInstance() {
        if (instance == null) {
            instance = new TypefaceManager();
        }
        return instance;
    }

    public synchronized Typeface getTypeface(Context context, int family, int style) {
        int key = family * 4 + style;
        Typeface typeface = typefaces.get(key);
        if (typeface == null) {
            String name = family >= 0 && family < FAMILIES.length ? FAMILIES[family] : FAMILIES[0];
            typeface = Typeface.create(name, style);
            typefaces.put(key, typeface);
        }
        return typeface;
    }
}
