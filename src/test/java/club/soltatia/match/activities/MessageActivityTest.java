/*
 * Tests the conversation screen: newest-first paging with older pages added below, sending text
 * and images, the points the session registry reports after each charge, the level lock on partner
 * messages, and the support chat. Most tests reach the screen through open, which seeds hana's
 * messages, goes Home to the chat list to her room and builds MessageActivity from the intent that
 * tap started. start keeps the controller in a field so a test can pause and resume it. dialog
 * asserts the latest showing alert's message, press clicks a button and settles, and sent types,
 * sends, settles and returns what the server holds between me and hana.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import club.soltatia.match.AppTest;
import club.soltatia.match.R;
import device.Device;
import server.ApiServer;

public class MessageActivityTest extends AppTest {

    private ApiServer.User me;
    private ApiServer.User hana;
    private ActivityController<MessageActivity> controller;

    @Before
    public void seed() {
        me = me();
        // Every test starts with 100 points, so charges show as differences: a text send leaves
        // 90, opening a text 95, an image send 80.
        me.points = 100;
        hana = server.addUser("d-hana", "はなこ", 2, LocalDate.now().minusYears(25));
    }

    /** Seeds older own messages, then an image and a text from hana; opens her room from Home's chat list. */
    private MessageActivity open(int older) throws Exception {
        // Own messages are added first, so hana's two are newest: row 0 is her text, row 1 her
        // image, row 2 the latest own message.
        for (int i = 0; i < older; i++) {
            server.addMessage(me.id, hana.id, 1, "m" + i);
        }
        server.addMessage(hana.id, me.id, 2, "");
        server.addMessage(hana.id, me.id, 1, "こんにちは");
        Toolbar toolbar = signIn(me).findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_chat).getActionView().findViewById(R.id.imageView).performClick();
        ChatActivity chat = Device.awaitNext();
        assertTrue(Device.waitFor(() -> chat.mRecycler.findViewHolderForAdapterPosition(0) != null));
        chat.mRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chat list only records its started intent; the conversation is built here from it so
        // that the controller field is set.
        return start(shadowOf(Device.app()).getNextStartedActivity());
    }

    private MessageActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        MessageActivity message = controller.get();
        // The wait is asserted, so a first page that never arrives stops the test here.
        assertTrue(Device.waitFor(() -> message.mRecycler.getAdapter().getItemCount() > 0));
        return message;
    }

    private static View row(MessageActivity message, int position) {
        message.mRecycler.scrollToPosition(position);
        assertTrue(Device.waitFor(() -> message.mRecycler.findViewHolderForAdapterPosition(position) != null));
        return message.mRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row) {
        TextView view = row.findViewById(R.id.text_message);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static AlertDialog dialog(int message) {
        // The dialog is required both to exist and to be showing before its message is checked.
        assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Device.app().getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // settle lets what the button started finish before the caller reads the screen or the
        // server.
        Device.settle();
    }

    private List<ApiServer.Msg> sent(MessageActivity message, String text) {
        message.mEditTextMessage.setText(text);
        message.mBtnSend.performClick();
        Device.settle();
        return server.messages(me.id, hana.id);
    }

    @Test
    public void firstPageListsBothSidesThenOlderPagesAndSendsText() throws Exception {
        // 30 own messages plus hana's two make 32; page 1 holds her text, her image and m29 to m2,
        // and the swipe brings m1 and m0, so row 31 is m0.
        MessageActivity message = open(30);
        assertEquals("はなこ", message.mToolbar.getTitle().toString());
        assertEquals(30, message.mRecycler.getAdapter().getItemCount());
        assertNotNull(row(message, 0).findViewById(R.id.image_thumb));
        // Partner rows carry image_thumb and show the hide label until opened; own rows carry
        // text_read_flag and show their text.
        assertEquals(message.getString(R.string.label_hide_text), text(row(message, 0)));
        assertEquals(message.getString(R.string.label_hide_image), text(row(message, 1)));
        assertNotNull(row(message, 2).findViewById(R.id.text_read_flag));
        assertEquals("m29", text(row(message, 2)));

        SwipyRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(message.mSwipeLayout, "mListener");
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(Device.waitFor(() -> message.mRecycler.getAdapter().getItemCount() == 32));
        assertEquals("m0", text(row(message, 31)));

        sent(message, "やあ");
        // The new message goes in at row 0, taking the count from 32 to 33.
        assertTrue(Device.waitFor(() -> message.mRecycler.getAdapter().getItemCount() == 33));
        List<ApiServer.Msg> stored = server.messages(me.id, hana.id);
        assertEquals("やあ", stored.get(stored.size() - 1).text);
        assertEquals("やあ", text(row(message, 0)));
        assertEquals("", message.mEditTextMessage.getText().toString());
        // 100 minus 10 for the text sent.
        assertEquals(90, message.getMyApplication().getSessionRegistry().getPoints());

        // The avatar opens the partner's profile.
        message.findViewById(R.id.imageView).performClick();
        assertEquals(hana.id, shadowOf(Device.app()).getNextStartedActivity().getIntExtra("userId", 0));
    }

    @Test
    public void sendBeforeTheFirstPageAndAnOfflinePullLeaveLaterSendsAndPagesWorking() throws Exception {
        // PAGE_SIZE + 1 own messages, so page 2 holds exactly one.
        for (int i = 0; i <= ApiServer.PAGE_SIZE; i++) {
            server.addMessage(me.id, hana.id, 1, "m" + i);
        }
        signIn(me);
        // A send tapped while the first page is on its way.
        synchronized (server) {
            controller = Robolectric.buildActivity(MessageActivity.class,
                    new Intent(Device.app(), MessageActivity.class).putExtra("targetId", hana.id)).setup();
            controller.get().mEditTextMessage.setText("はやい");
            controller.get().mBtnSend.performClick();
        }
        MessageActivity message = controller.get();
        assertTrue(Device.waitFor(() -> message.mRecycler.getAdapter().getItemCount() == ApiServer.PAGE_SIZE));

        ConnectivityManager cm = message.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Capabilities with nothing in them stand for offline; online keeps the real ones so they
        // can be restored.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        SwipyRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(message.mSwipeLayout, "mListener");
        // Set on first so the check after the pull shows the offline pull turned the spinner off.
        message.mSwipeLayout.setRefreshing(true);
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertFalse(message.mSwipeLayout.isRefreshing());

        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // Back online, the next pull still fetches page 2, so the offline pull neither used up nor
        // blocked paging.
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(Device.waitFor(() -> message.mRecycler.getAdapter().getItemCount() == ApiServer.PAGE_SIZE + 1));
        List<ApiServer.Msg> stored = sent(message, "やあ");
        // The seeded PAGE_SIZE + 1 plus one send: the tap made before the first page stored
        // nothing, and only the later send is last.
        assertEquals(ApiServer.PAGE_SIZE + 2, stored.size());
        assertEquals("やあ", stored.get(ApiServer.PAGE_SIZE + 1).text);
    }

    @Test
    public void partnerMessageOpensWhereTheLevelAllowsElseLevelLock() throws Exception {
        MessageActivity message = open(0);
        // Images are locked without a purchase: the dialog's close drops the open.
        row(message, 1).findViewById(R.id.layout_message).performClick();
        press(dialog(R.string.dialog_level_lock_message), DialogInterface.BUTTON_NEGATIVE);
        // After the close, no message on the server is opened.
        assertTrue(server.messages(me.id, hana.id).stream().noneMatch(m -> m.opened));

        row(message, 0).findViewById(R.id.layout_message).performClick();
        assertTrue(Device.waitFor(() -> "こんにちは".equals(text(row(message, 0)))));
        // The server lists oldest first, so index 1 is her text; opening it costs 5 points.
        assertTrue(server.messages(me.id, hana.id).get(1).opened);
        assertEquals(95, message.getMyApplication().getSessionRegistry().getPoints());

        row(message, 1).findViewById(R.id.layout_message).performClick();
        press(dialog(R.string.dialog_level_lock_message), DialogInterface.BUTTON_POSITIVE);
        assertEquals(PurchasesActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        // The server still holds 95, so reaching the lock and going to purchases charges nothing.
        assertEquals(95, server.user(me.id).points);
    }

    @Test
    public void pickedImageIsSentAfterThePremiumDialog() throws Exception {
        // Set before open signs in.
        me.paid = true;
        MessageActivity message = open(0);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File photo = new File(message.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        // The same pick runs twice: the negative answer sends nothing and the positive sends once,
        // so three messages end up stored.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            message.mBtnExtension.performClick();
            Intent picker = shadowOf(message).getNextStartedActivityForResult().intent;
            assertEquals("image/*", ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            // Pausing before the result and resuming after it delivers the pick the way a return
            // from another screen would.
            controller.pause();
            shadowOf(message).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            controller.resume();
            press(dialog(R.string.dialog_premium_message), button);
        }
        assertTrue(Device.waitFor(() -> message.mRecycler.getAdapter().getItemCount() == 3));
        List<ApiServer.Msg> stored = server.messages(me.id, hana.id);
        assertEquals(3, stored.size());
        assertEquals(2, stored.get(2).type);
        // The stored image must be the four bytes written to the file.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, server.image(stored.get(2).image));
        assertEquals(View.VISIBLE, row(message, 0).findViewById(R.id.image_message).getVisibility());
        assertEquals(null, text(row(message, 0)));
        // 100 minus 20: only the positive answer was charged.
        assertEquals(80, message.getMyApplication().getSessionRegistry().getPoints());
    }

    @Test
    public void blankOrOfflineTextSendsNothing() throws Exception {
        MessageActivity message = open(0);
        // A whitespace-only text leaves the server with just the two seeded messages.
        assertEquals(2, sent(message, "  ").size());

        ConnectivityManager cm = message.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        assertEquals(2, sent(message, "やあ").size());
        assertEquals(message.getString(R.string.label_error_network), ShadowToast.getTextOfLatestToast());
        assertEquals("", message.mEditTextMessage.getText().toString());
        assertTrue(message.mBtnSend.isEnabled() && message.mEditTextMessage.isEnabled());
        // Offline: nothing stored, a toast, the field cleared, inputs enabled again and the
        // server's points untouched.
        assertEquals(100, server.user(me.id).points);
    }

    @Test
    public void supportChatOpensFromAccount() throws Exception {
        // The greeting is seeded from sender 0 and must be row 0 of the support conversation.
        server.addMessage(0, me.id, 1, "ようこそ");
        AccountActivityTest.openAccount(signIn(me)).mTextSupport.performClick();
        MessageActivity message = Device.next();
        assertEquals("ようこそ", text(row(message, 0)));
        assertEquals("サポート", message.mToolbar.getTitle().toString());
    }
}
