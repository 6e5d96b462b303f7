/*
 * Exercises the start screen's two buttons, building TopActivity directly. The terms button opens
 * StaticActivity with the terms title and text, and its home item finishes it. The using button
 * opens an age dialog: Yes closes the screen and starts RegisterActivity, while No shows an
 * underage notice whose OK closes it.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import club.soltatia.match.R;
import device.Device;

/** TopActivity: nothing in the app starts it, so the tests start it as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    /** Taps a dialog button; the dialog hands the click on through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void termsOpensTheTosPageThatHomeCloses() throws Exception {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.mBtnAgreement.performClick();

        StaticActivity page = Device.next();
        // The page's title and body both come from the terms strings, so the test compares them
        // with those resources and not with literal text.
        assertEquals(page.getString(R.string.static_title_tos), page.getSupportActionBar().getTitle().toString());
        assertEquals(page.getString(R.string.static_label_tos), page.mTextContent.getText().toString());
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());
    }

    @Test
    public void ageGateOpensRegisterOrTheUnderageNoticeThatCloses() throws Exception {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.mBtnUsing.performClick();
        // The age dialog's positive answer both finishes the start screen and starts registration.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(top.isFinishing());
        assertTrue(Device.next() instanceof RegisterActivity);

        // A fresh activity is built because the first one is already finishing.
        top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.mBtnUsing.performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The notice's message is the age-error string formatted with 18.
        assertEquals(top.getString(R.string.top_label_age_authentication_error, 18), shadowOf(notice).getMessage().toString());
        click(notice, DialogInterface.BUTTON_POSITIVE);
        assertTrue(top.isFinishing());
    }
}
