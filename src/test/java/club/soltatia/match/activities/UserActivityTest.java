/*
 * Opens another user's profile from the home grid and checks what it shows and what its buttons
 * do. seed() puts one other user on the fake server before each test. openProfile registers a mail
 * app, signs in and taps that user, and keeps the home screen so the profile can be opened again.
 * The first test walks through like, unlike, confirmed block, message, full image and report. The
 * second takes the network away, checks that taps only toast, and shows that a profile opened
 * offline ignores every tap.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import club.soltatia.match.AppTest;
import club.soltatia.match.R;
import device.Device;
import server.ApiServer;

public class UserActivityTest extends AppTest {

    private ApiServer.User hanako;
    private HomeActivity home;

    @Before
    public void seed() {
        // Every test sees exactly this one other user, so the grid holds a single child.
        hanako = server.addUser("d-h", "はなこ", 2, LocalDate.of(1995, 4, 1));
    }

    /** With a mail app on the device, signs in and taps the one user on the home grid. */
    private UserActivity openProfile(ApiServer.User me) throws Exception {
        // An activity answering SENDTO with the mailto scheme is registered so that the report
        // button's mail intent resolves.
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(mail, filter);
        home = signIn(me);
        // The grid fills asynchronously; waiting for one child makes sure index 0 is this user.
        assertTrue(Device.waitFor(() -> home.mRecycler.getChildCount() == 1));
        home.mRecycler.getChildAt(0).performClick();
        return Device.next();
    }

    private static Intent started() {
        // Pops the next activity the application started, or null when none is queued.
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    @Test
    public void showsTheProfileAndLikesBlocksMessagesShowsImageAndReports() throws Exception {
        ApiServer.User me = me();
        // The extra fields are set before the profile opens, so the screen loads them with the
        // rest.
        hanako.bloodTypeId = 1;
        hanako.work = "看護師";
        hanako.address = "東京都";
        hanako.message = "よろしく";
        hanako.image = "h.png";
        UserActivity user = openProfile(me);
        assertTrue(Device.waitFor(() -> "はなこ".equals(user.mTextNickname.getText().toString())));
        assertEquals("性別：女性", user.mTextGender.getText().toString());
        // The age text comes from the server user's age(), so the expectation stays right as the
        // current date moves on.
        assertEquals("誕生日：1995/04/01（" + hanako.age() + "歳）", user.mTextBirthday.getText().toString());
        assertEquals("血液型：A", user.mTextBloodType.getText().toString());
        assertEquals("職業：看護師", user.mTextWork.getText().toString());
        assertEquals("居住地：東京都", user.mTextPlaceName.getText().toString());
        assertEquals("よろしく", user.mTextMessage.getText().toString());

        user.mBtnLike.performClick();
        // Selection follows the server's answer, so the test waits before checking the label and
        // the stored like. A second tap removes the like again.
        assertTrue(Device.waitFor(() -> user.mBtnLike.isSelected()));
        assertEquals("いいね済み", user.mBtnLike.getText().toString());
        assertTrue(server.likes(me.id, hanako.id));
        user.mBtnLike.performClick();
        assertTrue(Device.waitFor(() -> !user.mBtnLike.isSelected()));
        assertFalse(server.likes(me.id, hanako.id));

        user.mBtnBlock.performClick();
        // The block button only asks for confirmation: after settling, nothing is blocked until
        // the dialog's positive button is pressed.
        Device.settle();
        assertFalse(server.blocks(me.id, hanako.id));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.waitFor(() -> user.mBtnBlock.isSelected()));
        assertEquals("ブロック中", user.mBtnBlock.getText().toString());
        assertTrue(server.blocks(me.id, hanako.id));

        user.mBtnMessage.performClick();
        Intent message = started();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        // The message screen receives the target user's id under targetId.
        assertEquals(hanako.id, message.getIntExtra("targetId", 0));

        user.mImageThumb.performClick();
        Intent image = started();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        // The image path is the server's image base followed by the file name.
        assertEquals("https://app.example/images/h.png", image.getStringExtra("image_path"));

        user.mBtnReport.performClick();
        Intent report = started();
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        String body = report.getStringExtra(Intent.EXTRA_TEXT);
        // The report mail's body must carry the reported user's id and nickname and the reporter's
        // id.
        assertTrue(body, body.contains("ID：" + hanako.id + "\n") && body.contains("はなこ") && body.contains("通報者ID：" + me.id + "\n"));
    }

    @Test
    public void withoutNetworkTapsToastAndSendNothingAndTapsBeforeTheProfileDoNothing() throws Exception {
        ApiServer.User me = me();
        UserActivity user = openProfile(me);
        assertTrue(Device.waitFor(() -> "はなこ".equals(user.mTextNickname.getText().toString())));
        ConnectivityManager cm = Device.app().getSystemService(ConnectivityManager.class);
        // Empty capabilities make the active network offline for the rest of the test.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        String noNetwork = user.getString(R.string.label_error_network);

        user.mBtnLike.performClick();
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        user.mBtnBlock.performClick();
        Device.settle();
        // The confirmation still appears while offline; only confirming it shows the network
        // toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        assertFalse(server.likes(me.id, hanako.id) || server.blocks(me.id, hanako.id));

        // Opened again without network, the profile never loads: every tap does nothing.
        ShadowToast.reset();
        // The kept home screen opens the profile again, now with no network, so only the network
        // toast appears and the profile stays empty.
        home.mRecycler.getChildAt(0).performClick();
        UserActivity empty = Device.next();
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Toasts and dialogs are both reset so that any reaction to the taps below would be seen.
        ShadowAlertDialog.reset();
        for (View button : new View[]{empty.mBtnLike, empty.mBtnBlock, empty.mBtnMessage, empty.mImageThumb, empty.mBtnReport}) {
            button.performClick();
        }
        Device.settle();
        // With the profile never loaded, no tap toasts, asks for confirmation or starts anything.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(started());
    }
}
