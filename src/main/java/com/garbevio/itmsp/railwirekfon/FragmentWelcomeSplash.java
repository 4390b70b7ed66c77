package com.garbevio.itmsp.railwirekfon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher screen. It shows the app's name for a moment, then opens the login screen and
 * finishes, so Back from the login screen does not return here.
 */
public class FragmentWelcomeSplash extends AppCompatActivity {
    /**
     * 1500 ms, so the login screen opens one and a half seconds after onCreate.
     */
    private static final long SPLASH_TIME_MS = 1500;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_welcome_splash);

        // The Handler was created on the main thread, so the runnable runs there too.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(FragmentWelcomeSplash.this, FirstLoginKFON.class));
                finish();
            }
        }, SPLASH_TIME_MS);
    }
}
