/*
 * Collects a new user's profile on one screen and sends it as a registration request. Tapping a
 * field opens a single-choice dialog, a date picker or an image chooser. Their results go into the
 * static selection fields, imagePath and the text views. On the register button,
 * submitRegistration calls validateAndBuildRequest to check the inputs and fill registerRequest,
 * then passes it to the data holder with a RegistrationCallback, which stores the returned
 * credentials and opens the home screen. Chooser results are read in onPostResume from
 * activityResult, and the in-flight flag stops a second submission while one is pending.
 */
package club.soltatia.match.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.MyApplication;
import club.soltatia.match.R;
import club.soltatia.match.pojos.requests.ProfileRequest;
import club.soltatia.match.services.FcmInstanceIDListenerService;

import com.cookpad.puree.Puree;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import responses.RegisterResponse;
import responses.ApiResponse;
import logs.EventLog;
import logs.InfoLog;
import logs.LogEvent;
import logs.ScreenEvent;
import transforms.CircleTransform;
import utils.StringUtils;
import constants.Choices;
import fragments.BirthdayPickerFragment;
import callbacks.ApiCallback;

/**
 * Implementing OnDateSetListener lets a date picker hand its chosen date to onDateSet, which
 * stores it and shows it.
 */
public class RegisterActivity extends AbstractActivity implements DatePickerDialog.OnDateSetListener{

  /**
   * These views are assigned by the generated binding when ButterKnife.bind runs in onCreate, so
   * they must not be private and are null before that and after onDestroy.
   */
  @BindView(R.id.text_profile) public TextView mTextProfile;
  @BindView(R.id.edit_text_nickname) public EditText mEditTextNickname;
  @BindView(R.id.text_gender) public TextView mTextGender;
  @BindView(R.id.text_birthday) public TextView mTextBirthday;
  @BindView(R.id.text_blood_type) public TextView mTextBloodType;
  @BindView(R.id.edit_text_work) public EditText mEditTextWork;
  @BindView(R.id.text_place_name) public TextView mTextPlaceName;
  @BindView(R.id.edit_text_message) public EditText mEditTextMessage;
  @BindView(R.id.image_thumb) public ImageView mImageThumb;
  @BindView(R.id.checkbox_privacy_policy) public CheckBox mCheckboxPrivacyPolicy;
  @BindView(R.id.text_tos) public TextView mTextTos;
  @BindView(R.id.text_privacy_policy) public TextView mTextPrivacyPolicy;
  @BindView(R.id.btn_register) protected Button mBtnRegister;

  /**
   * The selections are static so the static nested dialog fragments can write them directly. Being
   * static, they also outlive one activity instance within the process. A value of -1 means
   * nothing has been chosen yet.
   */
  private static int birthYear;
  private static int birthMonth;
  private static int birthDay;
  private static int genderIndex = -1;
  private static int bloodTypeIndex = -1;
  private static int placeIndex = -1;
  /**
   * Written only when a result with request code 101 arrives in onPostResume.
   */
  private static double latitude;
  private static double longitude;
  // -- Latitude
  private ArrayList<Double> placeLatitudes;
  // -- Longitude
  private ArrayList<Double> placeLongitudes;
  /**
   * The MediaStore row created for a possible camera capture before the chooser opens.
   * handleImagePickerResult either keeps it as the picked photo or deletes it.
   */
  private Uri cameraImageUri;
  /**
   * Set when the chooser launches and cleared in onPostResume after any result. While set, it
   * blocks a second chooser and the place dialog.
   */
  private boolean isPickerOpen = false;
  /**
   * Filled by validateAndBuildRequest, read by submitRegistration and the log payload, and cleared
   * in RegistrationCallback.onComplete.
   */
  private ProfileRequest registerRequest;
  private SharedPreferences preferences = null;
  /**
   * File path of the chosen photo, which validation reads and encodes; null means no photo.
   */
  private String imagePath = null;

