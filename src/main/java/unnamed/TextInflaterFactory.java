/*
 * Creates views during layout inflation and gives each TextView its text, reading android:text as
 * a numeric resource id. A fully qualified tag is tried as given; otherwise each widget package
 * prefix is tried in turn until one yields a view. One shared instance comes from getInstance. A
 * null result leaves the inflater to create the view itself.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Inflater factory that sets TextView text from the resource id in the android:text attribute.
 */
public class TextInflaterFactory implements LayoutInflater.Factory2 {

    private static final String[] WIDGET_PREFIXES = new String[]{
            "android.widget.",
            "android.webkit.",
            "android.view."
    };

    private static TextInflaterFactory sInstance;

    private TextInflaterFactory() {

    }

    public static TextInflaterFactory getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new TextInflaterFactory();
        return sInstance;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return createViewWithPrefix(name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return createViewWithPrefix(name, context, attrs);
    }

    private View createViewWithPrefix(String name, Context context, AttributeSet attrs) {
        View view = null;
        // A dotted name is a full class name, so it is first tried without a prefix.
        if (name.contains(".")) {
            view = tryCreateView(name, null, context, attrs);
        }
        if (view != null) {
            return view;
        }
        // A bare name such as TextView is tried as android.widget.TextView, then under
        // android.webkit. and android.view.
        for (String prefix : WIDGET_PREFIXES) {
            view = tryCreateView(name, prefix, context, attrs);
            if (view != null) {
                return view;
            }
        }
        return view;
    }

    private static View tryCreateView(final String name, final String prefix,
                                   Context context, AttributeSet attrs) {
        View v = null;
        try {
            v = LayoutInflater.from(context).createView(name, prefix, attrs);
            if (v instanceof TextView) {
                // Removing the @ from a reference such as @123 leaves the decimal id 123, which is
                // parsed next.
                String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text").replace("@", "");
                if (text != null && text.length() > 0) {
                    int id = Integer.parseInt(text);
                    ((TextView)v).setText(context.getText(id));
                }
            }
        } catch (Throwable e) {
            // Any failure, including a class missing under this prefix or text that is not a
            // number, yields null, so the next prefix is tried.
            v = null;
        }
        return v;
    }
}
