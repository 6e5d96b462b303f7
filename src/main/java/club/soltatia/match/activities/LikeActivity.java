/*
 * Shows a paged list of likes across three tabs and lets a row send a like back to a member.
 * onCreate builds a LikeRequest for the current user, sets up the views and calls loadLikes.
 * LoadLikesCallback then fills the adapter, shows or hides the banner and turns swipe paging on or
 * off. Tab changes and swipes change the same likesRequest, its type and page number, before
 * loading again. sendLike builds a FavoriteRequest, and SendLikeCallback removes the sent row on a
 * positive result and clears the in-flight state. onDestroy nulls the views and requests, and the
 * callbacks check for that before touching them.
 */
package club.soltatia.match.activities;

import responses.ApiResponse;
import responses.Banner;
import responses.LikesResponse;
import responses.LikeResponse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.adapters.LikeAdapter;
import club.soltatia.match.pojos.requests.FavoriteRequest;
import club.soltatia.match.pojos.requests.LikeRequest;

import com.cookpad.puree.Puree;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.squareup.picasso.Picasso;

import logs.EventLog;
import logs.InfoLog;
import logs.LogEvent;
import logs.ScreenEvent;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import utils.StringUtils;

import callbacks.ApiCallback;

public class LikeActivity extends AbstractActivity {

    @BindView(R.id.banner)
    protected ImageView mImageBanner;
    @BindView(R.id.tabs)
    protected TabLayout mTabLayout;
    @BindView(R.id.recycler)
    protected RecyclerView mRecycler;
    @BindView(R.id.swipe_layout)
    protected SwipyRefreshLayout mSwipeLayout;

    /**
     * Kept from the latest load so a banner tap can open its link; it is replaced only when a
     * response carries a banner.
     */
    private Banner banner;
    private LikeAdapter adapter;
    /**
     * Shared paging state: likeType picks the tab's kind and pageNum the page. Tab selection
     * resets it to page 1 and each swipe moves it forward by one.
     */
    private LikeRequest likesRequest;
    private FavoriteRequest sendRequest;
    /**
     * Adapter position of the row whose like is in flight; onSuccess removes this row and
     * onComplete resets it to 0.
     */
    private int sendPosition = 0;

    /**
     * Callbacks are posted through a main-looper Handler so they can touch views. Without a
     * network only a toast is shown and no request is made.
     */
    private void loadLikes() {
        if (application.isNetworkAvailable()) {
            application.getDataHolder().getLikes(likesRequest, new LoadLikesCallback(), new Handler(Looper.getMainLooper()));
        } else {
            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
        }
    }

