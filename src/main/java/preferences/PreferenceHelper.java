package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's private shared preferences by name.
 */
public final class PreferenceHelper {

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
