/*
 * Shows the user's block list one page at a time, with an optional banner, and lets a single user
 * be blocked from it. onCreate binds the views, builds a PageRequest for the stored user id, wires
 * the recycler, swipe layout and banner, then loads the first page. Each swipe raises the page
 * number and loads again. BlocksListener appends the rows, shows or hides the banner, and turns
 * swiping off once a page comes back empty. blockUser sets the in-flight flag, pendingPosition and
 * sendBlockRequest before sending, and SendBlockListener.onComplete clears all three; onDestroy
 * nulls the fields that both listeners check before use.
 */
package club.soltatia.match.activities;

import responses.ApiResponse;
import responses.Banner;
import responses.BlocksResponse;
import responses.SendBlockResponse;

import club.soltatia.match.pojos.requests.PageRequest;
import club.soltatia.match.pojos.requests.TargetUserRequest;

import logs.EventLog;
import logs.InfoLog;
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
import club.soltatia.match.adapters.BlockAdapter;

import com.cookpad.puree.Puree;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.squareup.picasso.Picasso;

/**
 * ブロックアクティビティ
 *
 */
public class BlockActivity extends AbstractActivity {

	@BindView(R.id.banner) protected ImageView mImageBanner;
	@BindView(R.id.recycler) protected RecyclerView mRecycler;
	@BindView(R.id.swipe_layout) protected SwipyRefreshLayout mSwipeLayout;

	private BlockAdapter adapter;
	private Banner banner;
	private PageRequest blocksRequest;
	/**
	 * The adapter row to remove once the block in flight succeeds; SendBlockListener.onComplete
	 * resets it to 0.
	 */
	private int pendingPosition = 0;
	/**
	 * The request of the block in flight, read again by the success log and nulled in
	 * SendBlockListener.onComplete.
	 */
	private TargetUserRequest sendBlockRequest;

