/*
 * Shows the signed-in user's own profile and lets them change nickname, work, message and
 * thumbnail image, with links to support, blocking, static pages and a banner. onCreate binds
 * views, builds a request whose user and target ids are both the stored user id, attaches
 * listeners and loads the profile. GetUserCallback stores account and fills the views, and most
 * click handlers do nothing while account is null. A thumbnail tap walks permission codes 2, 3 and
 * 4, then pickImage starts a chooser whose result reaches onImagePicked through onPostResume.
 * Saving runs saveAccount, prepareEditRequest and updateUser; success, like Cancel, restarts this
 * screen in a new task.
 */
package club.soltatia.match.activities;

import responses.ApiResponse;
import responses.UserResponse;
import responses.ResultResponse;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;

import callbacks.ApiCallback;

import club.soltatia.match.R;
import club.soltatia.match.pojos.requests.ProfileUploadRequest;
import club.soltatia.match.pojos.requests.ProfileViewRequest;

import com.cookpad.puree.Puree;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import logs.EventLog;
import logs.InfoLog;
import logs.LogEvent;
import logs.ScreenEvent;

import transforms.CircleTransform;

import utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The view fields below are filled by the binding that ButterKnife.bind creates in onCreate; the
 * private fields hold the load, image and save state.
 */
public class AccountActivity extends AbstractActivity {

    /**
     * Holds the Cancel and Edit buttons; the text watchers and onImagePicked show it only while an
     * edit is unsaved.
     */
    @BindView(R.id.group_edit_action)
    public Group mGroupEditAction;
    @BindView(R.id.btn_cancel)
    public   Button mBtnCancel;
    @BindView(R.id.btn_edit)
    public   Button mBtnEdit;
    @BindView(R.id.image_thumb)
    public   ImageView mImageThumb;
    @BindView(R.id.edit_text_nickname)
    public   EditText mEditTextNickname;
    @BindView(R.id.text_gender)
    public   TextView mTextGender;
    @BindView(R.id.text_birthday)
    public   TextView mTextBirthday;
    @BindView(R.id.text_blood_type)
    public   TextView mTextBloodType;
    @BindView(R.id.text_work)
    public   TextView mTextWork;
    @BindView(R.id.text_coin)
    public   TextView mTextCoin;
    @BindView(R.id.text_place_name)
    public   TextView mTextPlaceName;
    @BindView(R.id.edit_text_message)
    public   EditText mEditTextMessage;
    @BindView(R.id.text_support)
    public   TextView mTextSupport;
    @BindView(R.id.text_badge)
    public   TextView mTextBadge;
    @BindView(R.id.text_block)
    public   TextView mTextBlock;
    @BindView(R.id.text_tos)
    public   TextView mTextTos;
    @BindView(R.id.text_sct)
    public   TextView mTextSct;
    @BindView(R.id.text_privacy_policy)
    public   TextView mTextPrivacyPolicy;
    /**
     * GetUserCallback shows or hides this depending on whether the profile has a banner, and its
     * visibility gates onBannerClicked.
     */
    @BindView(R.id.banner)
    protected ImageView mImageBanner;

    /**
     * MediaStore row that pickImage inserts as the camera's output target; it is null when no
     * camera entry was offered. onImagePicked either keeps it as the chosen image or deletes the
     * row, and leaves the field null afterwards.
     */
    private Uri pendingImageUri;
    /**
     * Local file path of the picked image; a non-null value counts as an unsaved edit in isEdited,
     * and prepareEditRequest reads and encodes this file.
     */
    private String imagePath = null;
    /**
     * Profile from the last successful load; it is null until GetUserCallback runs, which keeps
     * edits, saves and most links inactive.
     */
    private UserResponse account;
    /**
     * Built in onCreate and used by loadAccount.
     */
    private ProfileViewRequest userRequest;
    /**
     * Rebuilt by each successful prepareEditRequest and cleared in EditUserCallback.onComplete.
     */
    private ProfileUploadRequest editRequest;

