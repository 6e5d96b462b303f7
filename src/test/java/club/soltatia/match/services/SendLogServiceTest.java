package club.soltatia.match.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;

import com.cookpad.puree.Puree;
import com.cookpad.puree.PureeFilter;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import app.metadata.AppVersionProcessor;
import app.metadata.DateTimeProcessor;
import app.metadata.UserInfoProcessor;
import club.soltatia.match.AppTest;
import club.soltatia.match.MyApplication;
import device.Device;
import logs.EventLog;
import logs.InfoLog;
import logs.LogEvent;
import logs.ScreenEvent;
import server.ApiServer;

public class SendLogServiceTest extends AppTest {

    @Test
    public void eachLogTypeIsStampedStoredUploadedAndDeleted() throws Exception {
        Device.boot();
        // The stored id 7 is what the user_id check below expects back as the string "7".
        MyApplication.getUserPreferences().edit().putInt("UserId", 7).commit();
        Puree.send(new ScreenEvent("Home"));
        Puree.send(new EventLog("like", new JsonObject()));
        Puree.send(new InfoLog("info"));
        Puree.send(new LogEvent("error", "detail"));

        // Puree.send only hands the work to an executor, so the upload is awaited rather than read
        // at once. Four records are expected, one for each log class.
        await(() -> server.logs().size() == 4);
        List<String> kinds = new ArrayList<>();
        for (String log : server.logs()) {
            JSONObject json = new JSONObject(log);
            // Each record has just one of these four keys, and absent keys add nothing, so the sum
            // is that record's kind; for example, the screen log gives "Home".
            kinds.add(json.optString("screen") + json.optString("event") + json.optString("info") + json.optString("error"));
            assertTrue(json.getLong("time") > 0 && json.getString("datetime").contains("年"));
            assertEquals("7", json.getString("user_id"));
            assertEquals(35, json.getInt("user_sdk"));
            assertEquals("2.3.8", json.getString("version_name"));
        }
        // The upload order is not fixed, so the kinds are sorted first. Natural order puts "Home"
        // before the lowercase kinds because uppercase letters sort first.
        kinds.sort(null);
        assertEquals(List.of("Home", "error", "info", "like"), kinds);
        // Entries live under keys that start with SendLog (see SendLog9 below), and none may
        // remain once every upload is done.
        assertTrue(Device.waitFor(() -> MyApplication.getUserPreferences().getAll().keySet().stream()
                .noneMatch(key -> key.startsWith("SendLog"))));
    }

    @Test
    public void nonObjectPassesFiltersMissingEntryCountsAsSentAndNoIdFails() throws Exception {
        for (PureeFilter filter : new PureeFilter[]{new DateTimeProcessor(),
                new UserInfoProcessor(MyApplication.getUserPreferences()), new AppVersionProcessor()}) {
            // A JSON array is not an object, so each filter must return it unchanged instead of
            // adding fields.
            assertEquals("[1]", filter.apply("[1]"));
        }
        // No SendLognone entry exists, yet the work succeeds: a missing entry counts as already
        // sent, and nothing is uploaded for it.
        assertEquals(Result.success(), PurchasesServiceTest.run(SendLogService.class,
                new Data.Builder().putString(SendLogService.PARAM_ID, "none").build()));
        // Without PARAM_ID the work fails outright instead of asking for a retry.
        assertEquals(Result.failure(), PurchasesServiceTest.run(SendLogService.class, Data.EMPTY));
        assertTrue(server.logs().isEmpty());
    }

    @Test
    public void failedUploadKeepsTheEntryForTheRetry() throws Exception {
        MyApplication.getUserPreferences().edit().putString("SendLog9", "{\"info\":\"x\"}").commit();
        Data input = new Data.Builder().putString(SendLogService.PARAM_ID, "9").build();
        int port = URI.create(server.baseUrl()).getPort();
        // With the server stopped the upload fails, which must give retry and leave SendLog9 in
        // place for the next run.
        server.stop();
        assertEquals(Result.retry(), PurchasesServiceTest.run(SendLogService.class, input));

        // The same port is reused, so the base URL the app already holds reaches the new server.
        server = ApiServer.start(port);
        assertEquals(Result.success(), PurchasesServiceTest.run(SendLogService.class, input));
        // The stored string is uploaded exactly as it was stored, with no metadata added at this
        // step.
        assertEquals(List.of("{\"info\":\"x\"}"), server.logs());
        assertNull(MyApplication.getUserPreferences().getString("SendLog9", null));
    }
}
