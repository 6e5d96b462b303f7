/*
 * Drives the registration screen end to end under Robolectric, against the fake server that
 * AppTest provides. open() reaches the screen the way a new user does, through the launcher's age
 * dialog, and turns the started intent into a live activity. choose() answers the list dialogs
 * behind the gender, blood type and place fields. The tests fill the form and feed the image
 * picker by hand with permission results and an activity result. They then check what the server
 * stored, which toast a missing field, unchecked box or lost network gives, and that a later tap
 * still registers.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;

import club.soltatia.match.AppTest;
import club.soltatia.match.R;
import device.Device;
import server.ApiServer;

public class RegisterActivityTest extends AppTest {

    /** From the launcher on a new device: the age dialog's Yes opens the register screen. */
    private static ActivityController<RegisterActivity> open() throws Exception {
        Device.boot();
        Device.launch();
        // The age dialog comes only after the launcher's start-up checks finish, so the test polls
        // for it instead of asserting at once.
        assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities rather than launching them, so the intent is
        // taken from the application's queue. setup() then turns it into a running
        // RegisterActivity through create, start and resume.
        Intent intent = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup();
    }

    /** Taps the field and picks the index-th choice of the dialog it opens. */
    private static void choose(View field, int index) {
        field.performClick();
        // Idling the main looper lets the click's dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    @Test
    public void filledFormRegistersTheUserAndGoesHome() throws Exception {
        ActivityController<RegisterActivity> controller = open();
        RegisterActivity reg = controller.get();
        reg.mEditTextNickname.setText("はなこ");
        // Index 1 of each list is stored as id 2 on the server, as the genderId and bloodTypeId
        // checks below expect.
        choose(reg.mTextGender, 1);
        choose(reg.mTextBloodType, 1);
        reg.mTextBirthday.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 here is May, and the server's birthday is
        // checked as 1990-05-15.
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The image: storage granted, camera refused -> gallery picker -> a PNG file picked.
        File png = new File(reg.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4x4 PNG is written so the upload has bytes to compare with server.image at
            // the end.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        reg.mImageThumb.performClick();
        // Robolectric shows no permission prompt, so the answers go straight to the callback with
        // the screen's request codes: 2 for storage and 4 for camera.
        reg.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        reg.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The picker was started for a result by the activity itself, so its intent is read from
        // the activity's shadow and answered with the PNG's file URI.
        Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Pause and resume run after the result in both image tests, so the screen finishes with
        // the picked image before the next steps.
        controller.pause().resume();

        // Index 13 of the place list is the entry the server later holds as 東京都 with the
        // coordinates checked below.
        choose(reg.mTextPlaceName, 13);
        reg.mEditTextWork.setText("デザイナー");
        reg.mEditTextMessage.setText("よろしく");
        reg.mCheckboxPrivacyPolicy.setChecked(true);
        // Earlier launches are dropped from the queue so that awaitNext sees the activity the
        // register tap starts.
        shadowOf(Device.app()).clearNextStartedActivities();
        reg.mBtnRegister.performClick();

        // Registration ends by opening HomeActivity. The user id the app store then holds must be
        // the one the server gave to this device's ANDROID_ID.
        assertTrue(Device.awaitNext() instanceof HomeActivity);
        ApiServer.User user = server.userByDevice(Device.ANDROID_ID);
        assertEquals(user.id, reg.getMyApplication().getAppStore().getUserId());
        assertEquals("はなこ", user.nickname);
        assertEquals(2, user.genderId);
        assertEquals(2, user.bloodTypeId);
        assertEquals(LocalDate.of(1990, 5, 15), user.birthday);
        assertEquals("東京都", user.address);
        assertEquals(35.68119, user.latitude, 1e-9);
        assertEquals(139.76575, user.longitude, 1e-9);
        assertEquals("デザイナー", user.work);
        assertEquals("よろしく", user.message);
        // The uploaded image must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(png.toPath()), server.image(user.image));
    }

    @Test
    public void galleryPickWithTheCameraHeldDeletesTheUnusedCameraEntry() throws Exception {
        ActivityController<RegisterActivity> controller = open();
        RegisterActivity reg = controller.get();
        // With both permissions already granted, the tap opens the picker at once, with no
        // permission round trip.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        reg.mImageThumb.performClick();
        Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
        // The picker is a chooser. Its EXTRA_INTENT is the gallery request limited to JPEG, PNG
        // and GIF, and its first initial intent is the camera capture, whose EXTRA_OUTPUT names
        // the entry prepared for a photo.
        Intent gallery = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", gallery.getType());
        assertArrayEquals(new String[]{"image/jpeg", "image/png", "image/gif"}, gallery.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri camera = ((Intent) pick.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File png = new File(reg.getCacheDir(), "face.png");
        // Three arbitrary bytes are enough, since only the deletion is checked here, not the
        // upload.
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        controller.pause().resume();
        // A gallery pick leaves the prepared camera entry unused, and the screen deletes it
        // through the content resolver.
        assertTrue(shadowOf(reg.getContentResolver()).getDeletedUris().contains(camera));
    }

    @Test
    public void missingFieldUncheckedBoxOrNoNetworkOnlyToastsAndALaterTapRegisters() throws Exception {
        RegisterActivity reg = open().get();
        // Gender and place are chosen and the box is checked, but with no nickname and no birthday
        // the tap only shows the missing-field toast.
        choose(reg.mTextGender, 0);
        choose(reg.mTextPlaceName, 0);
        reg.mCheckboxPrivacyPolicy.setChecked(true);
        reg.mBtnRegister.performClick();
        assertEquals(reg.getString(R.string.register_label_error_registed), ShadowToast.getTextOfLatestToast());

        reg.mEditTextNickname.setText("じろう");
        // The nickname is now set but the box is cleared, so the privacy-policy toast shows
        // instead.
        reg.mCheckboxPrivacyPolicy.setChecked(false);
        reg.mBtnRegister.performClick();
        assertEquals(reg.getString(R.string.register_label_error_privacy_policy), ShadowToast.getTextOfLatestToast());

        reg.mTextBirthday.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reg.mCheckboxPrivacyPolicy.setChecked(true);
        ConnectivityManager cm = reg.getSystemService(ConnectivityManager.class);
        // The live capabilities are kept so the network can be restored later in the test.
        NetworkCapabilities online = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Empty capabilities make the active network look offline, so a complete form still stops
        // at the network toast.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        reg.mBtnRegister.performClick();
        assertEquals(reg.getString(R.string.label_error_network), ShadowToast.getTextOfLatestToast());

        // After everything pending has run, no user exists for the device and no screen was
        // started, so the three failed taps sent nothing.
        Device.settle();
        assertNull(server.userByDevice(Device.ANDROID_ID));
        assertNull(shadowOf(Device.app()).getNextStartedActivity());

        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // Same activity with the network back: the tap now registers and goes home.
        reg.mBtnRegister.performClick();
        assertTrue(Device.awaitNext() instanceof HomeActivity);
        assertEquals("じろう", server.userByDevice(Device.ANDROID_ID).nickname);
    }
}