    /**
     * isRequestInFlight() is the in-flight flag. prepareEditRequest sets it and
     * EditUserCallback.onComplete clears it, so a second tap during a pending save does nothing.
     * Without network no save starts, so the flag is cleared at once.
     */
    private void saveAccount() {
        if (!isRequestInFlight() && prepareEditRequest()) {
            if (!application.isNetworkAvailable()) {
                Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
                setRequestInFlight(false);
            } else {
                // This JSON only feeds the analytics event. It copies the text fields and file
                // name but not the encoded image, and the request sent to the server is
                // editRequest itself.
                final JsonObject params = new JsonObject();
                params.addProperty("UserId", editRequest.getUserId());
                params.addProperty("Nickname", editRequest.getNickname());
                params.addProperty("Work", editRequest.getWork());
                params.addProperty("Message", editRequest.getMessage());
                params.addProperty("FileName", editRequest.getFileName());

                Puree.send(new EventLog("Edit User", params));
                application.getDataHolder().updateUser(editRequest, new EditUserCallback());
            }
        }
    }

    private void loadAccount() {
        if (application.isNetworkAvailable()) {
            // The callback is passed with a main-looper Handler; GetUserCallback writes to views,
            // which Android permits only on the main thread.
            application.getDataHolder().getUser(userRequest,
                    new GetUserCallback(), new Handler(Looper.getMainLooper()));
        } else {
            // Without network the profile is not loaded and account stays null, so edits and most
            // links stay inactive, since loadAccount is called only from onCreate.
            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
        }
    }

