/*
 * Blocks the UI while the device is offline and closes itself once connectivity returns. A
 * TimerTask checks CommonFunctions.isConnected every 2000 ms after a 2000 ms delay, starting from
 * onResume. onStop cancels it, and onResume builds a new task each time because a cancelled
 * TimerTask cannot be scheduled again. Closing always goes through onBackPressed, which returns
 * RESULT_OK.
 */
package com.alrovik.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alrovik.R;
import com.alrovik.base.BaseActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NoInternetActivity extends BaseActivity {
    TextView btnRefresh;
    Timer timer;
    TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nointernet);
        initViews();
        // The refresh button does not check the network itself; it simply closes the screen with
        // RESULT_OK.
        btnRefresh.setOnClickListener(view -> onBackPressed());
        timer = new Timer();
        startTask();

    }

    /**
     * Only builds the task; scheduling happens in onResume. The task cancels itself on the first
     * check that finds a connection, so it closes the screen once.
     */
    private void startTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtils.e("Checking connectivity....");
                if (CommonFunctions.isConnected(NoInternetActivity.this)) {
                    LogUtils.e("Internet connected");
                    timerTask.cancel();
                    ToastUtils.makeSnackToast(NoInternetActivity.this, "Internet connection is back");
                    runOnUiThread(() -> onBackPressed());
                }
            }
        };

    }

    @Override
    protected void initViews() {
        super.initViews();
        btnRefresh = findViewById(R.id.btnRefresh);
    }

    @Override
    protected void onStop() {
        if (timerTask != null)
            timerTask.cancel();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // timerTask is non-null after onCreate, so every resume replaces the task and schedules it
        // on the same Timer.
        if (timerTask != null) {
            startTask();
            timer.schedule(timerTask, 2000, 2000);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
