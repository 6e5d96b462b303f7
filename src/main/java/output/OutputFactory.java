/*
 * Hands each log record to background upload: emit stores the JSON text in the shared user
 * preferences, then queues one-time work that receives only the id, not the record. The entry has
 * to be written before the work is queued, because the worker finds the record through that id.
 * apply() updates the in-memory preferences at once and writes to disk later, so the record can be
 * read in-process as soon as emit returns.
 */
package output;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import club.soltatia.match.MyApplication;
import club.soltatia.match.services.SendLogService;

import com.cookpad.puree.outputs.PureeOutput;

import java.util.UUID;

/**
 * The app's Puree output. Each filtered record is stored in the user preferences under
 * "SendLog" plus a new id, and a SendLogService work with that id uploads and deletes it.
 */
public class OutputFactory extends PureeOutput {
    private final Context context;

    public OutputFactory(Context context) {
        this.context = context;
    }

    @Override
    public void emit(String jsonLog) {
        // A fresh random id per record keeps keys apart, so two records emitted close together
        // each get their own entry and their own work.
        String id = UUID.randomUUID().toString();
        MyApplication.getUserPreferences().edit().putString("SendLog" + id, jsonLog).apply();
        // The input data carries only the id; the JSON stays in the preferences.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SendLogService.class)
                .setInputData(new Data.Builder().putString(SendLogService.PARAM_ID, id).build())
                .build();
        WorkManager.getInstance(context).enqueue(workRequest);
    }
}
