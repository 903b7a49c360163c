/*
 * Runs a support chat screen. It loads the user's message history from the chat endpoint and
 * groups it under date headers into one mixed `feed` list that `ChatAdapter` renders, then polls
 * for newer messages every 10 seconds. Typed text, picked or captured images and recorded voice
 * notes all go out through `sendMessage` as one multipart upload. Its success handler adds the
 * returned message to the feed and, driven by the shared `shouldShow`, `isOrderHelp` and
 * `selectedMsg` flags, may refetch history, show the recent-orders snippet or load order follow-up
 * questions. The first load runs in a fixed chain: `getAllMessages`, then
 * `getGernaralQuestionMessages`, which adds a welcome message and starts polling. Storage, camera
 * and microphone permissions are requested before images or audio are handled.
 */
package com.alrovik.fragment;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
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

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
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
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.MainActivity;
import com.alrovik.adapters.ChatAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.FileUtil;
import com.alrovik.common.StickHeaderItemDecoration;
import com.alrovik.common.Validators;
import com.alrovik.models.ChatMainQuestion;
import com.alrovik.models.ChatMiniOrderSnippet;
import com.alrovik.models.ChatOrder;
import com.alrovik.models.ChatSubQuestion;
import com.alrovik.models.Dategroup;
import com.alrovik.models.Message;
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

public class AlrovikChatWindowFragment extends BaseFragment {

    /**
     * Evaluated once, when the fragment object is constructed. Its `id` becomes the `user_id` or
     * `id` parameter of every request and the sender of locally built messages, so this instance
     * does not see a user change made afterwards.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();

    /**
     * Returns a fragment with no arguments, so `OrderPlace` stays false unless the caller later
     * sets a bundle containing "order_place".
     */
    public static AlrovikChatWindowFragment getInstance() {
        AlrovikChatWindowFragment chatWindowFragment = new AlrovikChatWindowFragment();
        return chatWindowFragment;
    }

    RecyclerView rvMessages;
    private EditText etMessage;
    private ImageView ivSend, ivBackArrow, ivCamera, ivRecordingStatus, ivRecord;
    private RecordButton recordButton;
    private RecordView recordView;
    private TextView tvScreenTitle, tvRecordingTime;
    private LinearLayout llInput, llBackArrow, llInputMain, llRecordingView;
    private ChatAdapter chatAdapter;
    /**
     * The one list the adapter draws, mixing `Dategroup` headers, `Message` objects, question
     * cards and order snippets. `setupAdapter` clears and rebuilds it from `allMessages`, so
     * entries appended directly (question cards, the order snippet) vanish at the next rebuild;
     * only `selectedMsg` is re-added.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * The history that date grouping is built from. A full load replaces it, a poll with a last id
     * appends to it, and the welcome message is added to it.
     */
    private ArrayList<Message> allMessages = new ArrayList<>();
    /**
     * Scratch list holding just the most recent `getAllMessages` response before it is merged into
     * `allMessages`.
     */
    private ArrayList<Message> oldMessages = new ArrayList<>();
    private ArrayList<ChatOrder> miniOrders = new ArrayList<>();
    private ArrayList<ChatMainQuestion> chatMainQuestions = new ArrayList<>();
    private ArrayList<ChatMainQuestion> chatOrdersQuestions = new ArrayList<>();
    /**
     * Becomes true after the first typed message's response has been handled. Both send branches
     * issue the same request; only `shouldShow` differs.
     */
    private boolean messageSent = false;
    String AudioSavePathInDevice = null;
    File audioFile;
    Random random;
    public static final int RequestPermissionCode = 1;
    private Chronometer chronometer;
    /**
     * `shouldShow` marks the first typed send, whose response hides the input and shows the main
     * question card. `isOrderHelp` turns true once the recent-orders snippet is shown and changes
     * `sendMessage`'s refetch rule. `firstTime` limits the progress dialog to the initial load.
     * `OrderPlace` selects the back-key behaviour.
     */
    private boolean shouldShow = false, isOrderHelp = false, firstTime = true, OrderPlace = false;

