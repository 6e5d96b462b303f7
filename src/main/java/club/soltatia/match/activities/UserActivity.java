/*
 * Loads another user's profile through the application's data holder, fills the bound views when
 * the reply comes back, and turns button taps into image, mail, message, banner, like and block
 * actions. onCreate builds the profile request from the caller's stored user id and the target id
 * in the intent, wires the listeners, then starts the load. The loaded response kept in user gates
 * every tap handler except the banner one. Like and block each build a request, keep it in a field
 * until their callback's onComplete clears it, and redraw their button from the state the server
 * returns.
 */
package club.soltatia.match.activities;

import responses.LikeResponse;
import responses.SendBlockResponse;
import responses.ApiResponse;
import responses.UserInfoResponse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.pojos.requests.TargetUserRequest;
import club.soltatia.match.pojos.requests.FavoriteRequest;
import club.soltatia.match.pojos.requests.ProfileViewRequest;

import com.cookpad.puree.Puree;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import dialogs.BlockDialogFragment;

import logs.ScreenEvent;
import logs.EventLog;
import logs.LogEvent;
import logs.InfoLog;

import utils.StringUtils;
import callbacks.ApiCallback;

/**
 * Screen showing another user's profile, with like, block, report, message and banner actions. The
 * user id arrives in the "userId" extra. Like and block share the in-flight flag as a
 * one-request-at-a-time guard.
 */
public class UserActivity extends AbstractActivity
{
    /**
     * Pending block request. sendBlock sets it, BlockCallback reads its target id for the success
     * log, and onComplete sets it back to null.
     */
    private TargetUserRequest blockRequest;
    /**
     * Pending like request, with the same life cycle as blockRequest but driven by sendLike and
     * LikeCallback.
     */
    private FavoriteRequest likeRequest;
    /**
     * Built once in onCreate from the caller's id and the intent's target id; loadUser sends it.
     */
    private ProfileViewRequest userRequest;
    /**
     * Set only by a successful profile load; until then the tap handlers that need the profile do
     * nothing.
     */
    private UserInfoResponse user;

    /**
     * Public fields that ButterKnife.bind fills in during onCreate; the generated binding assigns
     * them directly.
     */
    @BindView(R.id.image_thumb)
    public ImageView mImageThumb;
    @BindView(R.id.text_nickname)
    public TextView mTextNickname;
    @BindView(R.id.text_gender)
    public TextView mTextGender;
    @BindView(R.id.text_birthday)
    public TextView mTextBirthday;
    @BindView(R.id.text_blood_type)
    public TextView mTextBloodType;
    @BindView(R.id.text_work)
    public TextView mTextWork;
    @BindView(R.id.text_place_name)
    public TextView mTextPlaceName;
    @BindView(R.id.btn_report)
    public Button mBtnReport;
    @BindView(R.id.btn_block)
    public Button mBtnBlock;
    @BindView(R.id.text_message)
    public TextView mTextMessage;
    @BindView(R.id.btn_like)
    public Button mBtnLike;
    @BindView(R.id.btn_message)
    public Button mBtnMessage;
    /**
     * Protected, unlike the other bound views; UserInfoCallback shows or hides it, and that
     * visibility decides whether a tap opens the banner link.
     */
    @BindView(R.id.banner)
    protected ImageView mImageBanner;

    /**
     * Draws the loaded profile. A failure is only logged, and onError and onComplete do nothing.
     */
    private class UserInfoCallback implements ApiCallback
    {
        public UserInfoCallback()
        {

        }

