/*
 * The home screen shows a three-column grid of users, loaded page by page through a request state
 * shared by the whole application, with toolbar and menu shortcuts to other screens. Before the
 * first load, onCreate writes the user id, page 1 and the gender or search filters into that
 * shared state; the filters come from the launching intent's extras when it has any. Each swipe
 * raises the shared page number and loads again. UsersListener appends non-empty pages and
 * disables swiping on an empty one, and the navigation icon resets the shared state and restarts
 * this screen as a new task.
 */
package club.soltatia.match.activities;

import responses.ApiResponse;
import responses.UsersResponse;

import logs.LogEvent;
import logs.ScreenEvent;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import callbacks.ApiCallback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.adapters.HomeAdapter;
import club.soltatia.match.fragments.SearchFragment;

import com.cookpad.puree.Puree;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class HomeActivity extends AbstractActivity {

    @BindView(R.id.recycler) protected RecyclerView mRecycler;

    @BindView(R.id.swipe_layout) protected SwipyRefreshLayout mSwipeLayout;

    private HomeAdapter adapter;

    private void loadUsers() {

        if (application.isNetworkAvailable()) {
            // The request object is shared through the application, so filters and page numbers
            // set elsewhere are exactly what gets sent.
            application.getDataHolder().getUsers(application.getRequestState(), new UsersListener(), new Handler(Looper.getMainLooper()));
        } else {
            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
        }

    }

    private void setupViews() {

        setSupportActionBar(mToolbar);
        setTitle("");

        mToolbar.setNavigationIcon(R.drawable.ic_home);
        // The navigation icon resets the search rather than going up.
        mToolbar.setNavigationOnClickListener(view -> resetSearch(view));
        mToolbar.setOnMenuItemClickListener(item -> onMenuItemClick(item));

        mRecycler.setHasFixedSize(true);
        adapter = new HomeAdapter();
        mRecycler.setAdapter(adapter);
        // Three users per row.
        mRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));

        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setOnRefreshListener(direction -> onRefresh(direction));

    }

    private void resetSearch(View view) {

        // The shared state is reset before the restart. The new instance's intent has no extras,
        // so its onCreate falls back to the session-gender default.
        application.resetRequestState();

        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the activities of the current task, and
        // finishAffinity also finishes this one, leaving only the new home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();

    }

    private boolean onMenuItemClick(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_cart) {
            Intent intent = new Intent(getApplicationContext(), PurchasesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;

        } else if (id == R.id.action_heart) {
            Intent intent = new Intent(getApplicationContext(), LikeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;

        } else if (id == R.id.action_search) {
            // The SearchFragment is added with no container id and no tag, so this transaction
            // does not place it in the layout.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(new SearchFragment(), null);
            fragmentTransaction.commit();
            return true;

        }

        // Items that match none of the ids above are also reported as handled.
        return true;

    }

    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Page numbers only go up: from page 1, the first swipe requests page 2. The swipe
        // direction is not used.
        int currentPage = application.getRequestState().getPageNum();
        application.getRequestState().setPageNum(currentPage + 1);
        loadUsers();
    }

    private void openChat(View view) {

        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    private void openAccount(View view) {

        Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        ButterKnife.bind(this);

        redirectToSplashIfLoggedOut();

        Puree.send(new ScreenEvent("Home"));

        Intent intent = getIntent();

        // The page is reset to 1 on every create, so a new instance starts the grid from the first
        // page even though the state object is shared.
        application.getRequestState().setUserId(application.getAppStore().getUserId());
        application.getRequestState().setPageNum(1);
        // With no extras, a session gender of 1 sets the woman flag and any other value sets the
        // man flag; the other flag, the ages and the area keep whatever the shared state already
        // held. With extras, each filter takes its extra, or 0 when that extra is absent.
        if (intent.getExtras() == null) {
            if (application.getSessionRegistry().getGender() == 1) {
                application.getRequestState().setGenderWoman(1);
            } else {
                application.getRequestState().setGenderMan(1);
            }
        } else {
            application.getRequestState().setGenderMan(intent.getIntExtra("male", 0));
            application.getRequestState().setGenderWoman(intent.getIntExtra("female", 0));
            application.getRequestState().setAgeMin(intent.getIntExtra("minAge", 0));
            application.getRequestState().setAgeMax(intent.getIntExtra("maxAge", 0));
            application.getRequestState().setAreaId(intent.getIntExtra("areaId", 0));
        }

        loading = true;

        setupViews();
        loadUsers();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The chat and account items use custom action views, so their taps are wired on the inner
        // image view rather than through onMenuItemClick.
        getMenuInflater().inflate(R.menu.home, menu);

        menu.findItem(R.id.action_chat).getActionView().findViewById(R.id.imageView).setOnClickListener(view -> openChat(view));
        menu.findItem(R.id.action_accounts).getActionView().findViewById(R.id.imageView).setOnClickListener(view -> openAccount(view));

        registerBadgeReceiver(menu);

        return true;

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        adapter = null;
        mRecycler = null;
        mSwipeLayout = null;

    }

    private class UsersListener implements ApiCallback {

        @Override
        public void onFailure(ApiResponse response) {
            Puree.send(new LogEvent("Get Users Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ApiResponse response) {

            // A null response is logged as a failure and otherwise ignored.
            if(response == null) {
                Puree.send(new LogEvent("Get Users Failure", "Users Response is Null"));
                return;
            }
            // After onDestroy these fields are null, and the page is dropped.
            if(mSwipeLayout == null || adapter == null) {
                return;
            }
            UsersResponse usersResponse = (UsersResponse)response;

            // An empty page disables the swipe so that no further page is requested; a non-empty
            // page is appended to the users already in the grid.
            if (usersResponse.users.size() == 0) {
                mSwipeLayout.setEnabled(false);
            } else {
                adapter.addItems(usersResponse.users);
                mSwipeLayout.setEnabled(true);
            }

        }

        /**
         * Stops the spinner unless onDestroy has already cleared the layout.
         */
        @Override public void onComplete() {
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
        }

    }

}
