/*
 * Tests of the blocked-user list, reached from the account screen. One test unblocks a row and
 * opens a profile from another; the other loads a second page by a bottom swipe, then closes the
 * screen while an unblock and a page request are still unanswered. The server side is read through
 * server.blocks for a pair of user ids.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import club.soltatia.match.AppTest;
import club.soltatia.match.R;
import device.Device;
import server.ApiServer;

public class BlockActivityTest extends AppTest {

    @Test
    public void unblockRemovesTheRowAndRowTapOpensProfile() throws Exception {
        ApiServer.User me = me();
        // Two users on other device ids, both gender 2, are blocked by the signed-in user.
        ApiServer.User hanako = server.addUser("d-1", "はなこ", 2, LocalDate.now().minusYears(25));
        ApiServer.User sakura = server.addUser("d-2", "さくら", 2, LocalDate.now().minusYears(27));
        server.addBlock(me.id, hanako.id);
        server.addBlock(me.id, sakura.id);
        AccountActivity account = AccountActivityTest.openAccount(signIn(me));
        account.mTextBlock.performClick();
        BlockActivity blocks = Device.awaitNext();
        // The expected order is the reverse of the order in which the blocks were added.
        assertTrue(Device.waitFor(() -> LikeActivityTest.rows(blocks.mRecycler).equals(List.of("さくら", "はなこ"))));

        // Child 1 is the second row, the first user blocked; its block button sends the unblock.
        blocks.mRecycler.getChildAt(1).findViewById(R.id.btn_block).performClick();
        assertTrue(Device.waitFor(() -> LikeActivityTest.rows(blocks.mRecycler).equals(List.of("さくら"))));
        // The unblock must have reached the server, not just changed the list.
        assertFalse(server.blocks(me.id, hanako.id));

        // Tapping the remaining row starts the user screen with that user's id.
        blocks.mRecycler.getChildAt(0).performClick();
        Intent profile = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check.
        assertEquals(sakura.id, profile.getIntExtra("userId", -1));
    }

    @Test
    public void nextPageAppendsAndAnswersAfterLeavingAreDropped() throws Exception {
        ApiServer.User me = me();
        List<ApiServer.User> blocked = new ArrayList<>();
        // The loop runs PAGE_SIZE + 1 times (0 to PAGE_SIZE inclusive), so the second page holds
        // exactly one user.
        for (int i = 0; i <= ApiServer.PAGE_SIZE; i++) {
            blocked.add(server.addUser("d-" + i, "u" + i, 2, LocalDate.now().minusYears(25)));
            server.addBlock(me.id, blocked.get(i).id);
        }
        AccountActivityTest.openAccount(signIn(me)).mTextBlock.performClick();
        // nextScreen keeps the controller, which answersAfterLeaving later needs to destroy the
        // screen.
        ActivityController<BlockActivity> screen = nextScreen();
        BlockActivity blocks = screen.setup().get();
        assertTrue(Device.waitFor(() -> blocks.mRecycler.getAdapter().getItemCount() == ApiServer.PAGE_SIZE));
        // Recording starts only after the first page, so only the next page's insert is caught.
        List<Integer> inserted = insertions(blocks.mRecycler.getAdapter());
        // The listener is read by reflection from the layout's mListener field and called
        // directly, as a bottom swipe would call it.
        SwipyRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(blocks.mSwipeLayout, "mListener");
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(Device.waitFor(() -> blocks.mRecycler.getAdapter().getItemCount() == ApiServer.PAGE_SIZE + 1));
        // One insert starting at PAGE_SIZE means the new row was appended after the first page,
        // not reloaded together with it.
        assertEquals(List.of(ApiServer.PAGE_SIZE), inserted);

        // An unblock and a page on their way when the screen closes.
        String first = LikeActivityTest.rows(blocks.mRecycler).get(0);
        answersAfterLeaving(() -> {
            blocks.mRecycler.getChildAt(0).findViewById(R.id.btn_block).performClick();
            swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
            return screen;
        });
        // Row names are "u" plus the loop index, so substring(1) gives the index into blocked; the
        // unblock sent just before leaving must have reached the server even though its answer
        // came after onDestroy.
        assertFalse(server.blocks(me.id, blocked.get(Integer.parseInt(first.substring(1))).id));
    }
}
