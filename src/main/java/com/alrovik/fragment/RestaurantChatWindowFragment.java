/*
 * Shows a chat thread between the logged-in user and a restaurant about an order, and sends the
 * user's text, photos and voice notes to the same order_help endpoint the thread is read from.
 * getAllMessages fetches messages with a GET and appends them to allMessages. setupAdapter then
 * regroups allMessages into feed, a mixed list of Dategroup headers and Message rows that backs
 * ChatAdapter. sendMessage uploads one message as multipart and appends the server's echo to both
 * lists. After the first successful fetch, a Handler runnable polls every 5 seconds, passing the
 * id of the last message in feed; onStop cancels the polling and onResume restarts it. Voice notes
 * use a MediaRecorder shared by the RecordView callbacks, the hold-to-record touch listener and
 * onStop. Photos go through a camera/gallery chooser that is guarded by runtime permission checks.
 */
package com.alrovik.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.R;
import com.alrovik.activity.MainActivity;
import com.alrovik.adapters.ChatAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.FileUtil;
import com.alrovik.common.StickHeaderItemDecoration;
import com.alrovik.common.Validators;
import com.alrovik.common.swipetocancel.ViewProxy;
import com.alrovik.models.Dategroup;
import com.alrovik.models.Message;
import com.alrovik.models.OrderHistory;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantChatWindowFragment extends BaseFragment {

    /**
     * Read once when the fragment object is constructed, so every request made by this instance
     * uses the id of the user logged in at that moment.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();

    /**
     * Backing list handed to ChatAdapter; it holds Dategroup headers and Message items in display
     * order, and each change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * Every message received or sent during this fragment's life, in arrival order; setupAdapter
     * rebuilds feed from this list.
     */
    private ArrayList<Message> allMessages = new ArrayList<>();
    /**
     * Holds only the batch parsed from the most recent fetch response; it is cleared before each
     * parse.
     */
    private ArrayList<Message> oldMessages = new ArrayList<>();

    private ImageView ivBackArrow;
    private EditText etMessage;
    private LinearLayout llBackArrow;
    private TextView tvScreenTitle;
    private ImageView ivCamera;
    private ImageView ivSend;
    private RecordView recordView;
    private RecordButton recordButton;
    private Chronometer chronometer;

    private LinearLayout llInputMain;
    private LinearLayout llRecordingView;
    private ImageView ivRecordingStatus;
    private ImageView ivRecord;
    private TextView tvRecordingTime;
    private View slideText;
    /**
     * -1 means the finger has not yet dragged far enough to reach the slide-to-cancel text, so no
     * drag origin is recorded.
     */
    private float startedDraggingX = -1;
    /**
     * Starts at dp(100), which is 100, and is recomputed and capped at 80 once a drag origin is
     * recorded.
     */
    private float distCanMove = dp(100);

    private String intentRestaurantId;
    private String intentOrderId;
    private String intentRestaurantLogo;

    RecyclerView rvMessages;
    private ChatAdapter chatAdapter;
    MediaRecorder mediaRecorder;
    /**
     * Request code for the audio-recording permission request; onRequestPermissionsResult branches
     * on it.
     */
    public static final int RequestPermissionCode = 1;
    Random random;
    /**
     * Last image picked or captured, and the one passed to sendMessage with is_attach "1".
     */
    File userImageFile;
    Uri fileUri;
    /**
     * Set by createImageFile before the camera starts; the camera branch of onActivityResult reads
     * the photo back from this path.
     */
    String currentPhotoPath;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Permissions checked before the photo chooser opens; all three must be granted for
     * checkGallaryPermission to return true.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static, so every instance shares it; after each fetch it is set to the image_url of the
     * first message in allMessages and copied to the adapter.
     */
    public static String multiMediaPath;
    /**
     * True until the first fetch response arrives; the progress dialog is shown only while it is
     * true.
     */
    private boolean firstTime = true;
    /**
     * When true, the back key starts MainActivity in a cleared task instead of popping this
     * fragment.
     */
    private boolean OrderPlace = false;
    /**
     * When non-null after the first fetch, an opening message about this order is sent
     * automatically, and the field is then set to null so the message is sent only once.
     */
    private OrderHistory orderHistory;
    /**
     * Set on the first successful fetch; onResume restarts polling only after that has happened.
     */
    boolean messagesFetched = false;

    /**
     * The returned fragment carries no arguments, so the restaurant and order ids read in
     * onCreateView stay null unless arguments are set on it before it is shown.
     */
    public static RestaurantChatWindowFragment getInstance() {
        return new RestaurantChatWindowFragment();
    }

    /**
     * Reads the screen's inputs from the arguments. A non-null order_history JSON overrides
     * restaurant_id and order_id. For example, an order with restaurant.id 12 and id 340 yields
     * intentRestaurantId "12" and intentOrderId "340", whatever the other arguments held.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            intentRestaurantId = getArguments().getString("restaurant_id");
            intentOrderId = getArguments().getString("order_id");
            intentRestaurantLogo = getArguments().getString("restaurant_logo");
            OrderPlace = getArguments().getBoolean("order_place");
            String orderHistoryDetails = getArguments().getString("order_history");
            // Gson returns null for a null string, so a missing order_history leaves orderHistory
            // null and skips the override below.
            orderHistory = new Gson().fromJson(orderHistoryDetails, OrderHistory.class);
            if (orderHistory != null) {
                intentRestaurantId = String.valueOf(orderHistory.restaurant.id);
                intentOrderId = String.valueOf(orderHistory.id);
            }
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_restaurant_chat_window, container, false);
    }

    /**
     * setListeners reads the views assigned in initViews, so those fields must already be set when
     * this runs.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
        // The first fetch has no last_id and is not a pull, so it may send the automatic order
        // message and it starts the polling cycle.
        getAllMessages(null, false);
    }

    /**
     * Looks up the views, builds the adapter around feed with the restaurant logo, and adds a
     * sticky date-header decoration backed by the same adapter.
     */
    @Override
    protected void initViews(@NonNull View parentView) {
        super.initViews(parentView);

        rvMessages = parentView.findViewById(R.id.rvMessages);
        etMessage = parentView.findViewById(R.id.etMessage);
        ivCamera = parentView.findViewById(R.id.ivCamera);
        ivSend = parentView.findViewById(R.id.ivSend);
        ivRecord = parentView.findViewById(R.id.ivRecord);
        ivBackArrow = parentView.findViewById(R.id.ivBackArrow);
        llBackArrow = parentView.findViewById(R.id.llBackArrow);
        tvUserName = parentView.findViewById(R.id.tvUserName);
        tvScreenTitle = parentView.findViewById(R.id.tvScreenTitle);
        tvScreenTitle.setVisibility(View.VISIBLE);
        tvScreenTitle.setText("Chat");
        recordButton = parentView.findViewById(R.id.record_button);
        recordView = parentView.findViewById(R.id.record_view);
        ImageView basketImageView = recordView.findViewById(R.id.basket_img);
        basketImageView.setColorFilter(Color.WHITE);
        llInputMain = parentView.findViewById(R.id.llInputMain);
        llRecordingView = parentView.findViewById(R.id.llRecordingView);
        tvRecordingTime = parentView.findViewById(R.id.tvRecordingTime);
        ivRecordingStatus = parentView.findViewById(R.id.ivRecordingStatus);
        chronometer = parentView.findViewById(R.id.chronometer);
        slideText = parentView.findViewById(R.id.slideText);

        chatAdapter = new ChatAdapter(feed, (position, mInstitutionalData) -> {

        }, intentRestaurantLogo);

        rvMessages.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvMessages.setAdapter(chatAdapter);
        // The decoration is given the adapter so it can find header items for the sticky date
        // label.
        rvMessages.addItemDecoration(new StickHeaderItemDecoration(chatAdapter));

        // Send starts dimmed to 40% and disabled; the TextWatcher in setListeners enables it once
        // the text is non-blank.
        ivSend.setAlpha((float) 0.4);
        ivSend.setEnabled(false);

        // Focus the root view of the fragment
        parentView.setFocusableInTouchMode(true);
        // The root view must hold focus in touch mode, otherwise the key listener below never
        // receives the back key.
        parentView.requestFocus();

        // Handles back only on ACTION_UP and consumes it by returning true; ACTION_DOWN and other
        // keys return false and fall through to default handling.
        parentView.setOnKeyListener((v1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (OrderPlace) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing task before
                        // MainActivity starts, so back from there does not return to this chat.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Wires every input on the screen; runs once per created view, after initViews.
     */
    private void setListeners() {
        // The status dot starts blinking now, but it is only seen while the recording row is
        // visible.
        blinkRecording();
        ivSend.setOnClickListener(v -> {
            if (!Validators.isNullOrEmpty(etMessage.getText().toString())) {
                // The trimmed-length check blocks whitespace-only input; the text is sent trimmed
                // with is_attach "0", and the field is cleared immediately without waiting for the
                // server.
                if (etMessage.getText().toString().trim().length() > 0) {
                    sendMessage(etMessage.getText().toString().trim(), null, "0");
                    etMessage.setText("");
                    CommonFunctions.hideKeyboard(getActivity(), etMessage);
                }
            }
        });

        ivCamera.setOnClickListener(v -> {
            // The chooser opens only when all permissions are already granted; otherwise the flow
            // continues in onRequestPermissionsResult under PERMISSION_CODE_STORAGE.
            boolean isPermisionGet = checkGallaryPermission();
            if (isPermisionGet) {
                pickImage();
            }
        });

        recordButton.setRecordView(recordView);
        // RecordView callbacks: onStart creates the recorder and hides the input row, onFinish
        // stops it and uploads the file, and onCancel and onLessThanSecond discard the recording.
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                //Start Recording..
                startRecording();
                llInputMain.setVisibility(View.INVISIBLE);
                recordButton.setVisibility(View.GONE);
                LogUtils.e("RecordView:::", "onStart");

            }

            @Override
            public void onCancel() {
                //On Swipe To Cancel
                cancelRecording();
                LogUtils.e("RecordView:::", "onCancel");

            }

            @Override
            public void onFinish(long recordTime) {
                //Stop Recording..
                stopRecording();
                llInputMain.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                LogUtils.e("RecordView:::", "onFinish");

                LogUtils.e("RecordTime:::", String.valueOf(recordTime));
            }

            @Override
            public void onLessThanSecond() {
                //When the record time is less than One Second
                llInputMain.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                cancelRecording();
                LogUtils.e("RecordView:::", "onLessThanSecond");
            }
        });

        // The input row and record button come back only after the basket animation finishes, so
        // they do not overlap it during a swipe-cancel.
        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                LogUtils.e("RecordView", "Basket Animation Finished");
                llInputMain.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
            }
        });

        ivRecord.setOnClickListener((v) -> {

        });


        // Hold-to-record gesture on ivRecord: DOWN starts recording and the timer, MOVE drives
        // slide-to-cancel, and UP stops and uploads.
        ivRecord.setOnTouchListener((v, event) -> {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    startRecording();
                    startRecordingTimer();
                    break;
                case MotionEvent.ACTION_MOVE:

                    float moveX = event.getX();
                    // event.getX is relative to ivRecord, so a negative value means the finger is
                    // left of the button. With distCanMove 80, an x of -90 cancels the recording.
                    if (moveX < -distCanMove) {
                        cancelRecording();
                    }

                    // Adds the button's own x to turn the touch x into the parent's coordinates,
                    // which is the space slideText is positioned in.
                    moveX = ViewProxy.getX(ivRecord) + moveX;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideText.getLayoutParams();

                    // Once a drag origin exists, the text follows the finger and fades. With
                    // distCanMove 80 and dist -40, leftMargin becomes 30 - 40 = -10 and alpha 1 -
                    // 40/80 = 0.5; at dist -100, alpha would be -0.25 and is clamped to 0.
                    if (startedDraggingX != -1) {
                        float dist = (moveX - startedDraggingX);
                        params.leftMargin = dp(30) + (int) dist;
                        slideText.setLayoutParams(params);
                        float alpha = 1.0f + dist / distCanMove;
                        if (alpha > 1) {
                            alpha = 1;
                        } else if (alpha < 0) {
                            alpha = 0;
                        }
                        ViewProxy.setAlpha(slideText, alpha);
                    }

                    // The drag origin is recorded only when the finger comes within 30 of
                    // slideText's right edge. distCanMove is then set to half the row space left
                    // beside the text. For example, (400 - 200 - 48) / 2 = 76 is kept, while a
                    // value of 0 or less, or above 80, becomes 80.
                    if (moveX <= ViewProxy.getX(slideText) + slideText.getWidth() + dp(30)) {
                        if (startedDraggingX == -1) {
                            startedDraggingX = moveX;
                            distCanMove = (llRecordingView.getMeasuredWidth() - slideText.getMeasuredWidth() - dp(48)) / 2.0f;
                            if (distCanMove <= 0) {
                                distCanMove = dp(80);
                            } else if (distCanMove > dp(80)) {
                                distCanMove = dp(80);
                            }
                        }
                    }

                    // Dragging back right past the starting point resets the text to margin 30 and
                    // full opacity and clears the origin, so the next leftward drag starts over.
                    if (params.leftMargin > dp(30)) {
                        params.leftMargin = dp(30);
                        slideText.setLayoutParams(params);
                        ViewProxy.setAlpha(slideText, 1);
                        startedDraggingX = -1;
                    }
                    break;

                // The recorder is null if permission was missing or a move already cancelled it;
                // only a live recorder is stopped and uploaded. Returning false ends handling of
                // this gesture.
                case MotionEvent.ACTION_UP:
                    stopRecordingTimer();
                    if (mediaRecorder != null) {
                        stopRecording();
                    }
                    return false;
            }
            // Returning true for DOWN and MOVE keeps the following events of the gesture coming to
            // this listener.
            return true;
        });


        llBackArrow.setOnClickListener(v -> getActivity().onBackPressed());

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s, trims, and toggles the send button's alpha and
                // enabled state together, matching the initial state set in initViews.
                if (etMessage.getText().toString().trim().length() == 0) {
                    ivSend.setAlpha((float) 0.4);
                    ivSend.setEnabled(false);
                } else {
                    ivSend.setAlpha(1f);
                    ivSend.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A smaller bottom than before means the list lost height, for example when the keyboard
        // opens. The scroll to the last item is posted 100 ms later so it runs after the new
        // layout is applied.
        rvMessages.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom < oldBottom) {
                rvMessages.postDelayed(() -> rvMessages.scrollToPosition(rvMessages.getAdapter().getItemCount() - 1), 100);
            }
        });
    }

    /**
     * Returns true only when none of requiredPermissions is denied. Denied permissions that have a
     * rationale trigger an explanation dialog whose ALLOW button requests every denied one; with
     * no rationale they are requested directly. Both paths return false and leave the rest to
     * onRequestPermissionsResult.
     */
    private boolean checkGallaryPermission() {
        List<String> permissionDenied = new ArrayList<>();
        List<String> permissionRequired = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                permissionDenied.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    permissionRequired.add(permission);
                }
            }
        }
        if (permissionRequired.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Storage permission required");
            alertDialogBuilder.setMessage("To access your photo we required storage permission, Please allow to continue.");
            alertDialogBuilder.setPositiveButton("ALLOW", (dialog, which) -> {
                // Fragment.requestPermissions delivers the result to this fragment's
                // onRequestPermissionsResult under PERMISSION_CODE_STORAGE.
                requestPermissions(permissionDenied.toArray(new String[permissionDenied.size()]), Constants.PERMISSION_CODE_STORAGE);
            }).setNegativeButton("DENY", (dialog, which) -> {
                dialog.dismiss();
            }).create().show();
            return false;
        } else if (permissionDenied.size() > 0) {
            requestPermissions(permissionDenied.toArray(new String[permissionDenied.size()]), Constants.PERMISSION_CODE_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Stops and releases the recorder and deletes the partial file. MediaRecorder.stop throws when
     * no valid data was captured; the catch still releases and clears the recorder, but the file
     * is left in place in that case.
     */
    private void cancelRecording() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                if (audioFile.exists()) {
                    audioFile.delete();
                }
                LogUtils.e("Recoding Cancelled");
            } catch (Exception e) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        }
    }

    /**
     * Swaps the input row and record button for the recording row and restarts the chronometer
     * from the current elapsed-real-time clock.
     */
    private void startRecordingTimer() {
        llInputMain.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        llRecordingView.setVisibility(View.VISIBLE);
        tvRecordingTime.setText("Recording ");
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * Reverses startRecordingTimer and freezes the chronometer at its current reading.
     */
    private void stopRecordingTimer() {
        llInputMain.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        llRecordingView.setVisibility(View.GONE);
        chronometer.stop();
    }

    /**
     * Fades alpha from 1 to 0 in 500 ms and back again, endlessly, giving a full blink every 1000
     * ms.
     */
    private void blinkRecording() {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        ivRecordingStatus.startAnimation(animation);
    }

    /**
     * Requires WRITE_EXTERNAL_STORAGE and RECORD_AUDIO. Without them it only requests permission
     * and leaves mediaRecorder null, which the touch and record callbacks check before stopping.
     */
    private void startRecording() {
        random = new Random();
        if (checkPermission()) {
            String AudioSavePathInDevice = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/AlroVik/Chat/Audio/";
            File directory = new File(AudioSavePathInDevice);
            // The name is the current time plus " Recording.mp3", so two recordings started within
            // the same second get the same path.
            String recordFileName = CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd HH:mm:ss") + " Recording" + ".mp3";
            if (!directory.exists()) {
                directory.mkdirs();
            }

            audioFile = new File(directory, recordFileName);
            mediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: audio source, then output format, then encoder,
            // then output file, then prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The File overload of setOutputFile exists only from API 26; older versions get the
            // absolute path string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaRecorder.setOutputFile(audioFile);
            } else {
                mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            }

            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

        } else {
            requestPermission();
        }
    }

    /**
     * Output file of the current or most recent recording; written by startRecording and read by
     * stopRecording and cancelRecording.
     */
    File audioFile;

    /**
     * Stops and releases the recorder, then uploads the file as is_attach "2"; sendMessage deletes
     * it after a successful upload. If stop throws, the recorder is released, nothing is sent, and
     * a toast reports the failure.
     */
    private void stopRecording() {

        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            sendMessage(null, new File(audioFile.getAbsolutePath()), "2");
            mediaRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            ToastUtils.makeToast(getActivity(), "Recording failed");
        }
    }

    /**
     * Rebuilds feed from allMessages. The first pass collects distinct day labels in order of
     * first appearance; the second adds each label's header followed by its messages. For example,
     * messages dated Mon, Mon, Tue give [Mon header, m1, m2, Tue header, m3]. Each message is
     * formatted once per day label, so the cost grows with days times messages.
     */
    private void setupAdapter() {
        ArrayList<String> dates = new ArrayList<>();
        feed.clear();
        for (Message message :
                allMessages) {
            String date = CommonFunctions.formatTimestampZulu(message.created, "EEE dd MMM, yyyy");
            if (!dates.contains(date)) {
                dates.add(date);
                LogUtils.e(date);
            }
        }
        for (String date :
                dates) {
            Dategroup dateGroup = new Dategroup(date);
            feed.add(dateGroup);
            for (Message message :
                    allMessages) {
                if (CommonFunctions.formatTimestampZulu(message.created, "EEE dd MMM, yyyy").equals(date)) {
                    feed.add(message);
                }
            }
        }
        chatAdapter.notifyDataSetChanged();
        // The scroll is skipped on an empty feed, where size - 1 would be -1.
        if (feed.size() != 0) {
            rvMessages.scrollToPosition(feed.size() - 1);
        }

    }

    /**
     * GETs the thread for this user and restaurant, with admin "0" and nopaginate "1", adding
     * last_id when given. pull is false only for the first call from onViewCreated; pull is true
     * for polls, which suppress the no-internet prompt and do not restart the polling chain.
     */
    private void getAllMessages(String last_id, boolean pull) {
        if (firstTime && getActivity() != null)
            getActivity().runOnUiThread(() -> progressDialog.show());
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(loggedInUser.id));
        params.put("restaurant_id", intentRestaurantId);
        params.put("admin", "0");
        params.put("nopaginate", "1");

        if (last_id != null) params.put("last_id", last_id);

        AndroidNetworking.get(ApiEndPoints.order_help)
                .addQueryParameter(params)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        messagesFetched = true;

                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        // Set only on success, so the progress dialog would show again on a later
                        // fetch if the first one failed.
                        firstTime = false;

                        // TypeToken carries the generic List<Message> type to Gson, which a plain
                        // class literal cannot express.
                        Type type = new TypeToken<List<Message>>() {
                        }.getType();
                        oldMessages.clear();
                        oldMessages.addAll(new Gson().fromJson(response.toString(), type));
                        allMessages.addAll(oldMessages);

                        // Null when no messages exist yet; the adapter reads image_path when it
                        // renders media.
                        multiMediaPath = allMessages.size() > 0 ? allMessages.get(0).image_url : null;
                        chatAdapter.image_path = multiMediaPath;


                        // The automatic opening message replaces the rebuild here; sendMessage's
                        // response rebuilds the whole feed because the text contains the marker
                        // phrase it checks for.
                        if (!pull && orderHistory != null) {
                            sendMessage("Hi, I've had an issue with my order. Order " + orderHistory.order_number + ", "
                                    + CommonFunctions.formatTimestampZulu(orderHistory.created, "EEE dd MMM") + ". Please help resolve this issue", null, "0");
                            orderHistory = null;
                        } else {
                            setupAdapter();
                        }

                        // Polling starts only from the initial fetch; after that the runnable
                        // reposts itself, and setAutoFetch removes any pending run first.
                        if (!pull) setAutoFetch();
                    }

                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();

                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        // Polls fail silently; only the initial fetch shows the no-internet prompt
                        // when the device is offline.
                        if (!pull && !CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * is_attach is "0" for text, "1" for an image and "2" for a voice note, going by the callers
     * in this class. Only "2" shows the progress dialog, and every type's response dismisses it.
     */
    private void sendMessage(String message, File attach, String is_attach) {
        if (is_attach.equals("2") && getActivity() != null && progressDialog != null)
            getActivity().runOnUiThread(() -> progressDialog.show());

        HashMap<String, String> parameters = new HashMap<>();

        // Attachments send an empty message field; message is only read for "0".
        if (is_attach.equalsIgnoreCase("0")) {
            parameters.put("message", message);
        } else {
            parameters.put("message", "");
        }
        parameters.put("customer_id", String.valueOf(loggedInUser.id));
        parameters.put("order_id", intentOrderId);
        parameters.put("restaurant_id", intentRestaurantId);
        parameters.put("admin", "0");
        parameters.put("status", "1");
        parameters.put("is_attach", is_attach);


        ANRequest.MultiPartBuilder multiPartBuilder = AndroidNetworking.upload(ApiEndPoints.order_help)
                .addMultipartParameter(parameters);

        // Any value other than "0" adds the file under the multipart name "attach", so attach must
        // be non-null in that case.
        if (!is_attach.equalsIgnoreCase("0"))
            multiPartBuilder.addMultipartFile("attach", attach);

        multiPartBuilder
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // The server's response is parsed as the stored message and added to both
                        // lists, so it keeps any id the server assigned and later polls can use it
                        // as last_id.
                        Message sentMessage = new Gson().fromJson(result.toString(), Message.class);
                        feed.add(sentMessage);
                        allMessages.add(sentMessage);
                        // The automatic order message triggers a full rebuild so it is grouped
                        // under a date header. Other sends are appended at the end of feed without
                        // a new header, even if the date has changed, until the next rebuild.
                        if (message != null && message.contains("Hi, I've had an issue with my order.")) {
                            setupAdapter();
                        } else {
                            chatAdapter.notifyDataSetChanged();
                            rvMessages.scrollToPosition(feed.size() - 1);
                        }

                        // The uploaded local file, whether a recording or an image, is deleted
                        // only after a successful response.
                        if (attach != null && attach.exists())
                            attach.delete();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();

                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());

                        JSONObject errorBody;
                        try {
                            // The error body is read as JSON and its "message" is toasted. A
                            // missing body or a non-JSON body is caught and only printed, so no
                            // toast appears.
                            errorBody = new JSONObject(anError.getErrorBody().toString());
                            ToastUtils.makeToast(FacebookSdk.getApplicationContext(), errorBody.getString("message"));
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * The multiplier is 1, so this is just the ceiling of value. For example, dp(30) is 30 and
     * dp(12.2) is 13.
     */
    public static int dp(float value) {
        return (int) Math.ceil(1 * value);
    }

    /**
     * Removing before posting keeps at most one pending poll, so repeated calls from onResume and
     * the first fetch do not stack.
     */
    private void setAutoFetch() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For this code the result array follows requestPermission's order, WRITE_EXTERNAL_STORAGE
        // then RECORD_AUDIO; a denial of either only shows a toast, and recording is not retried.
        if (requestCode == RequestPermissionCode) {
            if (grantResults.length > 0) {
                boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (!StoragePermission || !RecordPermission) {
                    ToastUtils.makeToast(getActivity(), "Permissions denied");
                }
            }
        } else if (requestCode == Constants.PERMISSION_CODE_STORAGE) {
            // Each requested permission is re-checked. A still-denied one whose rationale flag is
            // false is treated as blocked, because the system stops offering the prompt once the
            // user has chosen not to be asked again.
            List<String> permissions_request = new ArrayList<>(), permission_denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission))
                        permissions_request.add(permission);
                    else
                        permission_denied.add(permission);
                }
            }
            // Opens the chooser only when nothing is still denied. Blocked permissions lead to a
            // dialog that opens this app's system settings page. Otherwise, when only rationale
            // cases remain, a toast is shown.
            if (permission_denied.size() == 0 && permissions_request.size() == 0) {
                pickImage();
            } else if (permission_denied.size() > 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Some permissions required");
                alertDialogBuilder.setMessage("To access your photo we require storage and camera permission, Please allow to continue.");
                alertDialogBuilder.setPositiveButton("ALLOW", (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package",
                            getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                }).setNegativeButton("DENY", (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
            } else {
                ToastUtils.makeToast(getActivity(), "Permission denied");
            }
        }
    }

    /**
     * The click handler matches the chosen item by its label text, so any label changed in options
     * must be changed in the comparisons too.
     */
    private void pickImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    dispatchTakePictureIntent();
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, Constants.CODE_IMAGE_PICKER);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Launches the camera only if some activity handles ACTION_IMAGE_CAPTURE and the output file
     * was created. EXTRA_OUTPUT makes the camera write the full image to that file instead of
     * returning a thumbnail.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
                // matches a provider declared for the app and the file lies under one of its
                // configured paths.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "com.alrovik.curryloungewolverhampton.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, Constants.CODE_CAMERA_PICKER);
            }
        }
    }

    /**
     * createTempFile adds generated digits between the prefix and ".jpg", giving a unique name
     * such as JPEG_ plus the timestamp plus _ plus those digits, in the app's external pictures
     * folder. The path is kept in currentPhotoPath for the camera result.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The three request-code checks are separate ifs, not else-ifs; each branch that gets a usable
     * file uploads it as is_attach "1".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.CODE_IMAGE_PICKER && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            try {
                Uri file = data.getData();
                // The picked content URI is turned into a File by FileUtil.from; an IOException is
                // only printed, and nothing is sent.
                userImageFile = FileUtil.from(getActivity(), file);
                if (userImageFile != null && userImageFile.exists()) {
                    sendMessage(null, userImageFile, "1");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == Constants.CODE_CAMERA_PICKER && resultCode == Activity.RESULT_OK) {
            // For the camera, the picture is already at currentPhotoPath; it is registered with
            // the gallery, decoded, scaled and saved, and the resulting file is sent.
            FileUtil.refreshGallery(getActivity(), currentPhotoPath);
            // BitmapFactory.decodeFile returns null when the file cannot be decoded.
            Bitmap imageBitmap = BitmapFactory.decodeFile(currentPhotoPath);
            userImageFile = FileUtil.saveScaledPhotoToFile(getActivity(), imageBitmap, currentPhotoPath);
            if (userImageFile != null && userImageFile.exists()) {
                sendMessage(null, userImageFile, "1");
            }
        }
        if (requestCode == Constants.PERMISSION_CODE_STORAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Reads a SELECTED_PHOTOS list from the result; only the first URI is used,
                    // and any others are ignored.
                    ArrayList<Uri> selectedPhotos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                    if (selectedPhotos != null && selectedPhotos.size() > 0) {
                        List<Uri> uris = new ArrayList<>(selectedPhotos); // Convert to List
                        fileUri = uris.get(0);
                        String path = getPath(fileUri);
                        // getPath returns null when the resolver gives no cursor, and the branch
                        // then stops without sending.
                        if (path == null) return;
                        userImageFile = myApp.createAndSaveFile(new File(path));
                        if (userImageFile != null && userImageFile.exists())
                            sendMessage(null, userImageFile, "1");
                    }
                }
            }
        }
    }

    /**
     * Resolves a content URI to a file path through MediaStore's DATA column, reading the first
     * row of the query.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    /**
     * True only when both WRITE_EXTERNAL_STORAGE and RECORD_AUDIO are granted; the check uses the
     * application context, not the activity.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests through the activity with RequestPermissionCode, in the order that
     * onRequestPermissionsResult reads the results.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * Runs the polling runnable; onStop removes its pending posts.
     */
    Handler handler = new Handler();
    /**
     * Finds the last Message in feed order with a nonzero id and polls with it as last_id. For
     * example, feed [header, id 5, id 9, header, id 0] gives last_id "9", because id 0 is skipped.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String last_id = null;
            for (Object obj :
                    feed) {
                if (obj instanceof Message) {
                    Message message = (Message) obj;
                    if (message.id != 0)
                        last_id = String.valueOf(message.id);
                }
            }
            getAllMessages(last_id, true);
            // Reposts itself right after starting the request, so polls continue every 5 s whether
            // or not earlier responses have arrived.
            handler.postDelayed(runnable, 5000);
        }
    };

    @Override
    public void onResume() {
        // onStop removed the pending poll, so this restarts it, but only after the first
        // successful fetch has started the cycle.
        if (messagesFetched) {
            setAutoFetch();
        }
        super.onResume();
        // The receiver is registered only when broadcastReceiver is non-null, and onStop
        // unregisters it under the same condition.
        if (getActivity() != null && broadcastReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver((broadcastReceiver),
                    new IntentFilter("pushNotification"));
    }

    @Override
    public void onStop() {
        // Stops polling first so no fetch is started while the fragment is stopped.
        handler.removeCallbacks(runnable);

        // A recording in progress is discarded rather than sent. stop can throw when nothing was
        // captured, so release runs regardless and the field is cleared for the next start.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver((broadcastReceiver));
        }
        super.onStop();
    }
}
