/*
 * Drives the chat-room list against the fake ApiServer: each test seeds users and messages, signs
 * in, opens the list from the toolbar's chat icon and reads rows back through the RecyclerView.
 * The first test follows one path from page one through a bottom swipe, the banner and a tap into
 * MessageActivity. The second builds the screen through answersAfterLeaving and then requires it
 * to be destroyed, with its first page answered only after that. The row and text helpers hold the
 * scrolling and visibility details, so assertions compare plain strings or null.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

import club.soltatia.match.AppTest;
import club.soltatia.match.R;
import device.Device;
import server.ApiServer;

public class ChatActivityTest extends AppTest {

    /**
     * Every partner is gender 2, aged 25 through a birth date of now minus 25 years, with a device
     * id of "d-" plus the name, so names must be unique within a test.
     */
    private ApiServer.User woman(String name) {
        return server.addUser("d-" + name, name, 2, LocalDate.now().minusYears(25));
    }

    private static View row(ChatActivity chat, int position) {
        chat.mRecycler.scrollToPosition(position);
        // scrollToPosition only requests a layout, so the holder of a far row exists only after a
        // later pass; without the wait findViewHolderForAdapterPosition returns null and the next
        // line throws.
        Device.waitFor(() -> chat.mRecycler.findViewHolderForAdapterPosition(position) != null);
        return chat.mRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden view yields null instead of its stale text, which is how an unread count of
        // zero is told apart from a shown one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void listsRoomsAndOpensTheConversation() throws Exception {
        ApiServer.User me = me();
        // There are 34 rooms in all: these 30, then aki, miki, yoko and hana, each newer than the
        // last. The first page of 30 holds hana, yoko, miki, aki and u29 down to u4; the swipe
        // brings u3 to u0.
        for (int i = 0; i < 30; i++) {
            server.addMessage(woman("u" + i).id, me.id, 1, "old" + i);
        }
        ApiServer.User hana = woman("はなこ"), yoko = woman("ようこ");
        server.addMessage(woman("あき").id, me.id, 3, "35.6,139.7");
        server.addMessage(woman("みき").id, me.id, 2, "");
        // Here me is the sender, so yoko's row shows its own text and no unread count.
        server.addMessage(me.id, yoko.id, 1, "またね");
        // Two messages from hana make her room the newest and give it an unread count of 2.
        server.addMessage(hana.id, me.id, 1, "こんにちは");
        server.addMessage(hana.id, me.id, 1, "げんき？");
        // The link set here is the exact data string the banner click is expected to start.
        server.setBanner(null, "https://app.example/campaign");

        Toolbar toolbar = signIn(me).findViewById(R.id.toolbar);
        // The chat item is an action view, so the click goes to its inner image view instead of
        // through the menu.
        toolbar.getMenu().findItem(R.id.action_chat).getActionView().findViewById(R.id.imageView).performClick();
        ChatActivity chat = Device.awaitNext();
        assertTrue(Device.waitFor(() -> chat.mRecycler.getAdapter().getItemCount() == 30));

        // Newest room first: name, hidden-type label or own text, unread count (hidden at 0).
        View first = row(chat, 0);
        assertEquals("はなこ", text(first, R.id.text_room_name));
        assertEquals(chat.getString(R.string.label_hide_text), text(first, R.id.text_last_message));
        assertEquals("2", text(first, R.id.text_not_yet_read_count));
        assertEquals("またね", text(row(chat, 1), R.id.text_last_message));
        assertEquals(null, text(row(chat, 1), R.id.text_not_yet_read_count));
        assertEquals(chat.getString(R.string.label_hide_image), text(row(chat, 2), R.id.text_last_message));
        assertEquals(chat.getString(R.string.label_hide_location), text(row(chat, 3), R.id.text_last_message));

        // A swipe loads the next page, inserted after the first.
        List<Integer> inserted = insertions(chat.mRecycler.getAdapter());
        // The listener is a private field of SwipyRefreshLayout, so it is read by reflection and
        // called directly with the direction a bottom pull would report.
        SwipyRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(chat.mSwipeLayout, "mListener");
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(Device.waitFor(() -> chat.mRecycler.getAdapter().getItemCount() == 34));
        // A single insertion at 30 shows the 4 new rooms were appended after the 30 shown, not
        // reloaded in place.
        assertEquals(List.of(30), inserted);
        assertEquals("u0", text(row(chat, 33), R.id.text_room_name));

        // The banner shows and opens its link.
        assertEquals(View.VISIBLE, chat.mImageBanner.getVisibility());
        chat.mImageBanner.performClick();
        // getNextStartedActivity removes the banner's intent, so the peek after the row tap sees
        // only the tap's intent.
        assertEquals("https://app.example/campaign", shadowOf(Device.app()).getNextStartedActivity().getDataString());

        // A tap opens the conversation of that room.
        row(chat, 0).performClick();
        Intent intent = shadowOf(Device.app()).peekNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(hana.id, intent.getIntExtra("targetId", -1));
        // chatId must be the room id the server stored on hana's messages, so the conversation
        // screen gets both the partner and the room.
        assertEquals(server.messages(me.id, hana.id).get(0).roomId, intent.getIntExtra("chatId", -1));
    }

    @Test
    public void pageArrivingAfterLeavingIsDropped() throws Exception {
        ApiServer.User me = me();
        server.addMessage(woman("はなこ").id, me.id, 1, "こんにちは");
        Toolbar toolbar = signIn(me).findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_chat).getActionView().findViewById(R.id.imageView).performClick();
        ActivityController<ChatActivity> screen = nextScreen();
        // setup runs inside answersAfterLeaving, and the assertion then needs the screen
        // destroyed.
        answersAfterLeaving(screen::setup);
        assertTrue(screen.get().isDestroyed());
    }
}
