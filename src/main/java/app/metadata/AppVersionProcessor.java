/*
 * Puree log filter that adds the fixed fields version_name "2.3.8" and version_code 18 to each
 * JSON log record.
 */
package app.metadata;

import com.cookpad.puree.PureeFilter;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppVersionProcessor implements PureeFilter {
    @Override
    public String apply(String jsonLog) {
        try {
            JSONObject record = new JSONObject(jsonLog);
            record.put("version_name", "2.3.8");
            record.put("version_code", 18);
            return record.toString();
        } catch (JSONException unused) {
            return jsonLog;
        }
    }
}
