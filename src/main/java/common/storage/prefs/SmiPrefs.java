/*
 * Static reads come from the private SharedPreferences file named FILE, which tests also open
 * directly to seed values. init must run first, as IronmongerApplication.onCreate does; until then
 * prefs is null and every getter throws NullPointerException.
 */
package common.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's stored settings, read from one SharedPreferences file. */
public final class SmiPrefs {
    public static final String FILE = "smi_prefs";

    private static SharedPreferences prefs;

    private SmiPrefs() {
    }

    /** Binds the settings to the application's context; called once at the app's start. */
    public static void init(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * This returns defaultValue when the key is absent, and a value stored under the key with
     * another type makes SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
