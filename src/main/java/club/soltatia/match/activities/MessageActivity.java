/*
 * Drives a one-to-one chat screen. onCreate builds a ChatRequest from the intent, and the first
 * page's response supplies the partner and chat that every later send needs. Pull-to-refresh walks
 * back through older pages by bumping the page number, and rolls the bump back when no page
 * arrives. Text comes from the edit field, and images come from a chooser whose result is handled
 * in onPostResume. Both go through sendMessage's level and premium checks before submitSendMessage
 * calls the data holder, and opening a received message follows the same check-then-request
 * pattern. Three inner callbacks apply the results and reset the shared state.
 */
package club.soltatia.match.activities;

import responses.ApiResponse;
import models.ChatPartner;
import models.ChatRoom;
import models.Message2;
import responses.MessagesResponse;
import responses.OpenMessageResponse;
import responses.SendMessageResponse;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.adapters.MessageAdapter;
import club.soltatia.match.pojos.requests.ChatRequest;
import club.soltatia.match.pojos.requests.MessageActionRequest;
import club.soltatia.match.pojos.requests.MessageSendRequest;

import com.cookpad.puree.Puree;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.squareup.picasso.Picasso;

import transforms.CircleTransform;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import utils.StringUtils;
import logs.EventLog;
import logs.LogEvent;
import logs.ScreenEvent;
import dialogs.LevelLockDialog;
import dialogs.PremiumDialog;
import callbacks.ApiCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Chat screen for one conversation: loads pages of messages, sends text and image messages, and
 * opens received messages. The in-flight flag (isRequestInFlight/setRequestInFlight) is the single
 * in-flight guard here. Each action returns early while it is set, and completion and cancel paths
 * clear it. pendingAction records which action waits behind a dialog: 0 none, 1 open, 2 send.
 */
public class MessageActivity extends AbstractActivity {
    /**
     * Created in setupViews and nulled in onDestroy. The send and open callbacks test it for null
     * to tell that the screen is gone.
     */
    private MessageAdapter messageAdapter;
    /**
     * Paging state for message fetches. The user, target and chat ids come from onCreate, and the
     * first response replaces the chat id and clears the first flag.
     */
    private ChatRequest chatRequest;
    /**
     * Built by onSendClick or onImagePicked and kept while a dialog is shown. It is cleared by
     * SendMessageCallback.onComplete, openPurchases, onPremiumChanged, or the no-network path.
     */
    private MessageSendRequest sendMessageRequest;
    private MessageActionRequest openMessageRequest;
    /**
     * Assigned together with targetUser in onMessagesLoaded, so a non-null targetUser means chat
     * is set too.
     */
    private ChatRoom chat;
    /**
     * The first partner of the first page, and null until that page arrives. sendMessage releases
     * the guard and gives up while it is null.
     */
    private ChatPartner targetUser;
    /**
     * Set by openMessageItem together with selectedPosition, so OpenMessageCallback can update
     * that row of the adapter.
     */
    private Message2 selectedMessage;
    /**
     * While false, the extension button behaves like the picture button and shows the image icon
     * instead of toggling the extension group.
     */
    private boolean isExtensionMenuMode = false;
    /**
     * MediaStore entry created before the camera opens, so the camera can write into it.
     * onImagePicked deletes it when it goes unused.
     */
    private Uri imageUri;
    private String picturePath = null;
    private int selectedPosition = 0;
    private int pendingAction = 0;

    /**
     * These fields are filled by MessageActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate, and nulled in onDestroy, which is why later code checks them for null.
     */
    @BindView(R.id.btn_extension)
    protected ImageButton mBtnExtension;

    @BindView(R.id.edit_text_message)
    protected EditText mEditTextMessage;

    @BindView(R.id.btn_send)
    protected ImageButton mBtnSend;

    @BindView(R.id.group_extension)
    public Group mGroupExtensionAction;

    @BindView(R.id.btn_picture)
    protected ImageButton mBtnPicture;

    @BindView(R.id.btn_location)
    protected ImageButton mBtnLocation;

    @BindView(R.id.constraintLayout)
    protected ConstraintLayout mConstraintLayout;

