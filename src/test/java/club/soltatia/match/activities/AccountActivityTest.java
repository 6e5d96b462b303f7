/*
 * Tests of the account screen, each signing in a fresh user and opening the screen from Home's
 * toolbar. They cover saving edits with a picked image and reading them back on a reloaded screen,
 * refusing a blank nickname or a save without network, Cancel reloading the stored values, and the
 * links to the static pages. Device.awaitNext gives the next screen as an activity, while next()
 * gives only the recorded intent of a start and leaves that screen uncreated.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import club.soltatia.match.AppTest;
import club.soltatia.match.R;
import device.Device;
import server.ApiServer;

public class AccountActivityTest extends AppTest {

    /** Home's account action view -> the account screen, with the profile loaded. */
    static AccountActivity openAccount(HomeActivity home) throws Exception {
        // The test waits for the accounts item, since the toolbar menu can still be empty right
        // after sign-in.
        Device.waitFor(() -> home.mToolbar.getMenu().findItem(R.id.action_accounts) != null);
        // The click goes to the image inside the item's action view, not to the menu item itself.
        home.mToolbar.getMenu().findItem(R.id.action_accounts).getActionView().findViewById(R.id.imageView).performClick();
        AccountActivity account = Device.awaitNext();
        // A non-empty nickname field is the sign that the profile has loaded and been shown.
        assertTrue(Device.waitFor(() -> account.mEditTextNickname.length() > 0));
        return account;
    }

    private static Intent next() {
        // Takes the next recorded start off the queue, or null when nothing was started since the
        // last call.
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    @Test
    public void editSavesWithPickedImageAndReloadShowsNewValues() throws Exception {
        ApiServer.User me = me();
        // Values put on the server user before sign-in are what the screen must show.
        me.work = "営業";
        me.message = "はじめまして";
        me.points = 120;
        AccountActivity account = openAccount(signIn(me));
        assertEquals("営業", account.mTextWork.getText().toString());
        assertEquals("はじめまして", account.mEditTextMessage.getText().toString());
        // A balance of 120 must appear as plain digits.
        assertEquals("120", account.mTextCoin.getText().toString());
        // Gender 1 must show the label for a man.
        assertEquals("男性", account.mTextGender.getText().toString());
        // The edit group stays hidden until a field differs from its loaded value.
        assertEquals(View.GONE, account.mGroupEditAction.getVisibility());

        // Each changed field shows Cancel/Edit; its loaded value hides them again.
        TextView[] fields = {account.mEditTextNickname, account.mTextWork, account.mEditTextMessage};
        String[] values = {"じろう", "エンジニア", "よろしく"};
        for (int i = 0; i < fields.length; i++) {
            String loaded = fields[i].getText().toString();
            fields[i].setText(values[i]);
            assertEquals(View.VISIBLE, account.mGroupEditAction.getVisibility());
            // Restoring the loaded text must hide the group again, so the group follows the
            // current text and not the fact that an edit was made.
            fields[i].setText(loaded);
            assertEquals(View.GONE, account.mGroupEditAction.getVisibility());
        }
        // All three fields are changed together before saving.
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
        }
        // The permissions are granted beforehand so the thumbnail click starts the picker, whose
        // intent next() returns below.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        account.mImageThumb.performClick();
        File image = new File(Device.app().getCacheDir(), "face.png");
        // Four known bytes let the upload be compared byte for byte with what the server stored.
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        // The picked file comes back as a file Uri in the result of the picker's own request.
        shadowOf(account).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        account.onPostResume(); // the screen resumes after the picker
        // Saving starts a fresh account screen, which loads the profile again from the server.
        account.mBtnEdit.performClick();

        AccountActivity reloaded = Device.awaitNext();
        assertTrue(Device.waitFor(() -> "じろう".equals(reloaded.mEditTextNickname.getText().toString())));
        assertEquals("エンジニア", reloaded.mTextWork.getText().toString());
        assertEquals("よろしく", reloaded.mEditTextMessage.getText().toString());
        // The server must hold the new nickname and exactly the four uploaded bytes.
        assertEquals("じろう", me.nickname);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, server.image(me.image));
    }

    @Test
    public void blankNicknameAndNoNetworkSaveNothingCancelReloadsAndALaterEditSaves() throws Exception {
        ApiServer.User me = me();
        AccountActivity account = openAccount(signIn(me));
        // Whitespace only counts as blank, so the save has to be refused.
        account.mEditTextNickname.setText("  ");
        account.mBtnEdit.performClick();
        // After settling, no screen has been started and the server still has the original
        // nickname.
        Device.settle();
        assertNull(next());
        assertEquals("たろう", me.nickname);

        account.mEditTextMessage.setText("よろしく");
        // Cancel with an unsaved message change starts a fresh screen that shows the stored
        // values.
        account.mBtnCancel.performClick();
        AccountActivity reloaded = Device.awaitNext();
        assertTrue(Device.waitFor(() -> "たろう".equals(reloaded.mEditTextNickname.getText().toString())));
        // The typed message was neither saved nor kept: screen and server both show an empty
        // message.
        assertEquals("", reloaded.mEditTextMessage.getText().toString());
        assertEquals("", me.message);

        ConnectivityManager cm = Device.app().getSystemService(ConnectivityManager.class);
        // The current capabilities are kept so the connection can be put back later.
        NetworkCapabilities online = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // An empty capabilities object makes the active network count as offline for the screen.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        reloaded.mEditTextNickname.setText("じろう");
        reloaded.mBtnEdit.performClick();
        // The network error toast is checked before any settling, so it appears on the click
        // itself, not after a failed request.
        assertEquals(reloaded.getString(R.string.label_error_network), ShadowToast.getTextOfLatestToast());
        // Settling shows that nothing was sent later either.
        Device.settle();
        assertEquals("たろう", me.nickname);

        // With the saved capabilities back, the same click saves the nickname still in the field.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        reloaded.mBtnEdit.performClick();
        // Waiting for the reloaded screen makes sure the save has finished before the server is
        // checked.
        Device.awaitNext();
        assertEquals("じろう", me.nickname);
    }

    @Test
    public void staticPagesOpen() throws Exception {
        AccountActivity account = openAccount(signIn(me()));
        // The three links and their expected page names are paired by index.
        View[] pages = {account.mTextTos, account.mTextSct, account.mTextPrivacyPolicy};
        String[] names = {"tos", "sct", "privacy_policy"};
        for (int i = 0; i < pages.length; i++) {
            pages[i].performClick();
            // next() removes each intent, so every round checks only the start made by its own
            // click.
            Intent page = next();
            assertEquals(StaticActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(names[i], page.getStringExtra("page_name"));
        }
    }
}
