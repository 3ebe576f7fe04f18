/*
 * Shows a start screen that fetches a JSON config from a remote service on a background task and
 * copies its fields into AppSettings. Until that load ends, a progress bar replaces the start
 * button. When the task finishes, it posts message 1 through the handler, which reveals the button
 * and sets ready. After that, either a button press or a touch on the screen launches MainActivity
 * with the fetched version string and closes this screen. onCreate first fills in default theme
 * colors, creates the database file if it is absent and colors the status bar, then starts the
 * load.
 */
package com.pritanex.tubefree.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pritanex.tubefree.MainActivity;
import com.pritanex.tubefree.R;

import java.io.File;

import org.json.JSONObject;

import unnamed.ColorDefaults;
import unnamed.DatabaseHelper;
import unnamed.DimensionUtils;
import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.BackgroundLoadTask;
import unnamed.AppSettings;
import unnamed.ThemeColors;

public class HomeActivity extends AppCompatActivity implements View.OnTouchListener {

    public AppSettings settings;
    public View mainView;
    public Button startButton;
    public ProgressBar progressBar;
    public BackgroundLoadTask loadTask;
    public boolean ready = false;
    public String versionApp = "";

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there and may touch
     * views; returning false leaves the message unconsumed, so the Handler's own handleMessage
     * also runs.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // getInt yields 0 when the key is absent, so only the value 1 sent by
            // postProgressMessage changes anything.
            int message = msg.getData().getInt("message");
            if (message == 1) {
                progressBar.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                ready = true;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        settings = new AppSettings(this);

        // Set and save theme color if it's missing.
        if (settings.getThemeColors()
                .getBackgroundColor() == 0) {
            settings.setThemeColor(ColorDefaults.getDefaultTheme());
        }
        // Mode and style are reset to 0 on every launch, whatever was stored before.
        settings.setMode(0);

        settings.setStyle(0);

        // Theme colors used for the status bar
        ThemeColors themeColors = settings.getThemeColors();

        // Main view root
        mainView = findViewById(R.id.view_main);
        // Touches anywhere on the root view go to onTouch, which only acts once ready is true.
        mainView.setOnTouchListener(this);
        mainView.setBackgroundColor(settings.getThemeColors()
                .getBackgroundColor());

        // Setup the UI Elements
        progressBar = findViewById(R.id.progressBar);
        // SRC_IN keeps the spinner's shape but paints it white.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

        startButton = findViewById(R.id.btn_start_app);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });

        // Initialize DB
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // Only the file's existence is checked, so an existing database is kept rather than
        // recreated on each start.
        String pathData = getDatabasePath("DataOLDB.db")
                .getPath();
        File f = new File(pathData);
        if (!f.exists()) {
            databaseHelper.createDatabase();
        }

        // Apply general UI colors
        applyStatusBarColor(themeColors);

        // Fetch remote config in background
        loadRemoteConfig();
    }

    /**
     * finish removes this screen from the back stack, so Back from MainActivity does not return
     * here; versionApp is empty if the config had no such key or the load failed.
     */
    public final void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("strVersionApp", versionApp);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches before the config load finishes are ignored; returning false leaves the event
        // unconsumed.
        if (ready)
            startMainActivity();
        return false;
    }

    public final void loadRemoteConfig() {
        // Cancels any earlier load so at most one task refers to loadTask and writes settings.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        // Hidden until the handler receives message 1, which keeps the user from starting before
        // settings are written.
        startButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new BackgroundLoadTask(this) {
            @Override
            public void runInBackground() {
                try {
                    // The request URL is the result of DimensionUtils.resolve followed directly by
                    // the app's package name.
                    String url = DimensionUtils.resolve("") + getPackageName();
                    HttpClient client = new HttpClient();
                    HttpRequest request = new HttpRequest.Builder().url(url)
                            .build();
                    String data = client.newCall(request)
                            .execute()
                            .body()
                            .string();
                    // The body is parsed only if it is non-empty and contains the text
                    // "packageName"; otherwise every setting keeps its earlier value, but
                    // onFinished still signals completion.
                    if (!TextUtils.isEmpty(data) && data.contains("packageName")) {
                        JSONObject jsonObject = new JSONObject(data);
                        // Each key has its own try block, so a missing or non-convertible value
                        // skips only that one setting and the rest are still applied.
                        try {
                            // Stored in the activity field and later passed to MainActivity as the
                            // extra "strVersionApp".
                            versionApp = jsonObject.getString("versionApp");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // getInt also accepts a numeric string, but it throws for other text,
                            // and that exception is caught here.
                            settings.setInterstitialAdType(jsonObject.getInt("large"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            settings.setYoutubeApiKey(jsonObject.getString("youtube_api_key"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            settings.setHd(jsonObject.getInt("isHD"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            settings.setParserOnlineGd(jsonObject.getInt("isParserOnlineGD"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setBannerAdType(jsonObject.getInt("small"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setDeveloperId(jsonObject.getString("developer"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setDownloadQueueState(jsonObject.getInt("isDownload"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setFacebookBannerId(jsonObject.getString("tag1"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setFacebookInterstitialId(jsonObject.getString("tag2"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setBackPlayerAdType(jsonObject.getInt("tag3"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setBackToHomeState(jsonObject.getInt("tag4"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setFloatShowState(jsonObject.getInt("tag5"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setHomePressAction(jsonObject.getInt("tag6"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setBackgroundPlayFlag(jsonObject.getString("tag8"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setTag9(jsonObject.getString("tag9"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            settings.setLockScreenPlayback(jsonObject.getInt("tag10"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                // Posts message 1 whether the config loaded or not, so the start button always
                // appears once the task ends.
                super.onFinished();
                postProgressMessage(1);
            }
        };
        loadTask.start();
    }

    /**
     * The runtime check below requires API 21, where setStatusBarColor exists; on older devices
     * the method does nothing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void applyStatusBarColor(ThemeColors colors) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Let the window draw the status bar background
            Window window = getWindow();
            // Without this flag the window ignores setStatusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A translucent status bar would override the solid color set next.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Apply theme color to status bar
            window.setStatusBarColor(colors.getStatusBarColor());
        }
    }


    /**
     * Wraps the value in a Bundle under "message", the key the handler reads, and queues it on the
     * handler's main-thread looper so the view changes run on the UI thread.
     */
    public void postProgressMessage(int message) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("message", message);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