    @BindView(R.id.recycler)
    protected RecyclerView mRecycler;

    @BindView(R.id.swipe_layout)
    protected SwipyRefreshLayout mSwipeLayout;

    /**
     * Each view is null-checked because onDestroy may already have cleared the fields.
     */
    private void disableInputs() {
        if (mBtnExtension != null) mBtnExtension.setEnabled(false);
        if (mEditTextMessage != null) mEditTextMessage.setEnabled(false);
        if (mBtnSend != null) mBtnSend.setEnabled(false);
        if (mBtnPicture != null) mBtnPicture.setEnabled(false);
        if (mBtnLocation != null) mBtnLocation.setEnabled(false);
    }

    private void enableInputs() {
        if (mBtnExtension != null) mBtnExtension.setEnabled(true);
        if (mEditTextMessage != null) mEditTextMessage.setEnabled(true);
        if (mBtnSend != null) mBtnSend.setEnabled(true);
        if (mBtnPicture != null) mBtnPicture.setEnabled(true);
        if (mBtnLocation != null) mBtnLocation.setEnabled(true);
    }

    /**
     * Without a network, the page bump made by onRefresh is taken back and the spinner stops.
     * Otherwise MessagesCallback handles the response, together with a main-looper Handler.
     */
    private void fetchMessages() {
        if (!application.isNetworkAvailable()) {
            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
            undoPageAdvance();
            mSwipeLayout.setRefreshing(false);
            return;
        }

        application.getDataHolder().getMessages(chatRequest, new MessagesCallback(), new Handler(Looper.getMainLooper()));
    }

    /**
     * Maps a message type to the code passed to isLevelUnlocked in sendMessage: 1 gives 2, 2 gives
     * 4, 3 gives 10, and any other type gives 0.
     */
    private int getSendPermissionCode(int messageType) {
        int resource = 0;
        switch (messageType) {
            case 1:
                resource = 2;
                break;
            case 2:
                resource = 4;
                break;
            case 3:
                resource = 10;
                break;
        }

        return resource;
    }

    private void setupViews() {
        // Setup toolbar
        this.setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_home);
        mToolbar.setNavigationOnClickListener(this::goHome);

        // Setup recycler view
        mRecycler.setHasFixedSize(true);

        // Setup recycler adapter
        messageAdapter = new MessageAdapter();

        // Bind recycler view and adapter
        mRecycler.setAdapter(messageAdapter);

        // Setup layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        // With reverse layout, position 0 sits at the bottom, so a message prepended at 0 and
        // scrolled to appears as the newest line.
        layoutManager.setReverseLayout(true);

        // Bind layout manager to recycler view
        mRecycler.setLayoutManager(layoutManager);

        // Setup swipe layout
        mSwipeLayout.setEnabled(false);
        // The swipe starts disabled, and MessagesCallback enables it only after a page with
        // messages, so no pull can happen before the first page.
        mSwipeLayout.setOnRefreshListener(this::onRefresh);

        // Setup button extension
        mBtnExtension.setImageResource(isExtensionMenuMode ? R.drawable.ic_plus : R.drawable.ic_image);
        mBtnExtension.setOnClickListener(this::onExtensionClick);

        // Setup button send
        mBtnSend.setOnClickListener(this::onSendClick);

        // Setup button picture
        mBtnPicture.setOnClickListener(this::onPictureClick);

