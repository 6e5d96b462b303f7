/*
 * Lists the user's chats page by page, with an optional banner above them. onCreate binds the
 * views, builds a PagedUserRequest for the stored user id, wires the recycler and swipe layout,
 * and loads the first page. Every swipe raises the request's page number by one and loads again.
 * ChatListListener appends each non-empty page, keeps swiping enabled while pages keep coming, and
 * shows or hides the banner according to the response. onDestroy nulls the fields that the
 * listener checks before touching them.
 */
package club.soltatia.match.activities;

import responses.ApiResponse;
import responses.Banner;
import responses.ChatsResponse;

import club.soltatia.match.pojos.requests.PagedUserRequest;

import logs.LogEvent;
import logs.ScreenEvent;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import callbacks.ApiCallback;

import utils.StringUtils;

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
import club.soltatia.match.adapters.ChatAdapter;

import com.cookpad.puree.Puree;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.squareup.picasso.Picasso;

public class ChatActivity extends AbstractActivity {

    @BindView(R.id.banner) protected ImageView mImageBanner;
    @BindView(R.id.recycler) protected RecyclerView mRecycler;
    @BindView(R.id.swipe_layout) protected SwipyRefreshLayout mSwipeLayout;

    private ChatAdapter adapter;
    /**
     * Taken from the last response that carried a banner; onBannerClick opens its link.
     */
    private Banner banner;
    private PagedUserRequest chatsRequest;

    private void loadChats() {

        // When offline, a toast replaces the request and the listener is never called.
        if (application.isNetworkAvailable()) {
            application.getDataHolder().getChats(chatsRequest, new ChatListListener(), new Handler(Looper.getMainLooper()));
        } else {
            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
        }

    }

    private void setupViews() {

        setupToolbar();

        mRecycler.setHasFixedSize(true);
        adapter = new ChatAdapter();
        mRecycler.setAdapter(adapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Swiping stays disabled until the first non-empty page is appended.
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setOnRefreshListener(direction -> onRefresh(direction));

        mImageBanner.setOnClickListener(view -> onBannerClick(view));

    }

    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Page numbers only move forward: a swipe on page 3 asks for page 4, and the swipe
        // direction is ignored.
        int currentPage = chatsRequest.getPageNum();
        chatsRequest.setPageNum(currentPage + 1);
        loadChats();
    }

    private void onBannerClick(View view) {
        // The banner only becomes VISIBLE after a non-null banner is stored, so taps before that,
        // or after a response without one, do nothing.
        if (mImageBanner.getVisibility() != View.VISIBLE) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.linkUrl));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        ButterKnife.bind(this);

        redirectToSplashIfLoggedOut();

        Puree.send(new ScreenEvent("Chat"));

        // A new request for each screen, carrying the stored user id; onRefresh changes its page
        // number in place.
        chatsRequest = new PagedUserRequest();
        chatsRequest.setUserId(application.getAppStore().getUserId());

        loading = true;

        setupViews();
        loadChats();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Listener callbacks after this find these fields null and check for it.
        banner = null;
        adapter = null;
        chatsRequest = null;
        mRecycler = null;
        mSwipeLayout = null;

    }

    private class ChatListListener implements ApiCallback {

        @Override
        public void onFailure(ApiResponse response) {
            Puree.send(new LogEvent("Get Chats Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ApiResponse response) {

            ChatsResponse chatsResponse = (ChatsResponse)response;

            // The banner is updated from every successful page. A response without a banner hides
            // the image, and a banner with an empty image name is shown without loading a picture.
            if (mImageBanner != null) {
                if (chatsResponse.banner != null) {
                    banner = chatsResponse.banner;
                    if (! StringUtils.isEmpty(banner.imageName)) {
                        Picasso.get().load("https://app.example/images/" + banner.imageName).into(mImageBanner);
                    }
                    mImageBanner.setVisibility(View.VISIBLE);
                } else {
                    mImageBanner.setVisibility(View.GONE);
                }
            }

            // A page that arrives after onDestroy has no list to go into.
            if (adapter == null || mSwipeLayout == null) {
                return;
            }
            // A page with no chats ends paging by disabling the swipe; any other page is added
            // after the chats already shown.
            if (chatsResponse.chats.size() == 0) {
                mSwipeLayout.setEnabled(false);
            } else {
                adapter.addItems(chatsResponse.chats);
                mSwipeLayout.setEnabled(true);
            }

        }

        /**
         * Stops the spinner if the layout still exists after onDestroy.
         */
        @Override public void onComplete() {
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
        }

    }

}