  /**
   * Passes genderIndex as the checked item, so reopening shows the last choice, and -1 checks
   * nothing. A tap stores the index in the static field, updates the activity's label and closes
   * the dialog.
   */
  public static class GenderDialogFragment extends DialogFragment {
    private void onGenderSelected(final DialogInterface dialog, final int which) {
      genderIndex = which;
      applyGender(Choices.GENDERS[which]);
      dialog.dismiss();
    }

    /**
     * The cast assumes the host is RegisterActivity; any other host would throw
     * ClassCastException.
     */
    private void applyGender(final String gender) {
      ((RegisterActivity)getActivity()).setGenderText(gender);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
      final DialogInterface.OnClickListener mGenderClick = (dialog, which) -> onGenderSelected(dialog, which);

      return new AlertDialog.Builder(getActivity())
              .setTitle(getString(R.string.label_gender))
              .setSingleChoiceItems(Choices.GENDERS, genderIndex, mGenderClick).create();
    }
  }

  /**
   * Same flow as the gender dialog over Choices.BLOOD_TYPES. The stored index is later sent as
   * bloodTypeIndex + 1.
   */
  public static class BloodTypeDialogFragment extends DialogFragment {
    private void onBloodTypeSelected(final DialogInterface dialog, final int which) {
      bloodTypeIndex = which;
      applyBloodType(Choices.BLOOD_TYPES[which]);
      dialog.dismiss();
    }

    private void applyBloodType(final String bloodType) {
      ((RegisterActivity)getActivity()).setBloodTypeText(bloodType);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
      final DialogInterface.OnClickListener mBloodTypeClick = (dialog, which) -> onBloodTypeSelected(dialog, which);

      return new AlertDialog.Builder(getActivity())
              .setTitle(getString(R.string.label_blood_type))
              .setSingleChoiceItems(Choices.BLOOD_TYPES, bloodTypeIndex, mBloodTypeClick).create();
    }
  }

  /**
   * Same flow over Choices.PLACES. placeIndex also selects entries in placeLatitudes and
   * placeLongitudes, so the array and both lists must share one order.
   */
  public static class PlaceDialogFragment extends DialogFragment {
    private void onPlaceSelected(final DialogInterface dialog, final int which) {
      placeIndex = which;
      applyPlaceName(Choices.PLACES[which]);
      dialog.dismiss();
    }

    private void applyPlaceName(final String placeName) {
      ((RegisterActivity)getActivity()).setPlaceNameText(placeName);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
      final DialogInterface.OnClickListener mPlaceClick = (dialog, which) -> onPlaceSelected(dialog, which);

      return new AlertDialog.Builder(getActivity())
              .setTitle(getString(R.string.label_place))
              .setSingleChoiceItems(Choices.PLACES, placeIndex, mPlaceClick).create();
    }
  }

  /**
   * Must run after ButterKnife.bind, since every listener is attached to a bound view.
   */
  private void setupListeners() {
    // Set choices default to 18 years old
    final Calendar cal = Calendar.getInstance();
    // Sets the default birthday to today minus 18 years. Calendar.add pins the day when it would
    // not exist, so a leap-day date moves to the 28th in a non-leap year. These defaults make the
    // birthday checks in validation pass even if the picker is never opened.
    cal.add(Calendar.YEAR, -18);
    birthYear = cal.get(Calendar.YEAR);
    birthMonth = cal.get(Calendar.MONTH);
    birthDay = cal.get(Calendar.DAY_OF_MONTH);

    mTextGender.setOnClickListener(view -> showGenderDialog(view));
    mTextBloodType.setOnClickListener(view -> showBloodTypeDialog(view));
    mTextPlaceName.setOnClickListener(view -> showPlaceDialog(view));
    mTextBirthday.setOnClickListener(view -> showBirthdayPicker(view));
    mTextProfile.setOnClickListener(view -> onProfileClicked(view));
    mImageThumb.setOnClickListener(view -> onThumbClicked(view));
    mTextTos.setOnClickListener(view -> openTermsOfService(view));
    mTextPrivacyPolicy.setOnClickListener(view -> openPrivacyPolicy(view));
    mBtnRegister.setOnClickListener(view -> onRegisterClicked(view));
    mBtnRegister.setSelected(true);
    // Fills the coordinate lists that validateAndBuildRequest indexes with placeIndex.
    initPlaceCoordinates();
  }