        @Override
        public void onFailure(ApiResponse response)
        {
            Puree.send(new LogEvent("Access User Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onError()
        {
        }

        @Override
        public void onSuccess(ApiResponse response)
        {
            // Kept for the tap handlers and for sendLike and sendBlock, which take the target id
            // from user.profile.
            user = (UserInfoResponse) response;

            // onDestroy sets these views to null, so a reply that arrives after destruction goes
            // to the else branch and is only logged.
            if (mTextNickname != null && mTextGender != null && mTextBirthday != null && mTextBloodType != null && mTextWork != null && mTextPlaceName != null && mBtnLike != null && mTextMessage != null)
            {
                if (!StringUtils.isEmpty(user.profile.thumbPath))
                {
                    if (mImageThumb != null)
                    {
                        // The thumbnail is resized and center-cropped to 120 by 120 pixels, and
                        // its path is appended to a fixed image host.
                        Picasso.get().load("https://app.example/images/" + user.profile.thumbPath).resize(120, 120).centerCrop().into(mImageThumb);
                    }
                }

                mTextNickname.setText(user.profile.nickname);
                // Each label comes from a format string resource with the profile value as its
                // argument; the birthday label takes both birthday and age.
                mTextGender.setText(getString(R.string.user_label_gender, user.profile.gender));
                mTextBirthday.setText(getString(R.string.user_label_birthday, user.profile.birthday, user.profile.age));
                mTextBloodType.setText(getString(R.string.user_label_blood_type, user.profile.bloodType));
                mTextWork.setText(getString(R.string.user_label_work, user.profile.work));
                mTextPlaceName.setText(getString(R.string.user_label_place_name, user.profile.placeName));
                mTextMessage.setText(user.profile.message);

                // The initial like state comes from the profile; LikeCallback later redraws the
                // button with the same text and selected pairs.
                if (user.profile.isLiked())
                {
                    mBtnLike.setText(R.string.user_btn_liked);
                    mBtnLike.setSelected(true);
                }

                else
                {
                    mBtnLike.setText(R.string.user_btn_like);
                    mBtnLike.setSelected(false);
                }

                // The initial block state comes from the profile, drawn the same way BlockCallback
                // does after a block request.
                if (user.profile.isBlocked())
                {
                    mBtnBlock.setText(R.string.user_label_blocked);
                    mBtnBlock.setSelected(true);
                }

                else
                {
                    mBtnBlock.setText(R.string.user_label_block);
                    mBtnBlock.setSelected(false);
                }

                if (mImageBanner != null)
                {
                    // A banner object with an empty imageName still shows the view, just without
                    // loading an image.
                    if (user.profile.banner != null)
                    {
                        if (!StringUtils.isEmpty(user.profile.banner.imageName))
                        {
                            Picasso.get().load("https://app.example/images/" + user.profile.banner.imageName)
                                    .into(mImageBanner);
                        }

                        mImageBanner.setVisibility(View.VISIBLE);
                    }

                    else
                    {
                        mImageBanner.setVisibility(View.GONE);
                    }
                }
            }

            else
            {
                Puree.send(new LogEvent("Access User Failure", "Display View is Null"));
            }
        }

        @Override
        public void onComplete()
        {

        }
    }

    /**
     * Applies the block state the server returns to the button. A state of 1 shows blocked, any
     * other state shows unblocked, and a statusCode of 0 or below leaves the button unchanged.
     */
    private class BlockCallback implements ApiCallback
    {
        public BlockCallback()
        {

        }

        @Override
        public void onFailure(ApiResponse response)
        {
            Puree.send(new LogEvent("Send Block Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onError()
        {

        }

        @Override
        public void onSuccess(ApiResponse apiResponse)
        {
            SendBlockResponse response = (SendBlockResponse) apiResponse;

            if (mBtnBlock == null)
            {
                Puree.send(new LogEvent("Send Block Failure", "Display View is Null"));
            }

            else if (response.statusCode > 0)
            {
                if (response.state == 1)
                {
                    mBtnBlock.setText(R.string.user_label_blocked);
                    mBtnBlock.setSelected(true);
                }

                else
                {
                    mBtnBlock.setText(R.string.user_label_block);
                    mBtnBlock.setSelected(false);
                }

                Puree.send(new InfoLog(String.format("Send Block Success [ Target ID - %s : State - %s ]", blockRequest.getTargetId(), response.state)));
            }
        }

        @Override
        public void onComplete()
        {
            // The reset happens here rather than in onSuccess, so the in-flight guard shared with
            // like is also released on failure paths that reach onComplete.
            blockRequest = null;
            setRequestInFlight(false);
        }
    }

    /**
     * Does for the like button what BlockCallback does for the block button: state 1 shows liked,
     * other states show like, and a non-positive statusCode changes nothing.
     */
    private class LikeCallback implements ApiCallback
    {
        public LikeCallback()
        {

        }

        @Override
        public void onFailure(ApiResponse response)
        {
            Puree.send(new LogEvent("Send Like Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onError()
        {

        }

        @Override
        public void onSuccess(ApiResponse apiResponse)
        {
            LikeResponse response = (LikeResponse) apiResponse;

            if (mBtnLike == null)
            {
                Puree.send(new LogEvent("Send Like Failure", "Display View is Null"));
            }

            else if (response.statusCode > 0)
            {
                if (response.state == 1)
                {
                    mBtnLike.setText(R.string.user_btn_liked);
                    mBtnLike.setSelected(true);
                }

                else
                {
                    mBtnLike.setText(R.string.user_btn_like);
                    mBtnLike.setSelected(false);
                }

                Puree.send(new InfoLog(String.format("Send Like Success [ Target ID - %s : State - %s ]", likeRequest.getTargetId(), response.state)));
            }
        }

        @Override
        public void onComplete()
        {
            // Releases the shared guard, so a pending like also holds back a block until this
            // point.
            likeRequest = null;
            setRequestInFlight(false);
        }
    }

    /**
     * Sends the profile request with a Handler on the main looper for the callback. When the
     * network is unavailable it only shows a toast and does not retry.
     */
    private void loadUser()
    {
        if (application.isNetworkAvailable())
        {
            application.getDataHolder().requestUser(userRequest, new UserInfoCallback(), new Handler(Looper.getMainLooper()));
        }

        else
        {
            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run after ButterKnife.bind because it calls methods on the bound views directly. The
     * message button is drawn selected from the start.
     */
    private void setupListeners()
    {
        setupToolbar();

        mImageThumb.setOnClickListener(UserActivity.this::openThumbnail);
        mBtnReport.setOnClickListener(UserActivity.this::sendMail);
        mBtnBlock.setOnClickListener(UserActivity.this::showBlockDialog);
        mBtnLike.setOnClickListener(UserActivity.this::onLikeClick);
        mBtnMessage.setOnClickListener(UserActivity.this::openMessage);
        mBtnMessage.setSelected(true);
        mImageBanner.setOnClickListener(UserActivity.this::openBanner);
    }

    /**
     * Opens the full-size imagePath in ImageActivity, not the thumbPath used for the small view.
     */
    private void openThumbnail(View view)
    {
        if (user != null)
        {
            Intent intent = new Intent(getApplicationContext(), ImageActivity.class);

            intent.putExtra("image_path", "https://app.example/images/" + user.profile.imagePath);
            startActivity(intent);
        }
    }

    /**
     * Prefills a report mail with the target's id and nickname and the caller's own id. With
     * ACTION_SENDTO and a mailto: URI only mail apps can take it, and if none can, the
     * resolveActivity check makes the tap do nothing.
     */
    private void sendMail(View view)
    {
        if (user != null)
        {
            Intent intent = new Intent(Intent.ACTION_SENDTO);

            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.company_mail)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.user_mail_title));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.user_mail_body, user.profile.id, user.profile.nickname, application.getAppStore().getUserId()));

            if (intent.resolveActivity(getPackageManager()) != null)
            {
                startActivity(intent);
            }
        }
    }

    /**
     * Only shows the dialog; the block request itself is sent from onBlockConfirmed.
     */
    private void showBlockDialog(View view)
    {
        if (user != null)
        {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(new BlockDialogFragment(), null);
            transaction.commit();
        }
    }

    private void onLikeClick(View view)
    {
        if (user != null)
        {
            sendLike();
        }
    }

    /**
     * Passes the target id and chatType 1 to MessageActivity.
     */
    private void openMessage(View view)
    {
        if (user != null)
        {
            Intent intent = new Intent(getApplicationContext(), MessageActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("targetId", user.profile.id);
            intent.putExtra("chatType", 1);
            startActivity(intent);
        }
    }

    /**
     * Relies on UserInfoCallback making the banner visible when the profile has a banner object,
     * and linkUrl is read in that case.
     */
    private void openBanner(View view)
    {
        if (mImageBanner.getVisibility() == View.VISIBLE)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(user.profile.banner.linkUrl)));
        }
    }

    /**
     * Called from onBlockConfirmed. The shared in-flight flag drops calls while any like or block
     * is pending. The flag is set only after a non-empty hash is obtained, so an empty hash sends
     * nothing and leaves nothing pending.
     */
    private void sendBlock()
    {
        if (!isRequestInFlight())
        {
            if (!application.isNetworkAvailable())
            {
                Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
            }

            else
            {
                final String hash = generateFileName();

                if (!hash.equals(""))
                {
                    // Set before the request is built and sent, so the guard holds until the
                    // callback's onComplete resets it.
                    setRequestInFlight(true);

                    blockRequest = new TargetUserRequest();
                    blockRequest.setUserId(application.getAppStore().getUserId());
                    blockRequest.setTargetId(user.profile.id);
                    blockRequest.setHash(hash);

                    JsonObject eventValue = new JsonObject();

                    // The event log records only the target id, not the caller's id or the hash.
                    eventValue.addProperty("TargetId", blockRequest.getTargetId());
                    Puree.send(new EventLog("Send Block", eventValue));
                    application.getDataHolder().requestBlock(blockRequest, new BlockCallback(), new Handler(Looper.getMainLooper()));
                }
            }
        }
    }

    /**
     * Follows sendBlock step for step but builds a FavoriteRequest and calls requestLike. It reads
     * user.profile, which is why onLikeClick checks user first.
     */
    private void sendLike()
    {
        if (!isRequestInFlight())
        {
            if (!application.isNetworkAvailable())
            {
                Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
            }

            else
            {
                final String hash = generateFileName();

                if (!hash.equals(""))
                {
                    setRequestInFlight(true);

                    likeRequest = new FavoriteRequest();
                    likeRequest.setUserId(application.getAppStore().getUserId());
                    likeRequest.setTargetId(user.profile.id);
                    likeRequest.setHash(hash);

                    JsonObject eventValue = new JsonObject();

                    eventValue.addProperty("TargetId", likeRequest.getTargetId());
                    Puree.send(new EventLog("Send Like", eventValue));
                    application.getDataHolder().requestLike(likeRequest, new LikeCallback(), new Handler(Looper.getMainLooper()));
                }
            }
        }
    }

    /**
     * The layout must be bound before setupListeners runs, because setupListeners dereferences the
     * bound views.
     */
    @Override
    @SuppressLint("DefaultLocale")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ButterKnife.bind(this);

        redirectToSplashIfLoggedOut();

        final Intent intent = getIntent();

        userRequest = new ProfileViewRequest();
        userRequest.setUserId(application.getAppStore().getUserId());
        // A missing userId extra gives a target id of 0, which is still logged and requested.
        userRequest.setTargetId(intent.getIntExtra("userId", 0));
        Puree.send(new ScreenEvent(String.format("User [ TargetId - %d ]", userRequest.getTargetId())));

        loading = true;

        setupListeners();
        loadUser();
    }

    /**
     * Sets the profile, the request and every bound view to null, so callbacks that arrive later
     * take their null-view branches.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        user = null;
        userRequest = null;
        mImageThumb = null;
        mTextNickname = null;
        mTextGender = null;
        mTextBirthday = null;
        mTextBloodType = null;
        mTextWork = null;
        mTextPlaceName = null;
        mBtnReport = null;
        mBtnBlock = null;
        mTextMessage = null;
        mBtnLike = null;
        mBtnMessage = null;
        mImageBanner = null;
    }

    /**
     * Called back by the block dialog; it sends the block request without reading confirmed.
     */
    @Override
    public void onBlockConfirmed(boolean confirmed)
    {
        sendBlock();
    }
}
