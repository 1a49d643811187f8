/*
 * Maps a built-in theme package name to a color: a fixed opaque ARGB value for classic, a resource
 * color for simple.
 */
package unnamed;

import android.content.Context;

import com.dravabex.security.R;

public class ThemeColors {

    public static int getThemeColor(Context context, String themePkg) {
        // Any other package gets 0; themePkg must not be null since equals is called on it.
        int themeColor = 0;
        if (themePkg.equals("com.dravabex.security.internal.classic")) {//经典主题
            themeColor = 0xff5d9cec;
        } else if (themePkg.equals("com.dravabex.security.internal.simple")) {//简洁主题
            themeColor = context.getResources().getColor(R.color.simple_theme_background_color);
        }
        return themeColor;
    }
}