  /**
   * Builds two parallel lists of 50 entries each. Entry i of both lists forms the pair used for
   * Choices.PLACES[i]. Adding, removing or reordering a place means editing both lists at the same
   * position. A placeIndex of 50 or more makes get throw IndexOutOfBoundsException.
   */
  private void initPlaceCoordinates() {
    // -- Latitude
    placeLatitudes = new ArrayList<Double>();
    placeLatitudes.add(43.06868);
    placeLatitudes.add(40.82843);
    placeLatitudes.add(40.50929);
    placeLatitudes.add(39.70213);
    placeLatitudes.add(38.26013);
    placeLatitudes.add(39.71646);
    placeLatitudes.add(38.2485);
    placeLatitudes.add(37.75452);
    placeLatitudes.add(36.37082);
    placeLatitudes.add(36.55876);
    placeLatitudes.add(36.38313);
    placeLatitudes.add(35.90519);
    placeLatitudes.add(35.61339);
    placeLatitudes.add(35.68119);
    placeLatitudes.add(35.46526);
    placeLatitudes.add(37.91167);
    placeLatitudes.add(36.70122);
    placeLatitudes.add(36.57782);
    placeLatitudes.add(36.06185);
    placeLatitudes.add(35.66739);
    placeLatitudes.add(36.64372);
    placeLatitudes.add(35.40957);
    placeLatitudes.add(34.97212);
    placeLatitudes.add(34.70345);
    placeLatitudes.add(35.17006);
    placeLatitudes.add(34.73363);
    placeLatitudes.add(34.96271);
    placeLatitudes.add(35.00294);
    placeLatitudes.add(34.98544);
    placeLatitudes.add(34.66276);
    placeLatitudes.add(34.69432);
    placeLatitudes.add(34.68119);
    placeLatitudes.add(34.23218);
    placeLatitudes.add(35.49377);
    placeLatitudes.add(35.46412);
    placeLatitudes.add(34.66633);
    placeLatitudes.add(34.39859);
    placeLatitudes.add(34.17247);
    placeLatitudes.add(34.07472);
    placeLatitudes.add(34.35090);
    placeLatitudes.add(33.84011);
    placeLatitudes.add(33.56706);
    placeLatitudes.add(33.59003);
    placeLatitudes.add(33.26404);
    placeLatitudes.add(32.75224);
    placeLatitudes.add(32.79109);
    placeLatitudes.add(33.23313);
    placeLatitudes.add(31.91525);
    placeLatitudes.add(31.58333);
    placeLatitudes.add(26.21427);
    // -- Longitude
    placeLongitudes = new ArrayList<Double>();
    placeLongitudes.add(141.35130);
    placeLongitudes.add(140.73448);
    placeLongitudes.add(141.43142);
    placeLongitudes.add(141.13592);
    placeLongitudes.add(140.88202);
    placeLongitudes.add(140.12988);
    placeLongitudes.add(140.32739);
    placeLongitudes.add(140.45995);
    placeLongitudes.add(140.47615);
    placeLongitudes.add(139.89871);
    placeLongitudes.add(139.07266);
    placeLongitudes.add(139.62357);
    placeLongitudes.add(140.11282);
    placeLongitudes.add(139.76575);
    placeLongitudes.add(139.62247);
    placeLongitudes.add(139.06059);
    placeLongitudes.add(137.21416);
    placeLongitudes.add(136.64774);
    placeLongitudes.add(136.22317);
    placeLongitudes.add(138.56852);
    placeLongitudes.add(138.18985);
    placeLongitudes.add(136.75721);
    placeLongitudes.add(138.38922);
    placeLongitudes.add(137.73483);
    placeLongitudes.add(136.88177);
    placeLongitudes.add(136.51078);
    placeLongitudes.add(136.63009);
    placeLongitudes.add(135.86527);
    placeLongitudes.add(135.75910);
    placeLongitudes.add(135.50266);
    placeLongitudes.add(135.19469);
    placeLongitudes.add(135.81902);
    placeLongitudes.add(135.19139);
    placeLongitudes.add(134.22668);
    placeLongitudes.add(133.06427);
    placeLongitudes.add(133.91752);
    placeLongitudes.add(132.47493);
    placeLongitudes.add(131.48063);
    placeLongitudes.add(134.55109);
    placeLongitudes.add(134.04650);
    placeLongitudes.add(132.75122);
    placeLongitudes.add(133.54376);
    placeLongitudes.add(130.42163);
    placeLongitudes.add(130.29755);
    placeLongitudes.add(129.87089);
    placeLongitudes.add(130.68910);
    placeLongitudes.add(131.60550);
    placeLongitudes.add(131.43184);
    placeLongitudes.add(130.54211);
    placeLongitudes.add(127.67930);
  }

