package app.metadata;

import java.text.SimpleDateFormat;

import com.cookpad.puree.PureeFilter;

import org.json.JSONException;
import org.json.JSONObject;

public final class DateTimeProcessor implements PureeFilter {
    @Override
    public String apply(String str) {
        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy'年'MM'月'dd'日 'HH':'mm':'ss' 'SSS");
            // One clock reading feeds both fields, so "datetime" (default time zone) and "time"
            // (epoch milliseconds) always agree.
            long currentTimeMillis = System.currentTimeMillis();
            JSONObject jSONObject = new JSONObject(str);
            jSONObject.put("datetime", simpleDateFormat.format(Long.valueOf(currentTimeMillis)));
            jSONObject.put("time", currentTimeMillis);
            return jSONObject.toString();
        } catch (JSONException unused) {
            return str;
        }
    }
}
