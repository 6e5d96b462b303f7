/*
 * Puree log filter that stamps each JSON log record with the current time, both as a formatted
 * "datetime" string and as epoch milliseconds in "time". Both fields come from one clock read, so
 * they always agree.
 */
package app.metadata;

import java.text.SimpleDateFormat;

import com.cookpad.puree.PureeFilter;

import org.json.JSONException;
import org.json.JSONObject;

public final class DateTimeProcessor implements PureeFilter {
    @Override
    public String apply(String jsonLog) {
        try {
            // The formatter is built on each call and uses the default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy'年'MM'月'dd'日 'HH':'mm':'ss' 'SSS");
            long currentTimeMillis = System.currentTimeMillis();
            JSONObject record = new JSONObject(jsonLog);
            record.put("datetime", simpleDateFormat.format(currentTimeMillis));
            record.put("time", currentTimeMillis);
            return record.toString();
        } catch (JSONException unused) {
            return jsonLog;
        }
    }
}