  /**
   * Returns false and builds nothing when a check fails. Missing fields or a missing device id
   * show a toast, while an unreadable image or an empty generated name fail without a message. On
   * success it fills registerRequest and marks a request in flight, so any caller that gets true
   * must later clear that flag.
   */
  private boolean validateAndBuildRequest() {
    // Nickname, birthday, gender and place are required; blood type, work, message and photo are
    // optional. birthMonth may be 0 because months here are zero-based.
    final String nicknameText = mEditTextNickname.getText().toString().trim();

    // Check for required fields
    if (nicknameText.isEmpty()
            || birthYear <= 0
            || birthMonth < 0
            || birthDay <= 0
            || genderIndex < 0
            || placeIndex < 0) {
      Toast.makeText(RegisterActivity.this, R.string.register_label_error_registed, Toast.LENGTH_LONG).show();
      return false;
    }

    if (!mCheckboxPrivacyPolicy.isChecked()) {
      Toast.makeText(RegisterActivity.this, R.string.register_label_error_privacy_policy, Toast.LENGTH_LONG).show();
      return false;
    }

    // The device id must already be in the user preferences; a null value fails with the same
    // toast as a missing field.
    final String deviceId = preferences.getString("DeviceId", null);

    if (deviceId == null) {
      Toast.makeText(RegisterActivity.this, R.string.register_label_error_registed, Toast.LENGTH_LONG).show();
      return false;
    }
    final String workText = mEditTextWork.getText().toString().trim();
    final String messageText = mEditTextMessage.getText().toString().trim();
    String encodedImage = null;
    File image = null;

    if (imagePath != null) {
      image = new File(imagePath);

      // The buffer is sized from image.length() cast to int, and the stream is closed by
      // try-with-resources. Base64.DEFAULT inserts line breaks into the encoded text.
      try (final FileInputStream inputStream = new FileInputStream(image)) {
        final byte[] imageBuffer = new byte[(int) image.length()];
        inputStream.read(imageBuffer);
        encodedImage = Base64.encodeToString(imageBuffer, Base64.DEFAULT);
      } catch (final IOException ioe) {
        return false;
      }
    }

    // The result is sent as the request hash. An empty result stops validation before any request
    // is built.
    final String fileName = generateFileName();

    if (fileName.equals("")) {
      return false;
    }

    registerRequest = new ProfileRequest();
    registerRequest.setDeviceId(deviceId);
    registerRequest.setNickname(nicknameText);
    registerRequest.setBirthdayYear(birthYear);
    // Converts the zero-based picker month to a calendar month: 0 is sent as 1 and 11 as 12.
    registerRequest.setBirthdayMonth(birthMonth + 1);
    registerRequest.setBirthdayDay(birthDay);
    // -- Input latitude and longitude data.
    registerRequest.setLatitude(placeLatitudes.get(placeIndex));
    registerRequest.setLongitude(placeLongitudes.get(placeIndex));
    // -- Input place name as address
    registerRequest.setAddress(Choices.PLACES[placeIndex]);
    // Index to id is plus one. Gender index 0 becomes id 1. An unchosen blood type stays at -1 and
    // is sent as 0.
    registerRequest.setGenderId(genderIndex + 1);
    registerRequest.setBloodTypeId(bloodTypeIndex + 1);
    registerRequest.setWork(workText);
    registerRequest.setMessage(messageText);

    // Image data and name are set only when a path was chosen. encodedImage is non-null here
    // because a read failure has already returned.
    if (image != null) {
      registerRequest.setImageBase64(encodedImage);
      registerRequest.setFileName(image.getName());
    }

    registerRequest.setHash(fileName);
    // 送信前にプログレスを表示
    setRequestInFlight(true);

    return true;
  }