    private void setupListeners() {
        setupToolbar();

        mImageThumb.setOnClickListener(this::onThumbClicked);

        // This watcher and the next two show the Cancel/Edit group while any edit is unsaved, and
        // hide it when none is. Until the profile arrives, account is null and the group is left
        // alone.
        mEditTextNickname.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (account != null) {
                    mGroupEditAction.setVisibility(isEdited() ? View.VISIBLE : View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        mTextWork.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (account != null) {
                    mGroupEditAction.setVisibility(isEdited() ? View.VISIBLE : View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        mEditTextMessage.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (account != null) {
                    mGroupEditAction.setVisibility(isEdited() ? View.VISIBLE : View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // Cancel, Edit and the support, block and static-page handlers ignore taps until account
        // is set; the thumbnail and banner handlers do not check it.
        mBtnCancel.setOnClickListener(this::onCancelClicked);
        mBtnEdit.setOnClickListener(this::onEditClicked);
        mBtnEdit.setSelected(true);
        mTextSupport.setOnClickListener(this::onSupportClicked);
        mTextBlock.setOnClickListener(this::onBlockClicked);
        mTextTos.setOnClickListener(this::onTosClicked);
        mTextSct.setOnClickListener(this::onSctClicked);
        mTextPrivacyPolicy.setOnClickListener(this::onPrivacyPolicyClicked);
        mImageBanner.setOnClickListener(this::onBannerClicked);
    }

    /**
     * True while a field differs from the loaded profile or a picked image is not saved.
     */
    private boolean isEdited() {
        // Text is compared untrimmed, so "Ken " against a loaded "Ken" counts as an edit even
        // though prepareEditRequest saves the trimmed "Ken".
        return !account.user.nickname.equals(mEditTextNickname.getText().toString())
                || !account.user.work.equals(mTextWork.getText().toString())
                || !account.user.message.equals(mEditTextMessage.getText().toString())
                || imagePath != null;
    }

    /**
     * Builds editRequest from the form. It returns false, leaving editRequest and the flag
     * unchanged, when the trimmed nickname is empty ("  " becomes ""), the picked image cannot be
     * read, or generateFileName yields "". setRequestInFlight(true) comes last, so a false return never
     * marks a save as in flight.
     */
    private boolean prepareEditRequest() {
        final String nickname = mEditTextNickname.getText().toString().trim();
        if (nickname.isEmpty()) {
            return false;
        }

        // Work and message are trimmed too but may end up empty; only the nickname is required.
        final String work = mTextWork.getText().toString().trim();
        final String message = mEditTextMessage.getText().toString().trim();

        String imageBase64 = null;
        File file = null;

        if (imagePath != null) {
            file = new File(imagePath);
            try (FileInputStream fis = new FileInputStream(file)) {
                // The buffer is sized from the file length, and the bytes are encoded with
                // Base64.DEFAULT, which wraps the output with line breaks.
                byte[] bytes = new byte[(int) file.length()];
                fis.read(bytes);
                imageBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (IOException e) {
                // An image that cannot be read is not sent without its data.
                return false;
            }
        }

        final String fileName = generateFileName();
        if (fileName.equals("")) {
            return false;
        }

        editRequest = new ProfileUploadRequest();

        // The user id comes from the app store, the same source as userRequest, so the save
        // targets the account that was loaded.
        editRequest.setUserId(application.getAppStore().getUserId());
        editRequest.setNickname(nickname);
        editRequest.setWork(work);
        editRequest.setMessage(message);

        // Image data and file name are set only when an image was picked; a text-only save leaves
        // them unset on the new request.
        if (file != null) {
            editRequest.setImageBase64(imageBase64);
            editRequest.setFileName(file.getName());
        }
        // The generated name goes into the hash field, not the file name field.
        editRequest.setHash(fileName);
        setRequestInFlight(true);

        return true;
    }

    private void onThumbClicked(View view) {
        // Codes 2, 3 and 4 are read, write and camera. The && chain stops at the first false
        // check, and onPermissionGranted or onPermissionDenied picks up from that code.
        if (checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 2) &&
                checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3) &&
                checkAndRequestPermission(Manifest.permission.CAMERA, 4)) {
            pickImage();
        }
    }

    private void onCancelClicked(View view) {
        if (account != null) {
            // Restarting this screen as a new task and finishing the affinity drops all unsaved
            // edits and loads the profile again.
            Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finishAffinity();
        }
    }

    private void onEditClicked(View view) {
        if (account != null) {
            saveAccount();
        }
    }

    private void onSupportClicked(View view) {
        if (account != null) {
            Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("targetId", 0);
            startActivity(intent);
        }
    }

    private void onBlockClicked(View view) {
        if (account != null) {
            Intent intent = new Intent(getApplicationContext(), BlockActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void onTosClicked(View view) {
        if (account != null) {
            Intent intent = new Intent(getApplicationContext(), StaticActivity.class);
            // The three static-page handlers differ only in the page_name extra they pass.
            intent.putExtra("page_name", "tos");
            startActivity(intent);
        }
    }

    private void onSctClicked(View view) {
        if (account != null) {
            Intent intent = new Intent(getApplicationContext(), StaticActivity.class);
            intent.putExtra("page_name", "sct");
            startActivity(intent);
        }
    }

    private void onPrivacyPolicyClicked(View view) {
        if (account != null) {
            Intent intent = new Intent(getApplicationContext(), StaticActivity.class);
            intent.putExtra("page_name", "privacy_policy");
            startActivity(intent);
        }
    }

    private void onBannerClicked(View view) {
        // GetUserCallback shows the banner only when the profile has one and hides it otherwise,
        // so this visibility check stands in for checking account and banner.
        if (mImageBanner.getVisibility() == View.VISIBLE) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(account.user.banner.linkUrl)));
        }
    }

    private void pickImage() {
        // EXTRA_MIME_TYPES limits the picker to JPEG, PNG and GIF, and CATEGORY_OPENABLE asks for
        // items that can be opened as streams.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/jpeg", "image/png", "image/gif"});
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooserIntent = Intent.createChooser(photoPickerIntent, "Pick Image");

        // With camera permission, a MediaStore row titled with the current time in milliseconds
        // plus ".jpg" is created to receive the photo, and the camera is added as an extra chooser
        // entry; otherwise only the picker appears.
        if (requestPermission(Manifest.permission.CAMERA, 4, false)) {
            String fileName = System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            pendingImageUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingImageUri);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
        }

        // Request code 100 is matched in onPostResume, which routes the stored result to
        // onImagePicked.
        startActivityForResult(chooserIntent, 100);
    }

    /**
     * A null data intent, or one without a uri, is taken as the camera branch, whose output went
     * to pendingImageUri. On any result other than OK, or when a picked file is used instead, the
     * empty MediaStore row is deleted so that it leaves no blank gallery entry.
     */
    private void onImagePicked(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data == null || data.getData() == null ? pendingImageUri : data.getData();
            // Example: the user picks a gallery file, so uri differs from the camera row and that
            // row is deleted. With the camera, data has no uri, so pendingImageUri itself becomes
            // uri and is kept.
            if (pendingImageUri != null && !pendingImageUri.equals(uri)) {
                getContentResolver().delete(pendingImageUri, null, null);
            }
            pendingImageUri = null;
            imagePath = getPathFromUri(application, uri);
            // Only a non-blank path shows the new circular thumbnail and reveals Cancel/Edit;
            // mImageThumb may be null after onDestroy.
            if (!StringUtils.isBlank(imagePath) && mImageThumb != null) {
                Picasso.get().load(new File(imagePath))
                    .transform(new CircleTransform())
                    .into(mImageThumb);
                mGroupEditAction.setVisibility(View.VISIBLE);
            }
        } else {
            if (pendingImageUri != null) {
                getContentResolver().delete(pendingImageUri, null, null);
                pendingImageUri = null;
            }
        }
    }

    @Override
    public void onExtrasLoaded(Bundle extras) {
        if (mTextBadge != null) {
            // A missing supportCount reads as 0 from the Bundle and hides the badge; a count of 3
            // shows the text "3".
            if (extras.getInt("supportCount") > 0) {
                mTextBadge.setText(String.valueOf(extras.getInt("supportCount")));
                mTextBadge.setVisibility(View.VISIBLE);
            } else {
                mTextBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPermissionDenied(int code) {
        switch (code) {
            // A denied camera permission still opens the picker, and pickImage adds the camera
            // entry only when requestPermission returns true. Denials of codes 2 and 3 end the
            // flow.
            case 4:
                pickImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPermissionGranted(int code) {
        switch (code) {
            // Read granted: the chain continues with write and camera, and pickImage runs here
            // only if both are already held; otherwise the next request's result comes back to
            // this method.
            case 2:
                if (!checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3) ||
                        !checkAndRequestPermission(Manifest.permission.CAMERA, 4)) {
                    break;
                }
                pickImage();
                break;
            // Write granted: if the camera is already held, case 3 falls through to case 4 and
            // opens the picker.
            case 3:
                if (!checkAndRequestPermission(Manifest.permission.CAMERA, 4)) {
                    break;
                }
            case 4:
                pickImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);

        redirectToSplashIfLoggedOut();

        Puree.send(new ScreenEvent("Account"));

        userRequest = new ProfileViewRequest();
        userRequest.setUserId(application.getAppStore().getUserId());
        // Target and user are the same id, so the profile loaded is the user's own.
        userRequest.setTargetId(application.getAppStore().getUserId());

        loading = true;

        // Listeners are attached before the load, so the text watchers see the fields being
        // filled; GetUserCallback sets account first, which makes them run isEdited at that point.
        setupListeners();
        loadAccount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A load that completes after this finds the nulled views and logs "Display View is Null"
        // instead of filling them.
        pendingImageUri = null;
        imagePath = null;
        account = null;
        userRequest = null;
        mImageThumb = null;
        mEditTextNickname = null;
        mTextGender = null;
        mTextBirthday = null;
        mTextBloodType = null;
        mTextWork = null;
        mTextCoin = null;
        mTextPlaceName = null;
        mEditTextMessage = null;
        mTextSupport = null;
        mTextBadge = null;
        mTextBlock = null;
        mTextTos = null;
        mTextSct = null;
        mTextPrivacyPolicy = null;
        mImageBanner = null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The stored result is handled once, after resume, and then cleared so a later resume does
        // not replay it; results with other request codes are dropped.
        if (activityResult != null) {
            if (activityResult.getRequestCode() == 100) {
                onImagePicked(activityResult.getResultCode(), activityResult.getData());
            }
            activityResult = null;
        }
    }

    /**
     * Handles the save result; a failure is only logged, and no message is shown to the user.
     */
    private class EditUserCallback implements ApiCallback {

        @Override
        public void onStart() {
            // Nothing to do
        }

        @Override
        public void onFailure(ApiResponse apiResponse) {
            Puree.send(new LogEvent("Edit User Failure",
                    String.format("[ Status Code - %s : Message - %s ]",
                            apiResponse.statusCode, apiResponse.message)));
        }

        @Override
        public void onSuccess(ApiResponse apiResponse) {
            final ResultResponse response = (ResultResponse) apiResponse;
            // A count above 0 counts as saved and restarts this screen to reload the stored
            // profile; a count of 0 leaves the form as it was.
            if (response.count > 0) {
                Puree.send(new InfoLog("Edit User Success"));
                Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finishAffinity();
            }
        }

        @Override
        public void onComplete() {
            // Clearing the flag set by prepareEditRequest lets the Edit button start another save.
            editRequest = null;
            setRequestInFlight(false);
        }
    }

    /**
     * Fills the form from the loaded profile.
     */
    private class GetUserCallback implements ApiCallback {

        @Override
        public void onStart() {
            // Nothing to do
        }

        @Override
        public void onFailure(ApiResponse apiResponse) {
            Puree.send(new LogEvent("Get User Failure",
                    String.format("[ Status Code - %s : Message - %s ]",
                            apiResponse.statusCode, apiResponse.message)));
        }

        @Override
        public void onSuccess(ApiResponse apiResponse) {
            // account is set before the fields are filled, so each setText fires the watchers.
            // After the last one, message, every field matches the profile, and with no picked
            // image the Cancel/Edit group ends hidden.
            account = (UserResponse) apiResponse;
            // If any display view is null, as after onDestroy, the case is logged and nothing is
            // filled, although account is already set.
            if (mEditTextNickname == null || mTextGender == null || mTextBirthday == null ||
                    mTextBloodType == null || mTextWork == null || mTextCoin == null ||
                    mTextPlaceName == null || mEditTextMessage == null) {
                Puree.send(new LogEvent("Get User Failure", "Display View is Null"));
                return;
            }

            if (!StringUtils.isBlank(account.user.thumbPath) && mImageThumb != null) {
                Picasso.get().load("https://app.example/images/" + account.user.thumbPath)
                        .transform(new CircleTransform())
                        .into(mImageThumb);
            }
            mEditTextNickname.setText(account.user.nickname);
            mTextGender.setText(account.user.gender);
            mTextBirthday.setText(account.user.birthday);
            mTextBloodType.setText(account.user.bloodType);
            mTextWork.setText(account.user.work);
            // The coin count comes from the session registry's points, not from the loaded
            // profile.
            mTextCoin.setText(String.valueOf(application.getSessionRegistry().getPoints()));
            mTextPlaceName.setText(account.user.placeName);
            mEditTextMessage.setText(account.user.message);
            if (mImageBanner != null) {
                // A profile banner makes the banner view visible even when its image name is
                // blank, so it can still be tapped to open linkUrl.
                if (account.user.banner != null) {
                    if (!StringUtils.isBlank(account.user.banner.imageName)) {
                        Picasso.get().load("https://app.example/images/" + account.user.banner.imageName)
                                .into(mImageBanner);
                    }
                    mImageBanner.setVisibility(View.VISIBLE);
                } else {
                    mImageBanner.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onComplete() {
            // Nothing to do
        }
    }
}
