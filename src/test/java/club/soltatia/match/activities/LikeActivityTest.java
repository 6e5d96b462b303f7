/*
 * Exercises the likes screen opened from Home's heart item: on the received tab a like-back
 * records a like on the server and drops the row, also when answered after leaving; a swipe adds
 * page 2; the sent and mutual tabs list their own users; and a mutual row opens either the
 * conversation or the profile. openLikes returns the controller already set up, so a test can keep
 * the activity or hand the controller to answersAfterLeaving. rows reads nicknames from the
 * attached children only.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

public class LikeActivityTest extends AppTest {

    private ApiServer.User woman(String name) {
        return server.addUser("d-" + name, name, 2, LocalDate.now().minusYears(25));
    }

    /** Home's heart item -> the likes screen. */
    private ActivityController<LikeActivity> openLikes(ApiServer.User me) throws Exception {
        HomeActivity home = signIn(me);
        // The toolbar menu may not be ready right after sign-in, so the item is waited for before
        // it is performed.
        Device.waitFor(() -> home.mToolbar.getMenu().findItem(R.id.action_heart) != null);
        home.mToolbar.getMenu().performIdentifierAction(R.id.action_heart, 0);
        // setup drives the started LikeActivity through creation and resume before the test reads
        // its views.
        return AppTest.<LikeActivity>nextScreen().setup();
    }

    static List<String> rows(RecyclerView recycler) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.text_nickname)).getText().toString());
        }
        return names;
    }

    @Test
    public void likeBackFromReceivedRecordsTheLikeAndRemovesTheRowAlsoWhenAnsweredAfterLeaving() throws Exception {
        ApiServer.User me = me();
        ApiServer.User hanako = woman("はなこ"), sakura = woman("さくら");
        server.addLike(hanako.id, me.id);
        server.addLike(sakura.id, me.id);
        ActivityController<LikeActivity> screen = openLikes(me);
        LikeActivity likes = screen.get();
        assertTrue(Device.waitFor(() -> rows(likes.mRecycler).size() == 2));
        // The order of the two received likes is not asserted, so the surviving row is read at
        // position 1 and the server check picks whichever woman it is not.
        String kept = rows(likes.mRecycler).get(1);

        likes.mRecycler.getChildAt(0).findViewById(R.id.btn_like).performClick();

        assertTrue(Device.waitFor(() -> rows(likes.mRecycler).equals(List.of(kept))));
        // kept is the name still listed, so the like must have gone to the other woman.
        assertTrue(server.likes(me.id, (kept.equals("はなこ") ? sakura : hanako).id));

        // The second like-back is clicked with the screen handed over for leaving; the next check
        // requires the like on the server anyway.
        answersAfterLeaving(() -> {
            likes.mRecycler.getChildAt(0).findViewById(R.id.btn_like).performClick();
            return screen;
        });
        assertTrue(server.likes(me.id, hanako.id) && server.likes(me.id, sakura.id));
    }

    @Test
    public void tabsRestartAtPageOneAndRowsOpenChatOrProfile() throws Exception {
        ApiServer.User me = me();
        // PAGE_SIZE + 1 received likes fill page 1 and leave one row for page 2.
        for (int i = 0; i <= ApiServer.PAGE_SIZE; i++) {
            server.addLike(woman("r" + i).id, me.id);
        }
        ApiServer.User sent = woman("さくら");
        // Only me likes sakura, so she is expected on the sent tab alone.
        server.addLike(me.id, sent.id);
        ApiServer.User mutual = woman("ゆき");
        server.addLike(mutual.id, me.id);
        // Likes both ways make yuki mutual. After one swipe the received count is exactly
        // PAGE_SIZE + 1, so her like does not add a row to the received tab.
        server.addLike(me.id, mutual.id);
        LikeActivity likes = openLikes(me).get();
        RecyclerView.Adapter<?> adapter = likes.mRecycler.getAdapter();
        assertTrue(Device.waitFor(() -> adapter.getItemCount() == ApiServer.PAGE_SIZE));
        // A swipe asks for page 2, inserted after page 1.
        List<Integer> inserted = insertions(adapter);
        SwipyRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(likes.mSwipeLayout, "mListener");
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(Device.waitFor(() -> adapter.getItemCount() == ApiServer.PAGE_SIZE + 1));
        assertEquals(List.of(ApiServer.PAGE_SIZE), inserted);

        // Selecting a tab replaces the list with that tab's own first page; the waits require
        // exactly one name.
        likes.mTabLayout.getTabAt(1).select();
        assertTrue(Device.waitFor(() -> rows(likes.mRecycler).equals(List.of("さくら"))));
        likes.mTabLayout.getTabAt(2).select();
        assertTrue(Device.waitFor(() -> rows(likes.mRecycler).equals(List.of("ゆき"))));

        TextView button = likes.mRecycler.getChildAt(0).findViewById(R.id.btn_like);
        // On a mutual row the button shows like_btn_love and starts MessageActivity for her
        // instead of sending a like.
        assertEquals(likes.getString(R.string.like_btn_love), button.getText().toString());
        button.performClick();
        Intent chat = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mutual.id, chat.getIntExtra("targetId", -1));
        // A tap on the row itself opens UserActivity with her userId.
        likes.mRecycler.getChildAt(0).performClick();
        Intent profile = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(mutual.id, profile.getIntExtra("userId", -1));
    }
}