    private void setupViews() {
        setupToolbar();

        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.like_label_reception)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.like_label_send)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.like_label_love)));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions 0..2 select like kinds 1..3
                switch (tab.getPosition()) {
                    case 0:
                        likesRequest.setLikeType(1);
                        break;
                    case 1:
                        likesRequest.setLikeType(2);
                        break;
                    case 2:
                        likesRequest.setLikeType(3);
                        break;
                }

                // Clearing first keeps rows of the old kind out of the new list. For example,
                // tapping the second tab sets type 2, empties the list and loads page 1 of type 2.
                adapter.clearItems();
                likesRequest.setPageNum(1);
                loadLikes();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        mRecycler.setHasFixedSize(true);
        adapter = new LikeAdapter();
        mRecycler.setAdapter(adapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Swipe paging stays off until a load returns at least one row.
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setOnRefreshListener(this::onRefresh);

        mImageBanner.setOnClickListener(this::onBannerClick);
    }

    /**
     * The swipe direction is ignored, so every swipe asks for the next page and its rows are
     * appended after the ones already shown.
     */
    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        likesRequest.setPageNum(likesRequest.getPageNum() + 1);
        loadLikes();
    }

    private void onBannerClick(View v) {
        // The banner reacts only while it is shown; it is hidden when the latest response had no
        // banner.
        if (mImageBanner.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.linkUrl));
            startActivity(intent);
        }
    }

    /**
     * Returns the live request object itself, so changes made through it affect the next load.
     */
    public LikeRequest getLikesRequest() {
        return likesRequest;
    }

    private class LoadLikesCallback implements ApiCallback {

        @Override
        public void onFailure(ApiResponse errorResponse) {
            // Failures are only logged; the list and the swipe state stay as they were.
            Puree.send(new LogEvent("Get Likes Failure",
                    String.format("[ Status Code - %s : Message - %s ]",
                            errorResponse.statusCode, errorResponse.message)));
        }

        @Override
        public void onStart() { }

        @Override
        public void onSuccess(ApiResponse response) {
            LikesResponse resp = (LikesResponse) response;

            // After onDestroy the bound views are null, so a late response is logged and dropped.
            if (mSwipeLayout == null) {
                Puree.send(new LogEvent("Get Likes Failure", "Display View is Null"));
                return;
            }
            if (mImageBanner != null) {
                if (resp.banner != null) {
                    banner = resp.banner;
                    // With an empty image name the view is still made visible, but no image is
                    // loaded into it.
                    if (!StringUtils.isEmpty(banner.imageName)) {
                        Picasso.get().load("https://app.example/images/" + banner.imageName).into(mImageBanner);
                    }
                    mImageBanner.setVisibility(View.VISIBLE);
                } else {
                    mImageBanner.setVisibility(View.GONE);
                }
            }
            // An empty page turns paging off. If pages 1 and 2 are full and page 3 is empty, the
            // list holds two pages and further swipes are disabled.
            if (resp.likes.size() == 0) {
                mSwipeLayout.setEnabled(false);
            } else {
                adapter.addItems(resp.likes);
                mSwipeLayout.setEnabled(true);
            }
        }

        @Override
        public void onComplete() {
            // Stops the spinner after success and failure alike.
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Sends a like to memberId for the row at position; that row is removed by position when the
     * server answers with a positive status.
     */
    public void sendLike(int memberId, int position) {
        // The in-flight flag marks a like in flight. It is set before sending and cleared in
        // onComplete, so a second tap is ignored.
        if (isRequestInFlight()) {
            return;
        }
        if (!application.isNetworkAvailable()) {
            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
        } else {
            // An empty hash stops the send before the in-flight flag is set, so a later tap can
            // try again.
            String hash = generateFileName();
            if (!hash.equals("")) {
                // The flag and the fields below are set before the request, so SendLikeCallback
                // sees this send's target and row.
                setRequestInFlight(true);
                sendPosition = position;
                sendRequest = new FavoriteRequest();
                sendRequest.setUserId(application.getAppStore().getUserId());
                sendRequest.setTargetId(memberId);
                sendRequest.setHash(hash);
                JsonObject extra = new JsonObject();
                extra.addProperty("TargetId", sendRequest.getTargetId());
                Puree.send(new EventLog("Send Like", extra));
                application.getDataHolder().requestLike(sendRequest, new SendLikeCallback(), new Handler(Looper.getMainLooper()));
            }
        }
    }

    private class SendLikeCallback implements ApiCallback {

        @Override
        public void onFailure(ApiResponse errorResponse) {
            Puree.send(new LogEvent("Send Like Failure",
                    String.format("[ Status Code - %s : Message - %s ]",
                            errorResponse.statusCode, errorResponse.message)));
        }

        @Override
        public void onStart() { }

        @Override
        public void onSuccess(ApiResponse response) {
            LikeResponse resp = (LikeResponse) response;
            // Only a positive result updates the row; any other result leaves the list unchanged.
            // After onDestroy the adapter and the request are gone, and so is the row.
            if (resp.statusCode > 0 && adapter != null) {
                adapter.removeItem(sendPosition);
                Puree.send(new InfoLog(String.format("Send Like Success [ Target ID - %s : State - %s ]",
                        sendRequest.getTargetId(), resp.state)));
            }
        }

        @Override
        public void onComplete() {
            // Resets the send state whatever the outcome, so the next sendLike is accepted.
            sendPosition = 0;
            sendRequest = null;
            setRequestInFlight(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        ButterKnife.bind(this);

        redirectToSplashIfLoggedOut();

        Puree.send(new ScreenEvent("Like"));

        // The request must exist before setupViews, because its tab listener and refresh handler
        // change it. The first load uses type 1, which matches the first tab.
        likesRequest = new LikeRequest();
        likesRequest.setUserId(application.getAppStore().getUserId());
        likesRequest.setLikeType(1);
        loading = true;
        setupViews();
        loadLikes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling these lets late callbacks find null and skip their work, as the null checks in
        // both callbacks expect.
        banner = null;
        adapter = null;
        likesRequest = null;
        sendRequest = null;
        mImageBanner = null;
        mTabLayout = null;
        mRecycler = null;
        mSwipeLayout = null;
    }
}
