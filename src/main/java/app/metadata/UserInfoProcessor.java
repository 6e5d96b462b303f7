/*
 * Puree log filter that adds the stored user id and device details (manufacturer, model, OS
 * release and SDK level) to each JSON log record. The preferences are read on every call, so a
 * later change to UserId shows up in later records. Input that is not valid JSON passes through
 * unchanged.
 */
package app.metadata;

import android.content.SharedPreferences;
import android.os.Build;

import com.cookpad.puree.PureeFilter;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoProcessor implements PureeFilter {
    private SharedPreferences preferences;

    public UserInfoProcessor(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public String apply(String jsonLog) {
        try {
            // A missing UserId gives 0, which is still written out as the string "0".
            int userId = this.preferences.getInt("UserId", 0);
            JSONObject record = new JSONObject(jsonLog);
            record.put("user_id", String.valueOf(userId));
            record.put("user_manufacturer", Build.MANUFACTURER);
            record.put("user_model", Build.MODEL);
            record.put("user_release", Build.VERSION.RELEASE);
            record.put("user_sdk", Build.VERSION.SDK_INT);
            return record.toString();
        } catch (JSONException unused) {
            return jsonLog;
        }
    }
}