  /**
   * All three choice dialogs share the fragment tag "dialog".
   */
  private void showGenderDialog(final View view) {
    final GenderDialogFragment dialog = new GenderDialogFragment();
    dialog.show(getSupportFragmentManager(), "dialog");
  }

  private void showBloodTypeDialog(final View view) {
    final BloodTypeDialogFragment dialog = new BloodTypeDialogFragment();
    dialog.show(getSupportFragmentManager(), "dialog");
  }

  /**
   * Refuses to open while the image chooser is pending.
   */
  private void showPlaceDialog(final View view) {
    if (isPickerOpen) {
      return;
    }
    final PlaceDialogFragment dialog = new PlaceDialogFragment();
    dialog.show(getSupportFragmentManager(), "dialog");
  }

  private void showBirthdayPicker(final View view) {
    final BirthdayPickerFragment dialog = new BirthdayPickerFragment();
    // Seeds the picker with the stored date, which starts at the 18-years-back default.
    dialog.setInitialDate(birthYear, birthMonth, birthDay, true);
    dialog.show(getSupportFragmentManager(), "datePicker");
  }

  /**
   * The && short-circuits, so the camera check runs only once storage permission is already held.
   * If a prompt is shown instead, the flow continues in onPermissionGranted or onPermissionDenied.
   */
  private void onProfileClicked(final View view) {
    // Request codes: 2 = storage, 4 = camera
    if (checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 2)
            && checkAndRequestPermission(Manifest.permission.CAMERA, 4)) {
      openImagePicker();
    }
  }

  /**
   * Same permission chain as tapping the profile label.
   */
  private void onThumbClicked(final View view) {
    if (checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 2)
            && checkAndRequestPermission(Manifest.permission.CAMERA, 4)) {
      openImagePicker();
    }
  }

  /**
   * Both legal links open StaticActivity and differ only in the page_name extra.
   */
  private void openTermsOfService(final View view) {
    final Intent intent = new Intent(getApplicationContext(), StaticActivity.class);
    intent.putExtra("page_name", "tos");
    startActivity(intent);
  }

  private void openPrivacyPolicy(final View view) {
    final Intent intent = new Intent(getApplicationContext(), StaticActivity.class);
    intent.putExtra("page_name", "privacy_policy");
    startActivity(intent);
  }

  private void onRegisterClicked(final View view) {
    submitRegistration();
  }

  /**
   * Builds a chooser over a GET_CONTENT intent limited to JPEG, PNG and GIF. When the camera
   * permission check passes, a capture intent that writes into a new MediaStore row is added as an
   * extra entry.
   */
  private void openImagePicker() {
    if (isPickerOpen) {
      return;
    }

    final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
    galleryIntent.setType("image/*");
    galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/jpeg", "image/png", "image/gif"});

    // Prevents showing files that aren't openable
    galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

    final Intent photoIntent = Intent.createChooser(galleryIntent, "Pick Image");

    // Only when this returns true is the camera entry added; otherwise the chooser offers files
    // alone.
    if (requestPermission(Manifest.permission.CAMERA, 4, false)) {
      // The title comes from the current time; for example, 1700000000000 gives
      // "1700000000000.jpg".
      final String imageName = System.currentTimeMillis() + ".jpg";
      final ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.TITLE, imageName);
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
      // The row is created before capture so the camera has a uri to write to.
      // handleImagePickerResult deletes it when it is not used.
      cameraImageUri = getContentResolver().insert(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

      final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
      photoIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {cameraIntent});
    }

    // Request code 100: image picker
    startActivityForResult(photoIntent, 100);
    // Set only after launch; onPostResume clears it once the result is handled.
    isPickerOpen = true;
  }

  /**
   * On cancel, the MediaStore row inserted for the camera is deleted so no empty entry is left
   * behind. A null data Intent, or one without a uri, is treated as a camera capture into
   * cameraImageUri; a picked file deletes the unused row. The uri is cleared on every path, so a
   * later cancel cannot delete a kept photo.
   */
  private void handleImagePickerResult(final int resultCode, final Intent data) {
    if (resultCode != RESULT_OK) {
      if (cameraImageUri != null) {
        getContentResolver().delete(cameraImageUri, null, null);
        cameraImageUri = null;
      }
      return;
    }

    final Uri selectedImage = (data == null || data.getData() == null) ? cameraImageUri : data.getData();
    if (cameraImageUri != null && !cameraImageUri.equals(selectedImage)) {
      getContentResolver().delete(cameraImageUri, null, null);
    }
    cameraImageUri = null;

    // imagePath takes the lookup result before the emptiness check, so an empty result replaces
    // any earlier path.
    imagePath = getPathFromUri(application, selectedImage);

    if (StringUtils.isEmpty(imagePath)) {
      return;
    }

    // Guards against the view having been nulled in onDestroy.
    if (mImageThumb != null) {
      Picasso.get().load(new File(imagePath)).transform(new CircleTransform()).into(mImageThumb);
    }
  }

  /**
   * isRequestInFlight is the in-flight flag. validateAndBuildRequest sets it and
   * RegistrationCallback.onComplete clears it, or the no-network branch when nothing is sent.
   */
  private void submitRegistration() {
    // Send request only if progress is not visibke
    if (!isRequestInFlight()) {
      // A false result has already shown any message and left the flag unset, so returning is
      // enough.
      if (!validateAndBuildRequest()) {
        return;
      }

      if (!application.isNetworkAvailable()) {
        Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
        // Validation already set the flag, and no callback will clear it on this path.
        setRequestInFlight(false);
        return;
      }

      // The log payload mirrors the request but leaves out the blood type and the Base64 image;
      // FileName is null when no photo was chosen.
      final JsonObject logData = new JsonObject();
      logData.addProperty("DeviceId", registerRequest.getDeviceId());
      logData.addProperty("Nickname", registerRequest.getNickname());
      logData.addProperty("BirthdayYear", registerRequest.getBirthdayYear());
      logData.addProperty("BirthdayMonth", registerRequest.getBirthdayMonth());
      logData.addProperty("BirthdayDay", registerRequest.getBirthdayDay());
      // -- Add Latitude and Longitude and Address
      logData.addProperty("Latitude", registerRequest.getLatitude());
      logData.addProperty("Longitude", registerRequest.getLongitude());
      logData.addProperty("SettingAddress", registerRequest.getAddress());
      logData.addProperty("GenderId", registerRequest.getGenderId());
      logData.addProperty("Work", registerRequest.getWork());
      logData.addProperty("Message", registerRequest.getMessage());
      logData.addProperty("FileName", registerRequest.getFileName());
      Puree.send(new EventLog("Register User", logData));

      // The outcome arrives through RegistrationCallback, whose onComplete re-enables submission.
      application.getDataHolder().registerUser(registerRequest, new RegistrationCallback());
    }
  }


  /**
   * A denied camera request (4) still opens the picker with file choices. A denied storage request
   * (2) ends the flow.
   */
  @Override
  protected void onPermissionDenied(final int requestCode) {
    if (requestCode == 4) {
      openImagePicker();
    }
  }

  /**
   * Chains the two permissions. Granting storage (2) moves on to the camera check, which may
   * prompt again and come back here with 4. Granting camera opens the picker.
   */
  @Override
  protected void onPermissionGranted(final int requestCode) {
    boolean result = false;

    if (requestCode == 2) {
      result = checkAndRequestPermission(Manifest.permission.CAMERA, 4);
    } else if (requestCode == 4) {
      result = true;
    }

    if (result) {
      openImagePicker();
    }
  }

  private class RegistrationCallback implements ApiCallback {
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(final ApiResponse response) {
      final RegisterResponse result = (RegisterResponse) response;

      // Only a positive status counts as success. Otherwise the user stays on this screen, and
      // onComplete re-enables the button.
      if (result.statusCode > 0) {
        application.getAppStore().setUserId(result.userId);
        application.getAppStore().setUserToken(result.userToken);
        application.getAppStore().setUserKey(result.userKey);
        application.setSessionRegistry(result.sessionRegistry);
        // UserId is kept in the user preferences as well as in the app store.
        preferences.edit().putInt("UserId", result.userId).apply();
        startService(new Intent(getApplication(), FcmInstanceIDListenerService.class));

        Puree.send(new InfoLog(String.format("Register User Success [ User ID - %s ]", result.userId)));
        RegisterActivity.this.onSetupComplete();
        final Intent homeIntent = new Intent(getApplication(), HomeActivity.class);
        // The home screen starts in a new task and finish removes this screen, so back does not
        // return to registration.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        finish();
      }
    }

    @Override
    public void onFailure(final ApiResponse serviceResponse) {
      // Failure is only logged; no message is shown to the user.
      Puree.send(new LogEvent("Register User Failure",
              String.format("[ Status Code - %s : Message - %s ]",
                      serviceResponse.statusCode, serviceResponse.message)));
    }

    @Override
    public void onComplete() {
      registerRequest = null;
      // プログレスを非表示
      RegisterActivity.this.setRequestInFlight(false);
    }
  }

  /**
   * The setters are called by the nested dialog fragments through their activity reference.
   */
  public void setBloodTypeText(final String bloodType) {
    mTextBloodType.setText(bloodType);
  }

  public void setGenderText(final String gender) {
    mTextGender.setText(gender);
  }

  public void setPlaceNameText(final String placeName) {
    mTextPlaceName.setText(placeName);
  }

  /**
   * setContentView must precede bind, and bind must precede setupListeners. The preferences loaded
   * here are read by validation and by onSuccess.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    ButterKnife.bind(this);
    Puree.send(new ScreenEvent("Register"));
    preferences = MyApplication.getUserPreferences();
    setupListeners();
  }

  /**
   * Stores the zero-based month as given and displays it plus one; month 0 with day 5 is shown
   * with 1 and 5.
   */
  @Override
  public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
    birthYear = year;
    birthMonth = month;
    birthDay = dayOfMonth;

    mTextBirthday.setText(getString(R.string.label_birthday_format,
            year, month + 1, dayOfMonth));
  }

  /**
   * Drops references to views and state. The static selections are not reset, so they carry over
   * to the next instance.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    placeLatitudes = null;
    placeLongitudes = null;
    preferences = null;
    cameraImageUri = null;
    imagePath = null;
    registerRequest = null;
    mTextProfile = null;
    mEditTextNickname = null;
    mTextGender = null;
    mTextBirthday = null;
    mTextBloodType = null;
    mEditTextWork = null;
    mTextPlaceName = null;
    mEditTextMessage = null;
    mImageThumb = null;
    mCheckboxPrivacyPolicy = null;
    mTextTos = null;
    mTextPrivacyPolicy = null;
    mBtnRegister = null;
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    // activityResult is handled once here and then cleared, so a later resume does not process it
    // again.
    if (activityResult != null) {
      switch (activityResult.getRequestCode()) {
        // Image picker
        case 100:
          handleImagePickerResult(activityResult.getResultCode(), activityResult.getData());
          break;
        // Place data returned with the selected coordinates and address
        case 101:
          if (activityResult.getResultCode() == RESULT_OK) {
            // Missing extras fall back to 0. On RESULT_OK, getData() is assumed to be non-null.
            latitude = activityResult.getData().getDoubleExtra("latitude", 0);
            longitude = activityResult.getData().getDoubleExtra("longitude", 0);
            final String address = activityResult.getData().getStringExtra("setAddress");
            mTextPlaceName.setText(address);
          }
          break;
      }

      // Reset after any request code, including codes not handled above, so the chooser and place
      // dialog can open again.
      isPickerOpen = false;
      activityResult = null;
    }
  }
}
