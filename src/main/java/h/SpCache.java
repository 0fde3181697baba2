/*
 * Static string store over one private SharedPreferences file. init must run first, because get
 * and put use the field directly and throw NullPointerException before it is set.
 */
package h;

import android.content.Context;
import android.content.SharedPreferences;

public class SpCache {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("sp_cache", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        // A missing key reads as an empty string.
        return preferences.getString(key, "");
    }

    public static void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