        // Setup button location
        mBtnLocation.setOnClickListener(this::onLocationClick);
    }

    /**
     * Clears the app's request state, then starts home with a cleared task and finishes every
     * activity of this affinity, leaving only the home screen.
     */
    private void goHome(View view) {
        application.resetRequestState();

        // Intent to home screen
        Intent intent = new Intent(this.getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // Finish all activities
        finishAffinity();
    }

    /**
     * Each pull asks for the next page, e.g. pageNum 1 becomes 2. Skipped while a send or open
     * holds the guard flag. A pull that gets no page takes its advance back with undoPageAdvance.
     */
    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        if(isRequestInFlight()) return;

        chatRequest.setPageNum(chatRequest.getPageNum() + 1);
        fetchMessages();
    }

    /**
     * Pulls come only after the first page, so a request without the first flag is a pull's.
     */
    private void undoPageAdvance() {
        if (chatRequest != null && !chatRequest.isFirstFlag()) {
            chatRequest.setPageNum(chatRequest.getPageNum() - 1);
        }
    }

    /**
     * In non-menu mode it asks for storage (code 2), then the camera (code 4). If either prompt is
     * shown, onPermissionGranted or onPermissionDenied continues the flow.
     */
    private void onExtensionClick(View view) {
        if (!isExtensionMenuMode) {
            if (!checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 2)) return;
            if (!checkAndRequestPermission(Manifest.permission.CAMERA, 4)) return;
            pickImage();
            return;
        }

        // In menu mode the button only shows or hides the picture and location group.
        if (mGroupExtensionAction.getVisibility() == View.VISIBLE) {
            mGroupExtensionAction.setVisibility(View.GONE);
        } else {
            mGroupExtensionAction.setVisibility(View.VISIBLE);
        }
    }

    private void onSendClick(View view) {
        String messageText = mEditTextMessage.getText().toString().trim();
        // Text that is empty after trimming, such as only spaces, is dropped before the guard is
        // touched.
        if (messageText.isEmpty()) return;
        if (isRequestInFlight()) return;
        // sendMessage returns at once unless the guard is set, so it must be raised here first.
        setRequestInFlight(true);

        // Hide keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus moves to the layout so the text field lets go of it.
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(mConstraintLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mConstraintLayout.requestFocus();

        // Setup send message request
        sendMessageRequest = new MessageSendRequest();
        sendMessageRequest.setMessage(messageText);
        // Type 1 is text. It is the only type that skips the premium dialog in sendMessage.
        sendMessageRequest.setMessageType(1);

        sendMessage();
    }

    private void onPictureClick(View view) {
        if (!checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 2)) return;
        if (!checkAndRequestPermission(Manifest.permission.CAMERA, 4)) return;

        pickImage();
    }

    /**
     * The guard is checked first, so no permission prompt appears during a request. A grant of
     * code 5 continues to code 6 in onPermissionGranted.
     */
    private void onLocationClick(View view) {
        if (isRequestInFlight()) return;
        if (!checkAndRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 5)) return;
        if (!checkAndRequestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 6)) return;
    }

    private void onTargetClick(View view) {
        // Ignored before the first page has set the partner, or when the partner id is not
        // positive.
        if (targetUser == null || targetUser.id <= 0) return;

        Intent intent = new Intent(this.getApplicationContext(), UserActivity.class);
        intent.putExtra("userId", targetUser.id);
        startActivity(intent);
    }

    /**
     * The gallery chooser accepts JPEG, PNG and GIF. The camera is added as an extra entry only
     * when requestPermission, called with false, reports the camera permission.
     */
    private void pickImage() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/jpeg", "image/png", "image/gif"});
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Pick Image");

        if (requestPermission(Manifest.permission.CAMERA, 4, false)) {
            String filename = System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The entry is created before capture, so the camera can write its photo to this URI
            // through EXTRA_OUTPUT.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent cameraIntent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
        }

        // Request code 100 is what onPostResume matches before it calls onImagePicked.
        startActivityForResult(chooserIntent, 100);
    }

    /**
     * On cancel the pre-created camera entry is deleted so no empty image is left behind. A null
     * data intent, or one without a URI, means the camera returned and the photo sits at imageUri;
     * otherwise the chosen content URI is used and the unused camera entry is deleted. imageUri is
     * cleared either way so a later cancel cannot delete a picked photo.
     */
    private void onImagePicked(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            if (imageUri != null) {
                // Clean up image
                getContentResolver().delete(imageUri, null, null);
                imageUri = null;
            }

            return;
        }

        Uri uri = data == null || data.getData() == null ? imageUri : data.getData();
        if (imageUri != null && !imageUri.equals(uri)) getContentResolver().delete(imageUri, null, null);
        imageUri = null;

        picturePath = getPathFromUri(application, uri);
        // An unresolved path ends here with no request built and the guard untouched.
        if (picturePath == null) return;

        File pictureFile = new File(picturePath);
        try (FileInputStream fileInputStream = new FileInputStream(pictureFile)) {
            // Read file
            // The whole file is held in memory and sent as Base64, about a third larger, e.g. 3 MB
            // of image becomes about 4 MB of text.
            byte[] bytes = new byte[(int)pictureFile.length()];
            fileInputStream.read(bytes);

            // Setup send message request
            sendMessageRequest = new MessageSendRequest();
            sendMessageRequest.setMessage(Base64.encodeToString(bytes, Base64.DEFAULT));
            // The file name travels as the extra message next to the Base64 body.
            sendMessageRequest.setExtraMessage(pictureFile.getName());
            sendMessageRequest.setMessageType(2);

            // The guard is set only after the file has been read. A read that throws lands in the
            // empty catch and leaves nothing parked.
            setRequestInFlight(true);
            sendMessage();
        } catch (IOException ignored) {}
    }

    /**
     * Returns early while the guard is set, without a network, or without a selected message or
     * hash. None of these early paths sets the guard, so none needs to clear it.
     */
    private void openMessage() {
        if (isRequestInFlight()) return;
        if (!application.isNetworkAvailable()) {
            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
            return;
        }

        String hash = generateFileName();
        if (selectedMessage == null || hash.equals("")) return;

        // Raised only once every early return is past. OpenMessageCallback.onComplete lowers it
        // again.
        setRequestInFlight(true);

        // Setup open message request
        openMessageRequest = new MessageActionRequest();
        openMessageRequest.setUserId(application.getAppStore().getUserId());
        openMessageRequest.setMessageId(selectedMessage.messageId);
        openMessageRequest.setMessageType(selectedMessage.type);
        openMessageRequest.setHash(hash);

        JsonObject eventValue = new JsonObject();
        eventValue.addProperty("MessageId", selectedMessage.messageId);
        eventValue.addProperty("MessageType", selectedMessage.type);

        // The logged points are read before OpenMessageCallback replaces them with the server's
        // value.
        eventValue.addProperty("NowPoint", application.getSessionRegistry().getPoints()); // Before
        Puree.send(new EventLog("Open Messages", eventValue));

        application.getDataHolder().openMessage(openMessageRequest, new OpenMessageCallback(), new Handler(Looper.getMainLooper()));
    }

    /**
     * Runs only while the guard flag is set, and releases it when it cannot send: before the
     * first page has set the partner, or without a hash. pendingAction becomes 2 before any
     * dialog so onPremiumChanged can resume this send. For a partner that is not free, the level check comes
     * first, then any non-text type gets the premium dialog. Both return with the flag still set,
     * leaving the request parked until openPurchases or onPremiumChanged. Free partners skip both
     * checks and get user flag 0.
     */
    private void sendMessage() {
        if (!isRequestInFlight()) return;
        if (sendMessageRequest == null || targetUser == null) { setRequestInFlight(false); return; }

        String hash = generateFileName();
        if (hash.equals("")) { setRequestInFlight(false); return; }

        pendingAction = 2;

        sendMessageRequest.setUserId(application.getAppStore().getUserId());
        // chat is non-null here because the targetUser check above passed, and both are assigned
        // together.
        sendMessageRequest.setChatId(chat.chatId);
        sendMessageRequest.setTargetId(chat.targetId);
        // Only free partners get user flag 0. For other partners, the request keeps whatever flag
        // it already had.
        if (targetUser.isFree()) sendMessageRequest.setUserFlag(0);
        sendMessageRequest.setHash(hash);

        if (!targetUser.isFree()) {
            DialogFragment dialog;
            FragmentManager manager = this.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // A text message (type 1) is checked against code 2, and an image (type 2) against
            // code 4.
            if (!isLevelUnlocked(getSendPermissionCode(sendMessageRequest.getMessageType()))) {
                dialog = new LevelLockDialog();
                transaction.add(dialog, null);
                transaction.commit();
                return;
            }

            if (sendMessageRequest.getMessageType() != 1) {
                dialog = new PremiumDialog();
                transaction.add(dialog, null);
                transaction.commit();
                return;
            }
        }

        // The guard is lowered because submitSendMessage returns at once while it is set.
        setRequestInFlight(false);
        submitSendMessage();
    }

    /**
     * Entered with the guard clear, from sendMessage or onPremiumChanged. Inputs stay disabled
     * until SendMessageCallback.onComplete enables them again.
     */
    private void submitSendMessage() {
        if (isRequestInFlight()) return;
        if (!application.isNetworkAvailable()) {
            // Without a network, the typed text and the built request are both discarded, and the
            // screen returns to its idle state.
            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();

            // Reset message send status
            mEditTextMessage.setText("");
            mGroupExtensionAction.setVisibility(View.GONE);
            setRequestInFlight(false);
            enableInputs();
            sendMessageRequest = null;
            pendingAction = 0;
            return;
        }

        // Reset message send status
        mEditTextMessage.setText("");
        mGroupExtensionAction.setVisibility(View.GONE);
        disableInputs();

        JsonObject eventValue = new JsonObject();
        eventValue.addProperty("ChatId", chat.chatId);
        eventValue.addProperty("Message", sendMessageRequest.getMessage());
        eventValue.addProperty("ExtraMessage", sendMessageRequest.getExtraMessage());
        eventValue.addProperty("MessageType", sendMessageRequest.getMessageType());

        eventValue.addProperty("NowPoint", application.getSessionRegistry().getPoints()); // Before
        Puree.send(new EventLog("SendMessages", eventValue));

        application.getDataHolder().sendMessage(sendMessageRequest, new SendMessageCallback());
    }

    /**
     * Called only for the first page. It fixes the partner and chat that sends, profile clicks and
     * the adapter depend on.
     */
    private void onMessagesLoaded(MessagesResponse response) {
        // Setup chat partner
        targetUser = response.partners.get(0);

        // Setup chat object
        chat = response.chat;
        // Copied from the partner so that sendMessage can put it into the request's target id.
        chat.targetId = targetUser.id;

        // Adjust message request
        chatRequest.setChatId(chat.chatId);
        // Clearing the first flag makes every later fetch a pull, which is what undoPageAdvance
        // relies on.
        chatRequest.setFirstFlag(0);

        // Update adapter
        messageAdapter.setPartner(targetUser);

        // Bind action bar
        setTitle(targetUser.name);

        // Bind action bar image
        if (targetUser.id > 0) {
            ImageView profileImage = findViewById(R.id.imageView);
            // A missing view or empty image path skips only the avatar. The title and adapter are
            // already set by this point.
            if (profileImage == null || StringUtils.isEmpty(targetUser.imagePath)) return;

            String imageUrl = "https://chat-images.example/images/" + targetUser.imagePath;
            Picasso.get().load(imageUrl).transform(new CircleTransform()).into(profileImage);
        }
    }

    @Override
    protected void onPermissionDenied(int permissionsRequestCode) {
        // A denied location prompt (code 6) shows an error. A denied camera prompt (code 4) still
        // opens the picker. Other codes do nothing.
        switch (permissionsRequestCode) {
            case 6:
                Toast.makeText(this, R.string.label_error_location, Toast.LENGTH_LONG).show();
                break;
            case 4:
                pickImage();
                break;
        }
    }

    @Override
    protected void onPermissionGranted(int permissionsRequestCode) {
        // Code 5 goes on to ask for code 6. Code 2 goes on to ask for the camera and, if that is
        // already held, falls through to the picker.
        switch (permissionsRequestCode) {
            case 5:
                if (!checkAndRequestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 6)) return;
                break;
            case 2:
                if (!checkAndRequestPermission(Manifest.permission.CAMERA, 4)) return;
                // Storage and camera granted: fall through to pick the image
            case 4:
                pickImage();
                break;
        }
    }

    /**
     * Maps a message type to the code checked before opening it: 1 gives 3, 2 gives 5, 3 gives 11,
     * and any other type gives 0.
     */
    public int getOpenPermissionCode(int messageType) {
        int resource = 0;
        switch (messageType) {
            case 1:
                resource = 3;
                break;
            case 2:
                resource = 5;
                break;
            case 3:
                resource = 11;
                break;
        }

        return resource;
    }

    /**
     * Records the message and its position, sets pendingAction to 1, and raises the guard before
     * any dialog, so an open waiting behind a dialog blocks other actions.
     */
    public void openMessageItem(Message2 message, int position) {
        if (isRequestInFlight()) return;

        // Update selected message and position
        selectedMessage = message;
        selectedPosition = position;
        pendingAction = 1;
        setRequestInFlight(true);

        DialogFragment dialog;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (!isLevelUnlocked(getOpenPermissionCode(selectedMessage.type))) {
            dialog = new LevelLockDialog();
            transaction.add(dialog, null);
            transaction.commit();
            return;
        }

        // Only type 2 gets the premium dialog here, whereas sendMessage shows it for every type
        // other than 1.
        if (selectedMessage.type == 2) {
            dialog = new PremiumDialog();
            transaction.add(dialog, null);
            transaction.commit();
            return;
        }

        // Lowered because openMessage returns while the guard is set.
        setRequestInFlight(false);
        openMessage();
    }

    /**
     * Missing intent extras default the target and chat ids to 0. setupViews must run before
     * fetchMessages because MessagesCallback uses the swipe layout and adapter.
     */
    @Override
    @SuppressLint("DefaultLocale")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prepare content view
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);

        // Redirect if logged out
        redirectToSplashIfLoggedOut();

        // Fetch intent variables
        Intent intent = getIntent();

        // Setup message request
        chatRequest = new ChatRequest();
        chatRequest.setUserId(application.getAppStore().getUserId());
        chatRequest.setTargetId(intent.getIntExtra("targetId", 0));
        chatRequest.setChatId(intent.getIntExtra("chatId", 0));

        Puree.send(new ScreenEvent(String.format("Message [ TargetId - %d ]", chatRequest.getTargetId())));

        // Setup views and fetch messages
        setupViews();
        fetchMessages();
    }

    /**
     * The avatar in the action view opens the partner's profile through onTargetClick, which
     * ignores clicks until the first page arrives.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.message, menu);

        // Open the target user's profile from the avatar
        menu.findItem(R.id.action_targets).getActionView()
                .findViewById(R.id.imageView).setOnClickListener(this::onTargetClick);

        return true;
    }

    /**
     * Nulling views and state makes late callbacks take their logged early returns, since each
     * checks a field cleared here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        imageUri = null;
        picturePath = null;
        targetUser = null;
        chat = null;
        selectedMessage = null;
        messageAdapter = null;
        chatRequest = null;
        openMessageRequest = null;
        sendMessageRequest = null;
        mBtnExtension = null;
        mEditTextMessage = null;
        mBtnSend = null;
        mGroupExtensionAction = null;
        mBtnPicture = null;
        mBtnLocation = null;
        mConstraintLayout = null;
        mRecycler = null;
        mSwipeLayout = null;
    }

    /**
     * Handles a stored activity result only for request code 100, then clears it so a later resume
     * cannot process it again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (this.activityResult == null) return;
        if (this.activityResult.getRequestCode() == 100) {
            onImagePicked(activityResult.getResultCode(), activityResult.getData());
        }

        activityResult = null;
    }

    /**
     * Drops any send or open waiting behind a dialog and lowers the guard. The purchases screen
     * opens only when isSuccess is true.
     */
    @Override
    public void openPurchases(boolean isSuccess) {
        sendMessageRequest = null;
        selectedMessage = null;
        selectedPosition = 0;
        pendingAction = 0;
        setRequestInFlight(false);
        if (isSuccess) {
            Intent intent = new Intent(getApplicationContext(), PurchasesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * The guard is lowered first, because submitSendMessage and openMessage both return while it
     * is set. Going premium resumes the action waiting behind the dialog, and otherwise the parked
     * state is cleared.
     */
    @Override
    public void onPremiumChanged(boolean isPremium) {
        setRequestInFlight(false);
        if (!isPremium) {
            sendMessageRequest = null;
            selectedMessage = null;
            selectedPosition = 0;
            pendingAction = 0;
            return;
        }

        switch (pendingAction) {
            case 2:
                // Resubmits the request exactly as sendMessage built it, hash included, without
                // repeating the level check.
                submitSendMessage();
                break;
            case 1:
                openMessage();
                break;
            default:
                sendMessageRequest = null;
                selectedMessage = null;
                selectedPosition = 0;
                pendingAction = 0;
        }
    }

    /**
     * Stops the spinner in every outcome. Failures and errors take back the page bump.
     */
    private class MessagesCallback implements ApiCallback {
        @Override
        public void onStart() {}

        @Override
        public void onSuccess(ApiResponse response) {
            MessagesResponse messagesResponse = (MessagesResponse) response;
            // A null swipe layout means onDestroy has run, so the response is only logged.
            if (mSwipeLayout == null) {
                Puree.send(new LogEvent("Get Messages Failure", "Display View is Null"));
                return;
            }

            // A zero status code leaves the page number advanced, and the swipe state unchanged.
            if (messagesResponse.statusCode == 0) return;
            else if (chatRequest.isFirstFlag()) {
                onMessagesLoaded(messagesResponse);
            }

            // An empty page keeps the advanced page number but disables any further pull.
            if (messagesResponse.messages.size() == 0) {
                mSwipeLayout.setEnabled(false);
            } else {
                messageAdapter.addMessages(messagesResponse.messages);
                mSwipeLayout.setEnabled(true);
            }
        }

        @Override
        public void onFailure(ApiResponse response) {
            Puree.send(new LogEvent("Get Messages Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
            undoPageAdvance();
        }

        @Override
        public void onError() {
            undoPageAdvance();
        }

        @Override
        public void onComplete() {
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Appends the sent message to the bottom of the list on success. onComplete returns the screen
     * to idle whatever the outcome.
     */
    private class SendMessageCallback implements ApiCallback {
        @Override
        public void onStart() {}

        @Override
        public void onSuccess(ApiResponse response) {
            SendMessageResponse sendMessageResponse = (SendMessageResponse) response;
            // onDestroy nulls the adapter and targetUser together, so this check also keeps
            // targetUser from being read after destroy.
            if (messageAdapter == null || mRecycler == null) {
                Puree.send(new LogEvent("Send Message Failure", "Display View is Null"));
                return;
            }

            if (sendMessageResponse.statusCode > 0) {
                // Points are updated only for non-free partners, matching the checks that
                // sendMessage skips for free ones.
                if (!targetUser.isFree()) {
                    // Update user point
                    application.getSessionRegistry().setPoints(sendMessageResponse.point);
                }

                // Update send status
                Message2 message = sendMessageResponse.message;
                // The returned message is shown as sent, delivered and opened, and not failed.
                message.sentFlag = 1;
                message.deliveredFlag = 1;
                message.openedFlag = 1;
                message.failedFlag = 0;

                messageAdapter.prependMessage(message);
                mRecycler.scrollToPosition(0);
            }
        }

        @Override
        public void onFailure(ApiResponse response) {
            Puree.send(new LogEvent("Send Message Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onComplete() {
            setRequestInFlight(false);
            enableInputs();
            sendMessageRequest = null;
            pendingAction = 0;
        }
    }

    /**
     * Marks the selected row as opened and updates the points only when the status code is
     * positive. onComplete clears the selection whatever the outcome.
     */
    private class OpenMessageCallback implements ApiCallback {
        @Override
        public void onStart() {}

        @Override
        public void onSuccess(ApiResponse response) {
            OpenMessageResponse openMessageResponse = (OpenMessageResponse) response;
            if (messageAdapter == null || selectedMessage == null) {
                Puree.send(new LogEvent("Open Message Failure", "Display View is Null"));
                return;
            }

            // A status of zero or below leaves the message and points as they are.
            if (openMessageResponse.statusCode <= 0) return;
            application.getSessionRegistry().setPoints(openMessageResponse.point);

            // Update UI
            selectedMessage.openedFlag = 1;
            messageAdapter.updateMessage(selectedMessage, selectedPosition);
        }

        @Override
        public void onFailure(ApiResponse response) {
            Puree.send(new LogEvent("Open Message Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onComplete() {
            setRequestInFlight(false);
            openMessageRequest = null;
            selectedMessage = null;
            selectedPosition = 0;
            pendingAction = 0;
        }
    }
}
