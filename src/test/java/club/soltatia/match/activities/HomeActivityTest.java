/*
 * Checks the home grid against the fake server: sign-in lists the first page of users, a bottom
 * swipe appends the next page, an empty page disables the swipe layout, and the search dialog
 * finishes Home and starts a new HomeActivity showing its filters. The names helper reads only the
 * grid's attached children, so its equality checks hold only while every listed user is on screen.
 * Pages arrive asynchronously, so each check polls with Device.waitFor.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import club.soltatia.match.AppTest;
import club.soltatia.match.R;
import device.Device;
import server.ApiServer;

public class HomeActivityTest extends AppTest {

    private ApiServer.User user(String name, int gender, int age) {
        // Age is set through the birth date, now minus the given years, so the age stays the same
        // whatever day the test runs.
        return server.addUser("d-" + name, name, gender, LocalDate.now().minusYears(age));
    }

    /** The nicknames the grid shows. */
    private static List<String> names(HomeActivity home) {
        List<String> names = new ArrayList<>();
        // getChildCount counts only views laid out at that moment; adapter rows off screen are not
        // read.
        for (int i = 0; i < home.mRecycler.getChildCount(); i++) {
            names.add(((TextView) home.mRecycler.getChildAt(i).findViewById(R.id.text_nickname)).getText().toString());
        }
        return names;
    }

    @Test
    public void swipeLoadsTheNextPageAndAnEmptyPageEndsPaging() throws Exception {
        ApiServer.User newest = null;
        // The loop runs PAGE_SIZE + 1 times, so the first page is full and the second holds
        // exactly one user.
        for (int i = 0; i <= ApiServer.PAGE_SIZE; i++) {
            newest = user("w" + i, 2, 28);
        }
        // newest is the last one created and the entry the first grid cell is expected to open at
        // the end.
        newest.status = 0;
        HomeActivity home = signIn(me());
        assertTrue(Device.waitFor(() -> home.mRecycler.getAdapter().getItemCount() == ApiServer.PAGE_SIZE));
        assertTrue(home.mSwipeLayout.isEnabled());
        SwipyRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(home.mSwipeLayout, "mListener");

        List<Integer> inserted = insertions(home.mRecycler.getAdapter());
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(Device.waitFor(() -> home.mRecycler.getAdapter().getItemCount() == ApiServer.PAGE_SIZE + 1));
        assertEquals(List.of(ApiServer.PAGE_SIZE), inserted);
        // This swipe asks for the page after the last user, which is empty: the layout turns
        // disabled and the count stays at PAGE_SIZE + 1, so no further pull can request more.
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(Device.waitFor(() -> !home.mSwipeLayout.isEnabled()));
        assertEquals(ApiServer.PAGE_SIZE + 1, home.mRecycler.getAdapter().getItemCount());

        // An entry without a link opens the profile, whatever its status.
        home.mRecycler.getChildAt(0).performClick();
        assertEquals(newest.id, shadowOf(Device.app()).getNextStartedActivity().getIntExtra("userId", -1));
    }

    @Test
    public void listsTheOtherGenderThenSearchRestartsHomeWithItsFiltersAndTheHomeIconResetsThem() throws Exception {
        user("はなこ", 2, 28);
        user("いちろう", 1, 30);
        user("じろう", 1, 40);
        user("さぶろう", 1, 20);
        HomeActivity home = signIn(me());
        assertTrue(Device.waitFor(() -> names(home).equals(List.of("はなこ"))));
        // The grid lays users out in three columns.
        assertEquals(3, ((GridLayoutManager) home.mRecycler.getLayoutManager()).getSpanCount());

        home.mToolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox male = dialog.findViewById(R.id.checkbox_gender_male);
        CheckBox female = dialog.findViewById(R.id.checkbox_gender_female);
        // The dialog opens with only female checked, matching the default listing that shows
        // hanako alone.
        assertTrue(female.isChecked() && !male.isChecked());
        male.setChecked(true);
        // Switched to male aged 25 to 35: of ichiro (30), jiro (40) and saburo (20), only ichiro
        // passes.
        female.setChecked(false);
        ((EditText) dialog.findViewById(R.id.edit_text_min_age)).setText("25");
        ((EditText) dialog.findViewById(R.id.edit_text_max_age)).setText("35");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        HomeActivity found = Device.awaitNext();
        // The search does not filter in place; the old screen finishes and the new one carries the
        // filters.
        assertTrue(home.isFinishing());
        assertTrue(Device.waitFor(() -> names(found).equals(List.of("いちろう"))));

        View homeIcon = null;
        // The toolbar's navigation button is found by type among its children; the loop keeps the
        // last ImageButton found.
        for (int i = 0; i < found.mToolbar.getChildCount(); i++) {
            if (found.mToolbar.getChildAt(i) instanceof ImageButton) {
                homeIcon = found.mToolbar.getChildAt(i);
            }
        }
        homeIcon.performClick();
        HomeActivity reset = Device.awaitNext();
        // The home icon starts another HomeActivity back on the default filter, so only hanako is
        // listed again.
        assertTrue(Device.waitFor(() -> names(reset).equals(List.of("はなこ"))));
    }
}
