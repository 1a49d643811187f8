/*
 * Builds a ||-separated upload record from public fields; name defaults to the package name and
 * mode to MODE_IMMEDIATE.
 */
package unnamed;

import android.content.Context;

/**
 * One static-data upload (billing events): "name||group||detail||mode||flags".
 */
public class StaticUploadBean {
    public static final int MODE_IMMEDIATE = 1;
    public static final int MODE_DEFERRED = 2;
    public int mode = MODE_IMMEDIATE;
    public String name;
    public String group;
    public String detail;
    public String flags;

    public StaticUploadBean(Context context) {
        name = context.getPackageName();
    }

    public String build() {
        // Fields left unset are null and appear as the text null; mode is written as its number, 1
        // or 2.
        return name + "||" + group + "||" + detail + "||" + mode + "||" + flags;
    }
}