	/**
	 * ブロック一覧を取得
	 */
	private void loadBlocks() {

		// When offline, only a long toast is shown: no request is made and the listener is never
		// called.
		if (application.isNetworkAvailable()) {
			application.getDataHolder().getBlocks(blocksRequest, new BlocksListener(), new Handler(Looper.getMainLooper()));
		} else {
			Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Viewを初期化する
	 */
	private void setupViews() {

		setupToolbar();

		mRecycler.setHasFixedSize(true);
		adapter = new BlockAdapter();
		mRecycler.setAdapter(adapter);
		mRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

		// Swiping stays off until BlocksListener receives a non-empty page, and an empty page
		// switches it off again.
		mSwipeLayout.setEnabled(false);
		mSwipeLayout.setOnRefreshListener(direction -> onRefresh(direction));

		mImageBanner.setOnClickListener(view -> onBannerClick(view));
	}

	/**
	 * 一覧のリフレッシュ時の処理
	 *
	 * @param direction リフレッシュする方向
	 */
	private void onRefresh(SwipyRefreshLayoutDirection direction) {

		// Every swipe, in any direction, asks for the next page; for example page 1 becomes 2
		// before loadBlocks runs. The direction argument is not read.
		blocksRequest.setPageNum(blocksRequest.getPageNum() + 1);

		loadBlocks();
	}

	/**
	 * バナータップ時の処理
	 *
	 * @param view タップしたバナー
	 */
	private void onBannerClick(View view) {
		// BlocksListener makes the banner VISIBLE only after storing a non-null banner, so taps
		// while it is hidden or gone do nothing.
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

		// Binding has to come before setupViews, which dereferences every bound view.
		ButterKnife.bind(this);

		redirectToSplashIfLoggedOut();

		// イベントの送信
		Puree.send(new ScreenEvent("Block"));

		// A new request for each screen, tied to the stored user id; onRefresh later changes its
		// page number in place.
		blocksRequest = new PageRequest();
		blocksRequest.setUserId(application.getAppStore().getUserId());

		loading = true;

		setupViews();
		loadBlocks();
	}

	/**
	 * Returns the live request, not a copy, so callers read and change the same page number this
	 * activity uses.
	 */
	public PageRequest getBlocksRequest() {
		return blocksRequest;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Callbacks that arrive after this see null fields and check them before use.
		banner = null;
		adapter = null;
		blocksRequest = null;
		mRecycler = null;
		mSwipeLayout = null;
	}

	/**
	 * Returns without sending while a previous send is in progress (the in-flight flag marks
	 * it), when offline, or when generateFileName gives an empty value.
	 */
	public void blockUser(int targetId, int position) {

		// 処理中は何もしない
		if (isRequestInFlight()) {
			return;
		}

		// ネットワーク接続の確認
		if (!application.isNetworkAvailable()) {
			Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
			return;
		}

		// リクエストに付与する値を取得
		String hash = generateFileName();
		if (hash.equals("")) {
			return;
		}

		// 以降はネットワーク接続を前提とした処理

		// 処理を開始
		setRequestInFlight(true);

		// リクエスト用のデータを準備
		pendingPosition = position;
		// The request is built only after every early return above, so a rejected call leaves the
		// state of the block already in flight untouched.
		sendBlockRequest = new TargetUserRequest();
		sendBlockRequest.setUserId(application.getAppStore().getUserId());
		sendBlockRequest.setTargetId(targetId);
		sendBlockRequest.setHash(hash);

		// イベント送信
		JsonObject extra = new JsonObject();
		extra.addProperty("TargetId", sendBlockRequest.getTargetId());
		Puree.send(new EventLog("Send Block", extra));

		// ブロックを送信
		application.getDataHolder().requestBlock(sendBlockRequest, new SendBlockListener(), new Handler(Looper.getMainLooper()));
	}

	private class BlocksListener implements ApiCallback {

		@Override
		public void onFailure(ApiResponse response) {
			Puree.send(new LogEvent("Get Blocks Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
		}

		@Override
		public void onStart() {
			// なにもしない
		}

		@Override
		public void onSuccess(ApiResponse response) {

			// The cast relies on getBlocks passing a BlocksResponse to this listener.
			BlocksResponse blocksResponse = (BlocksResponse)response;

			// Banner handling needs only the bound view and runs before the adapter check. A
			// response without a banner hides the image, and onBannerClick then ignores taps.
			if (mImageBanner != null) {
				if (blocksResponse.banner != null) {
					banner = blocksResponse.banner;
					if (! StringUtils.isEmpty(banner.imageName)) {
						// The image name is appended to a fixed base URL. With an empty name
						// nothing is loaded, but the banner is still shown.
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
			// An empty page ends paging by disabling the swipe. A non-empty page is added after
			// the rows already shown and keeps swiping enabled.
			if (blocksResponse.blocks.size() == 0) {
				mSwipeLayout.setEnabled(false);
			} else {
				adapter.addItems(blocksResponse.blocks);
				mSwipeLayout.setEnabled(true);
			}

		}

		/**
		 * Stops the swipe spinner unless onDestroy has already cleared the layout.
		 */
		@Override public void onComplete() {
			if (mSwipeLayout != null) {
				mSwipeLayout.setRefreshing(false);
			}
		}

	}

	private class SendBlockListener implements ApiCallback {

		@Override
		public void onFailure(ApiResponse response) {
			Puree.send(new LogEvent("Send Block Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
		}

		@Override
		public void onStart() {
			// なにもしない
		}

		@Override
		public void onSuccess(ApiResponse response) {
			SendBlockResponse sendBlockResponse = (SendBlockResponse)response;
			// Only a positive status code counts as success; otherwise the row stays and nothing
			// is logged here.
			if (sendBlockResponse.statusCode > 0) {
				// After onDestroy there is no row left to remove.
				if (adapter != null) {
					// pendingPosition still belongs to this send, because the in-flight flag makes
					// blockUser refuse any second send until onComplete runs.
					adapter.removeItem(pendingPosition);
				}
				Puree.send(new InfoLog(String.format("Send Block Success [ Target ID - %s : State - %s ]", sendBlockRequest.getTargetId(), sendBlockResponse.state)));
			}
		}

		/**
		 * Resets the shared send state and clears the in-flight flag so that blockUser accepts the
		 * next call; until this runs, every later blockUser call returns at once.
		 */
		@Override public void onComplete() {
			pendingPosition = 0;
			sendBlockRequest = null;
			setRequestInFlight(false);
		}

	}

}