    /**
     * Checked before image picking. `onRequestPermissionsResult` re-examines the same permissions
     * under `PERMISSION_CODE_STORAGE`.
     */
    private String[] requiredPermissions = {READ_EXTERNAL_STORAGE, CAMERA, WRITE_EXTERNAL_STORAGE};
    File userImageFile;
    String currentPhotoPath;
    Uri fileUri;
    MediaRecorder mediaRecorder;
    /**
     * A locally built bot reply shown after a sub-question is sent. While it is non-null, polling
     * skips its request, `getAllMessages` omits `last_id` and clears `allMessages`, and
     * `setupAdapter` appends it after the date groups once and then resets it to null.
     */
    private Message selectedMsg;
    boolean messagesFetched = false;
    /**
     * The no-argument `Handler` binds to the Looper of the thread that constructs the fragment;
     * the polling runnable is posted and removed here.
     */
    Handler handler = new Handler();
    /**
     * Polling task. It walks the whole feed and keeps the id of the last `Message` whose id is
     * non-zero, skipping headers, cards and entries with id 0. For example, with a feed of
     * [header, id 41, id 42, question card, id 0], `lastId` is "42". If the feed holds no such
     * message, `lastId` stays null and the fetch is a full load.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String lastId = null;
            for (Object obj: feed) {
                if (obj instanceof  Message) {
                    Message m = (Message)obj;
                    if (m.id != 0) {
                        lastId = String.valueOf(m.id);
                    }
                }
            }
            // While a local reply is pending, the network request is skipped but the task still
            // reschedules itself, so polling resumes once `selectedMsg` is cleared.
            if (selectedMsg == null) {
                getAllMessages(lastId, true);
            }
            // Reposts itself every 10000 ms whether or not a request was made. Only
            // `removeCallbacks` in `setAutoFetch` and `onStop` interrupt the loop.
            handler.postDelayed(runnable, 10000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflation; with no arguments bundle the flag keeps its false default.
        if (getArguments() != null) {
            OrderPlace = getArguments().getBoolean("order_place");
        }
        return inflater.inflate(R.layout.fragment_alrovik_chat_window, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wires input, recording and layout listeners and starts the blinking recording indicator
        // before the first fetch is issued.
        setListeners();
        // Initial full load: no `last_id`, and `autoFetch` false so the response chains into the
        // general questions request that starts polling.
        getAllMessages(null, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        rvMessages = view.findViewById(R.id.rvMessages);
        etMessage = view.findViewById(R.id.etMessage);
        ivSend = view.findViewById(R.id.ivSend);
        llInput = view.findViewById(R.id.llInput);
        ivBackArrow = view.findViewById(R.id.ivBackArrow);
        llBackArrow = view.findViewById(R.id.llBackArrow);
        tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvScreenTitle.setVisibility(View.VISIBLE);
        tvScreenTitle.setText("Chat");
        recordButton = view.findViewById(R.id.record_button);
        recordView = view.findViewById(R.id.record_view);
        ImageView basketImageView = recordView.findViewById(R.id.basket_img);
        basketImageView.setColorFilter(Color.WHITE);
        ivCamera = view.findViewById(R.id.ivCamera);
        ivRecord = view.findViewById(R.id.ivRecord);
        llInputMain = view.findViewById(R.id.llInputMain);
        llRecordingView = view.findViewById(R.id.llRecordingView);
        tvRecordingTime = view.findViewById(R.id.tvRecordingTime);
        ivRecordingStatus = view.findViewById(R.id.ivRecordingStatus);
        chronometer = view.findViewById(R.id.chronometer);
        // Send starts dimmed and disabled; the text watcher enables it once the trimmed text is
        // non-empty.
        ivSend.setAlpha(0.4f);
        ivSend.setEnabled(false);

        // The adapter reports the tapped item and its feed position. Sub-question and order cards
        // remove themselves from the feed before their selection is sent, so each can be answered
        // once.
        chatAdapter = new ChatAdapter(feed, (position, items) -> {
            if (items instanceof ChatSubQuestion) {
                ChatSubQuestion chatSubQuestion = (ChatSubQuestion) items;
                feed.remove(position);
                chatAdapter.notifyDataSetChanged();
                // A "sub" card sends its question text as the user's message and passes a local
                // reply built from the first sub-question. On success `sendMessage` shows that
                // reply and stores it in `selectedMsg`. This branch assumes `sub_question` has at
                // least one entry.
                if (chatSubQuestion.type.equalsIgnoreCase("sub")) {
                    sendMessage(null,
                            chatSubQuestion.question,
                            new Message(chatSubQuestion.sub_question.get(0).question,
                                    loggedInUser.id,
                                    1),
                            null,null,"0");
                    // Restores the text input and record button that the first-send response hid.
                    toggleInputLayout(true);
                } else if (chatSubQuestion.type.equalsIgnoreCase("order_help")){
                    sendMessage(null,
                            chatSubQuestion.question,
                            new Message(true,
                                    chatSubQuestion.question,
                                    loggedInUser.id,
                                    0,
                                    CommonFunctions.formatMili(System.currentTimeMillis(), "yyyy-MM-dd'T'hh:mm:ssZ")),
                            null,null,"0");
                    toggleInputLayout(true);
                }
            } else if (items instanceof ChatOrder) {
                ChatOrder order = (ChatOrder) items;
                feed.remove(position);
                chatAdapter.notifyDataSetChanged();
                sendMessage(order.id,
                        "Order #" + order.order_number + " from " + order.restaurant.restaurant_name,
                        null,"chat-order-question",null,"0");
            }
        });
        rvMessages.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvMessages.addItemDecoration(new StickHeaderItemDecoration(chatAdapter));
        rvMessages.setAdapter(chatAdapter);

        // The root view must be focusable and focused for its key listener below to receive the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if( keyCode == KeyEvent.KEYCODE_BACK )
            {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // When opened with "order_place", back starts `MainActivity` in a cleared task
                    // instead of popping this screen.
                    if (OrderPlace) {
                        startActivity(new Intent(getActivity(), MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        getActivity().onBackPressed();
                    }
                    // Only `ACTION_UP` is consumed, so back acts once per press; the `ACTION_DOWN`
                    // event falls through and returns false.
                    return true;
                }
            }
            return false;
        } );
    }

    private void setListeners() {
        // Starts the infinite fade on the recording status icon once; it keeps running while the
        // recording view is hidden.
        blinkRecording();
        ivSend.setOnClickListener(view -> {
            // Two guards: the first rejects null or empty text, and the trim check below drops
            // whitespace-only input.
            if (Validators.isNullOrEmpty(etMessage.getText().toString()))
                return;
            if (etMessage.getText().toString().trim().length() > 0) {
                // The first typed message sets `shouldShow`, so its response hides the input and
                // shows the main question card instead of refetching history.
                if (!messageSent) {
                    shouldShow = true;
                    sendMessage(null, etMessage.getText().toString().trim(), null, null,null,"0");
                } else {
                    sendMessage(null, etMessage.getText().toString().trim(), null, null,null,"0");
                }
                // Cleared as soon as the request is issued, not on success. The text watcher then
                // disables the send button.
                etMessage.setText("");
            }
        });
        ivCamera.setOnClickListener(v -> {
            // The picker opens directly only when all three permissions are already held.
            // Otherwise the permission result handler reopens it after a grant.
            if (checkGallaryPermission())
                pickImage();
        });

        // Links the button to the record view so the button's press, slide and release gestures
        // produce the `OnRecordListener` callbacks below.
        recordButton.setRecordView(recordView);
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                startRecording();
                // `INVISIBLE` rather than `GONE`, so the input row keeps its space while the
                // record view overlays it.
                llInputMain.setVisibility(View.INVISIBLE);
                LogUtils.e("RecordView:::","onStart");
            }

            @Override
            public void onCancel() {
                cancelRecording();
                LogUtils.e("RecordView:::","onCancel");
            }

            @Override
            public void onFinish(long time) {
                // A completed recording is uploaded through `stopRecording` as an `is_attach` "2"
                // message.
                stopRecording();
                llInputMain.setVisibility(View.VISIBLE);
                LogUtils.e("RecordView:::","onFinish");
                LogUtils.e("RecordTime:::", String.valueOf(time));
            }

            @Override
            public void onLessThanSecond() {
                // A press shorter than a second discards the recording instead of sending it.
                llInputMain.setVisibility(View.VISIBLE);
                cancelRecording();
                LogUtils.e("RecordView:::","onLessThanSecond");
            }
        });

        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                LogUtils.e("RecordView","Basket Animation Finished");
                llInputMain.setVisibility(View.VISIBLE);
            }
        });

        ivRecord.setOnClickListener(view -> {

        });

        // Press-and-hold recording on `ivRecord`. `ACTION_DOWN` returns true so the view keeps
        // receiving the gesture, including the `ACTION_UP` that stops the recording and uploads
        // it.
        ivRecord.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRecording();
                    startRecordingTimer();
                    return true;
                case MotionEvent.ACTION_UP:
                    stopRecordingTimer();
                    // `mediaRecorder` stays null when `startRecording` lacked permission, so there
                    // is nothing to stop.
                    if (mediaRecorder != null) {
                        stopRecording();
                    }
                    return false;
            }

            return true;
        });

        llBackArrow.setOnClickListener(view -> getActivity().onBackPressed());

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (etMessage.getText().toString().trim().length() == 0) {
                    ivSend.setAlpha(0.4f);
                    ivSend.setEnabled(false);
                } else {
                    ivSend.setAlpha(1.0f);
                    ivSend.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // When the list's bottom edge moves up, as when the keyboard opens, it scrolls to the last
        // item after 100 ms so the newest entry stays in view.
        rvMessages.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom < oldBottom) {
                rvMessages.postDelayed(() -> rvMessages.scrollToPosition(rvMessages.getAdapter().getItemCount() - 1), 100);
            }
        });
    }

    /**
     * Returns true only when none of `requiredPermissions` is denied. If any denied permission
     * warrants a rationale, it shows an explanation dialog whose ALLOW button requests all denied
     * permissions. Otherwise it requests them directly. In both denied cases it returns false, and
     * the outcome arrives in `onRequestPermissionsResult` under `PERMISSION_CODE_STORAGE`.
     */
    private boolean checkGallaryPermission() {
        ArrayList<String> notGrantedPermissionsList = new ArrayList<>();
        ArrayList<String> shouldShowList = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                notGrantedPermissionsList.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission))
                    shouldShowList.add(permission);
            }
        }
        if (shouldShowList.size() > 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                    .setTitle("Storage permission required")
                    .setMessage("To access your photo we required storage permission, Please allow to continue.")
                    .setPositiveButton("ALLOW", (dialog, which) -> {
                        requestPermissions(notGrantedPermissionsList.toArray(new String[notGrantedPermissionsList.size()]), Constants.PERMISSION_CODE_STORAGE);
                    }).setNegativeButton("DENY", (dialog, which) -> dialog.dismiss());
            alert.create().show();
            return false;
        } else if (notGrantedPermissionsList.size() > 0) {
            requestPermissions(notGrantedPermissionsList.toArray(new String[notGrantedPermissionsList.size()]), Constants.PERMISSION_CODE_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Hides or shows the text input and the record button together; the first-send response hides
     * them and a sub-question or order-help tap restores them.
     */
    private void toggleInputLayout(boolean show) {
        if (show) {
            llInput.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
        } else {
            llInput.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stops and releases the recorder without uploading. `MediaRecorder.stop` throws when too
     * little has been recorded, and the catch still releases the recorder and nulls it so later
     * null checks see no active recording.
     */
    private void cancelRecording() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                if (new File(AudioSavePathInDevice).exists()) {
                    File file = new File(AudioSavePathInDevice);
                    file.delete();
                }
                LogUtils.e( "Recoding Cancelled");
            } catch (Exception e) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        }
    }

    /**
     * Swaps the input row for the recording row. The chronometer base is set to now, so it counts
     * up from zero.
     */
    private void startRecordingTimer() {
        llInputMain.setVisibility(View.GONE);
        llRecordingView.setVisibility(View.VISIBLE);
        tvRecordingTime.setText("Recording ");
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    private void stopRecordingTimer() {
        llInputMain.setVisibility(View.VISIBLE);
        llRecordingView.setVisibility(View.GONE);
        chronometer.stop();
    }

    /**
     * Fades the status icon from opaque to transparent over 500 ms and back, repeating forever:
     * one blink per second.
     */
    private void blinkRecording() {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        ivRecordingStatus.startAnimation(anim);
    }

    /**
     * Needs both `WRITE_EXTERNAL_STORAGE` and `RECORD_AUDIO`. Without them it only requests the
     * permissions and leaves `mediaRecorder` null.
     */
    private void startRecording() {
        random = new Random();
        if (checkPermission()) {
            String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File chatDirectory = new File(fullPath + "/AlroVik/Chat/Audio/");
            // The file name is the current time formatted to seconds followed by " Recording.mp3";
            // two recordings started within the same second get the same name.
            String fileName = CommonFunctions.formatMili(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " Recording.mp3";

            // Creates the whole directory chain on first use.
            if (!chatDirectory.exists()) {
                chatDirectory.mkdirs();
            }
            audioFile = new File(chatDirectory, fileName);

            // Source, format and encoder must be set before `prepare()`, in this order, as
            // `MediaRecorder` requires.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The `File` overload of `setOutputFile` exists only from API 26 (O); older versions
            // take the path string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaRecorder.setOutputFile(audioFile);
            } else {
                mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            }
            try {
                // `prepare()` must precede `start()`. If either throws, the recorder stays
                // assigned but unstarted, and a later `stopRecording` fails into its catch,
                // releases it and shows "Recording failed".
                mediaRecorder.prepare();
                mediaRecorder.start();

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            requestPermission();
        }
    }

    /**
     * `stop()` then `release()` must succeed before the file is uploaded with `is_attach` "2". Any
     * exception skips the upload, releases the recorder and shows a toast. After a successful
     * upload, `sendMessage` deletes the local file.
     */
    private void stopRecording() {
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            sendMessage(null, null, null, null,new File(audioFile.getAbsolutePath()), "2");
            mediaRecorder = null;
        } catch (Exception e) {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            ToastUtils.makeToast(getActivity(), "Recording failed");
        }
    }

    /**
     * Rebuilds `feed` from `allMessages`. First it collects distinct day labels in order of first
     * appearance, then for each label it adds a header followed by every message on that day. For
     * example, messages dated Mon, Tue, Mon give labels [Mon, Tue] and feed [Mon header, msg1,
     * msg3, Tue header, msg2].
     */
    private void setupAdapter() {
        ArrayList<String> datesList = new ArrayList<>();

        feed.clear();
        for (Message m : allMessages) {
            String date = CommonFunctions.formatTimestampZulu(m.created,"EEE dd MMM, yyyy");
            if (!datesList.contains(date))
                datesList.add(date);
        }

        for (String date : datesList) {
            feed.add(new Dategroup(date));
            for (Message m : allMessages){
                String singleMessageDate = CommonFunctions.formatTimestampZulu(m.created,"EEE dd MMM, yyyy");
                if (singleMessageDate.equals(date)) {
                    feed.add(m);
                }
            }
        }
        // The pending local reply goes after all date groups and is cleared, so it appears exactly
        // once and polling can resume.
        if (selectedMsg != null) {
            feed.add(selectedMsg);
            selectedMsg = null;
        }
        chatAdapter.notifyDataSetChanged();
        // The progress dialog is dismissed only for a non-empty feed. With no history it stays up
        // until the general questions response rebuilds the feed with the welcome message.
        if (feed.size() > 0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressDialog.dismiss());
            }
            rvMessages.scrollToPosition(feed.size() - 1);
        }
    }

    /**
     * Fetches chat history for this user and restaurant with pagination off. `lastId` is the
     * newest server id seen during polling. `autoFetch` false marks the initial load that chains
     * the general questions request.
     */
    private void getAllMessages(String lastId, boolean autoFetch) {
        if (firstTime && getActivity() != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", String.valueOf(loggedInUser.id));
        hashMap.put("restuarant_id", MyApp.RESTAURANT_ID);
        hashMap.put("admin", "0");
        hashMap.put("nopaginate", "1");
        // `last_id` is sent only for a poll with no pending local reply; otherwise the request
        // asks for the full history.
        if (selectedMsg == null && lastId != null) {
            hashMap.put("last_id", lastId);
        }

        AndroidNetworking.get(ApiEndPoints.chat)
                .addQueryParameter(hashMap)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        LogUtils.e("FETCHED::",response.toString());
                        messagesFetched = true;

                        Type type = new TypeToken<List<Message>>(){}.getType();
                        oldMessages.clear();
                        oldMessages.addAll(new Gson().fromJson(response.toString(), type));
                        // The adapter's `image_path` is taken from the first returned message's
                        // `image_url`.
                        if (oldMessages.size() > 0)
                            chatAdapter.image_path = oldMessages.get(0).image_url;
                        // `&&` binds tighter than `||`. History is replaced when a local reply is
                        // pending, or when this was a full load that returned something; otherwise
                        // the response is appended. For example, a poll with `lastId` "42"
                        // returning two messages appends them, while an empty full load keeps the
                        // existing history.
                        if (selectedMsg != null || lastId == null && oldMessages.size() > 0) {
                            allMessages.clear();
                        }
                        allMessages.addAll(oldMessages);
                        setupAdapter();

                        // Only the initial load requests the general questions; polls and
                        // post-send refetches do not.
                        if (!autoFetch) {
                            getGernaralQuestionMessages("chat-general-question");
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        anError.printStackTrace();
                        // The no-internet handling runs only for the initial load, so failed polls
                        // fail silently every 10 seconds.
                        if (!autoFetch) {
                            if (!CommonFunctions.isConnected(getActivity())) {
                                myApp.noInternet(getActivity());
                            }
                        }
                    }
                });
    }

    /**
     * Loads the first page of this customer's orders, three per page. It wraps them in one snippet
     * card appended to `feed` and sets `isOrderHelp`, which changes `sendMessage`'s refetch rule.
     * The snippet is not in `allMessages`, so the next `setupAdapter` rebuild drops it.
     */
    private void getMiniOrders() {
        AndroidNetworking.get(ApiEndPoints.orders)
                .addQueryParameter("customer_id", String.valueOf(loggedInUser.id))
                .addQueryParameter("per_page", "3")
                .addQueryParameter("page", "1")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Type type = new TypeToken<List<ChatOrder>>(){}.getType();
                        try {
                            miniOrders.clear();
                            miniOrders.addAll(new Gson().fromJson(response.getJSONArray("data").toString(), type));
                            feed.add(new ChatMiniOrderSnippet("Hello, Please select your order for which you seek support", miniOrders));
                            isOrderHelp = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        chatAdapter.notifyDataSetChanged();
                        if (feed.size() > 0) {
                            rvMessages.scrollToPosition(feed.size() - 1);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        LogUtils.e("get mini message error::"+anError.getErrorBody());
                        anError.printStackTrace();
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Posts the user id to the chat endpoint joined with the given suffix. On success, the first
     * question's text becomes a bot welcome message stamped with the current time and added to
     * `allMessages`. This is also the call that first starts polling.
     */
    private void getGernaralQuestionMessages(String nextPageQuestions) {
        if (firstTime && getActivity() != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        AndroidNetworking.post(ApiEndPoints.chat+nextPageQuestions)
                .addBodyParameter("id",String.valueOf(loggedInUser.id))
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Cleared only on success, so the progress dialog keeps showing for later
                        // `getAllMessages` calls until this request succeeds.
                        firstTime = false;
                        Type type = new TypeToken<List<ChatMainQuestion>>(){}.getType();
                        chatMainQuestions.clear();
                        chatMainQuestions.addAll(new Gson().fromJson(response.toString(), type));
                        // The first question is also reused by the first-send response, which
                        // appends `chatMainQuestions.get(0)` as a card.
                        if (chatMainQuestions.size() > 0) {
                            Message welcomeMessage = new Message(chatMainQuestions.get(0).question,
                                    loggedInUser.id,
                                    1,
                                    CommonFunctions.formatMili(System.currentTimeMillis(), "yyyy-MM-dd'T'hh:mm:ss.SSSSSS'Z'"));
                            allMessages.add(welcomeMessage);
                        }
                        setupAdapter();
                        // `setAutoFetch` resets any pending poll, so repeated successes still
                        // leave a single polling loop.
                        setAutoFetch();
                    }
                    @Override
                    public void onError(ANError anError) {
                        LogUtils.e("get question error::"+anError.getErrorBody());
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                    }
                });
    }

    /**
     * Fetches the questions for the given suffix and appends only the first one, flagged
     * `forOrder`, as a card. An empty response returns without touching the feed.
     */
    private void getOrderQuestionMessages(String nextPageQuestions) {
        AndroidNetworking.get(ApiEndPoints.chat+nextPageQuestions)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Type type = new TypeToken<List<ChatMainQuestion>>(){}.getType();
                        chatOrdersQuestions.clear();
                        chatOrdersQuestions.addAll(new Gson().fromJson(response.toString(), type));
                        if (chatOrdersQuestions.size() == 0) return;
                        ChatMainQuestion chatMainQuestion = chatOrdersQuestions.get(0);
                        Log.e("chat main::",new Gson().toJson(chatMainQuestion));
                        chatMainQuestion.forOrder = true;
                        feed.add(chatMainQuestion);
                        chatAdapter.notifyDataSetChanged();
                        if (feed.size() > 0) {
                            rvMessages.scrollToPosition(feed.size() - 1);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        LogUtils.e("get question error::"+anError.getErrorBody());
                        anError.printStackTrace();
                    }
                });
    }

    /**
     * Uploads one chat message as multipart. Callers pass `attach` "0" for text, "1" for an image
     * and "2" for a voice note, with the file in `attachment`. `orderId` tags an order selection,
     * `m` is an optional local reply and `nextPageQuestions` an optional follow-up suffix.
     * `attach` must be non-null, since it is compared before anything else.
     */
    private void sendMessage(String orderId, String message, Message m, String nextPageQuestions, File attachment, String attach) {
        // Only audio uploads show the progress dialog up front; every success or failure path
        // dismisses it.
        if ((attach.equals("2")) && getActivity() != null && progressDialog != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // For attachments the `message` text is sent empty, whatever the caller passed.
        if (attach.equalsIgnoreCase("0")) {
            hashMap.put("message", message);
        } else {
            hashMap.put("message", "");
        }
        hashMap.put("user_id", String.valueOf(loggedInUser.id));
        // `order_id` is omitted when `orderId` is null or empty, so ordinary messages carry no
        // order.
        if (!Validators.isNullOrEmpty(orderId))
            hashMap.put("order_id", orderId);
        hashMap.put("restaurant_id", MyApp.RESTAURANT_ID);
        hashMap.put("admin", "0");
        hashMap.put("status", "1");
        hashMap.put("is_attach",attach);
        ANRequest.MultiPartBuilder multiPartBuilder = AndroidNetworking.upload(ApiEndPoints.chat)

                .addMultipartParameter(hashMap);
        // The file goes in the "attach" part whenever `attach` is not "0".
        if (!attach.equalsIgnoreCase("0")) {
            multiPartBuilder.addMultipartFile("attach", attachment);
        }
        multiPartBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The server's echo of the sent message is parsed and appended straight to
                        // the feed, ahead of any refetch.
                        Message sentMessage = new Gson().fromJson(response.toString(), Message.class);
                        feed.add(sentMessage);
                        // The first typed message hides the input and shows the main question
                        // card, if one was loaded, without refetching history.
                        if (shouldShow) {
                            toggleInputLayout(false);
                            if (chatMainQuestions.size() > 0)
                                feed.add(chatMainQuestions.get(0));
                            chatAdapter.notifyDataSetChanged();
                            messageSent = true;
                            CommonFunctions.hideKeyboard(getActivity(), etMessage);
                            rvMessages.scrollToPosition(feed.size() - 1);
                            shouldShow = false;
                        } else {
                            if (m != null) {
                                // An order-help reply is not displayed. Instead the recent orders
                                // are fetched for the user to pick from.
                                if (m.order_help) {
                                    getMiniOrders();
                                } else {
                                    // Any other local reply is shown now and kept in
                                    // `selectedMsg`, so the refetch below clears history and
                                    // `setupAdapter` re-appends it after the server messages.
                                    feed.add(m);
                                    selectedMsg = m;
                                }
                            }
                            // Before the order snippet has appeared, every send refetches the full
                            // history except the order-help one. Afterwards, a full refetch
                            // happens only when a local reply is pending.
                            if (!isOrderHelp) {
                                if (m == null) {
                                    getAllMessages(null, true);
                                } else {
                                    if (!m.order_help) {
                                        getAllMessages(null, true);
                                    }
                                }
                            } else if (selectedMsg != null){
                                getAllMessages(null, true);
                            }

                            // The uploaded local file is deleted after a successful send, which
                            // covers both the recorded audio and the copied image. A failed send
                            // keeps it.
                            if (attachment != null && attachment.exists()) {
                                attachment.delete();
                            }

                            chatAdapter.notifyDataSetChanged();

                            if (feed.size() > 0) {
                                rvMessages.scrollToPosition(feed.size() - 1);
                            }

                            // Only an order selection passes a suffix, so only it appends the
                            // order follow-up question card.
                            if (!Validators.isNullOrEmpty(nextPageQuestions)) {
                                getOrderQuestionMessages(nextPageQuestions);
                            }
                        }

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        LogUtils.e("send message error::"+anError.getErrorBody());
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Offers camera, gallery or cancel, matching the tapped option by its label text. Camera goes
     * through `dispatchTakePictureIntent`; gallery uses `ACTION_PICK` on external images, with its
     * result under `CODE_IMAGE_PICKER`.
     */
    private void pickImage() {
        final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo"))
                {
                    dispatchTakePictureIntent();
                }
                else if (options[item].equals("Choose from Gallery"))
                {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, Constants.CODE_IMAGE_PICKER);
                }
                else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Launches only when some activity can handle image capture. An `IOException` while creating
     * the target file leaves `photoFile` null, so nothing is launched. The `FileProvider` content
     * URI lets the camera app write into this app's file, and the result returns under
     * `CODE_CAMERA_PICKER`.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "com.alrovik.sampleshop.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, Constants.CODE_CAMERA_PICKER);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // `createTempFile` inserts a unique number between prefix and suffix, so captures within
        // the same second still get distinct files in the app's external pictures directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Kept so `onActivityResult` can find the photo, since the camera result carries no path.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    // Requesting storage and audio recording permissions
    private void requestPermission() {
        // The requested order matters: the `RequestPermissionCode` branch of
        // `onRequestPermissionsResult` reads storage at index 0 and audio at index 1.
        ActivityCompat.requestPermissions(getActivity(), new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // `RequestPermissionCode` covers the recording permissions; `PERMISSION_CODE_STORAGE`
        // covers the image permissions from `checkGallaryPermission`.
        if (requestCode == RequestPermissionCode) {
            if (grantResults.length > 0) {
                // Indexes follow the order of the array in `requestPermission`.
                boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean RecordAudioPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (!StoragePermission || !RecordAudioPermission) {
                    ToastUtils.makeToast(getActivity(), "Permissions denied");
                }
            }
        } else if (requestCode == Constants.PERMISSION_CODE_STORAGE) {
            ArrayList<String> retryList = new ArrayList<>();
            ArrayList<String> notGrantedPermissionsList = new ArrayList<>();

            // Each requested permission is re-checked. A still-denied one that may show a
            // rationale goes to the retry list; one that may not, meaning the user chose not to be
            // asked again, goes to the list that sends the user to app settings.
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission))
                        retryList.add(permission);
                    else
                        notGrantedPermissionsList.add(permission);
                }
            }
            // All granted opens the picker; permanently denied permissions lead to the app settings page.
            if (notGrantedPermissionsList.size() == 0 && retryList.size() ==0) {
                pickImage();

            } else if (notGrantedPermissionsList.size() > 0) {

                AlertDialog.Builder dontShowAlert = new AlertDialog.Builder(getActivity())
                        .setTitle("Some permissions required")
                        .setMessage("To access your photo we require storage and camera permission, Please allow to continue.")
                        .setPositiveButton("ALLOW", (dialog, which) -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }).setNegativeButton("DENY", (dialog, which) -> {
                            dialog.dismiss();
                        });
                dontShowAlert.create().show();
            } else {
                ToastUtils.makeToast(getActivity(), "Permission denied");
            }
        }
    }

    /**
     * True only when both storage write and audio recording are granted; the checks use the
     * application context obtained through `FacebookSdk`.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);

        int result1 = ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(),
                RECORD_AUDIO);

        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Removing before posting keeps at most one pending poll, so calls from `onResume` and the
     * general questions response cannot start parallel loops.
     */
    private void setAutoFetch() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick is copied to a local file by `FileUtil.from` and sent as an image. A null
        // intent or an `IOException` sends nothing.
        if ((requestCode == Constants.CODE_IMAGE_PICKER) && resultCode == RESULT_OK) {
            if (data == null) return;
            try {
                Uri selectedImage = data.getData();
                userImageFile = FileUtil.from(getActivity(), selectedImage);
                if (userImageFile != null && userImageFile.exists()) {
                    sendMessage(null, null, null, null,userImageFile,"1");

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The camera wrote to `currentPhotoPath`. The file is rescanned into the gallery, decoded,
        // saved scaled by `FileUtil`, and sent if the resulting file exists.
        if (requestCode == Constants.CODE_CAMERA_PICKER) {
            FileUtil.refreshGallery(getActivity(), currentPhotoPath);
            Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath);
            userImageFile = FileUtil.saveScaledPhotoToFile(getActivity(), bitmap, currentPhotoPath);
            if (userImageFile != null && userImageFile.exists()) {
                sendMessage(null, null, null, null,userImageFile, "1");
            }
        }
        // Results under this code carry a "SELECTED_PHOTOS" list. Only the first URI is used: it
        // is resolved to a file path, copied through `myApp.createAndSaveFile` and sent as an
        // image. A null path stops here.
        if (requestCode == Constants.PERMISSION_CODE_STORAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<Uri> images = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                    if (images != null && images.size() > 0) {
                        List<Uri> imageList = new ArrayList<>(images);
                        fileUri = imageList.get(0);
                        String path = getPath(fileUri);
                        if (path == null) return;
                        userImageFile = myApp.createAndSaveFile(new File(path));
                        if (userImageFile != null && userImageFile.exists()) {
                            sendMessage(null, null, null, null,userImageFile,"1");
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves a media URI to its file path through the `DATA` column of the first row. It returns
     * null when the resolver gives no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    @Override
    public void onResume() {
        // Polling is restarted only once a history fetch has succeeded. Before that, the initial
        // chain starts it from the general questions response.
        if (messagesFetched) {
            setAutoFetch();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stops polling while the screen is not visible. Any recording in progress is stopped and
        // released here; `stop()` can throw when little was recorded, so it is caught and
        // `release()` still runs.
        handler.removeCallbacks(runnable);
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        super.onStop();
    }
}
