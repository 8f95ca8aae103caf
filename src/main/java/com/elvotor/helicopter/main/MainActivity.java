package com.elvotor.helicopter.main;

import android.os.Bundle;

import com.elvotor.helicopter.util.MyPrefs;

/**
 * The launcher activity: loads the settings, counts the run, shows the game panel and starts
 * billing and analytics.
 */
public class MainActivity extends MyGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences(MyPrefs.PREFS, MODE_PRIVATE);
        unlockedApp = settings.getBoolean(MyPrefs.UNLOCKED_APP, false);
        // one interstitial may be shown in this run
        canDisplayAd = true;
        incrementCounter(MyPrefs.RUN_COUNTER);

        gamePanel = new MainGamePanel(this);
        setContentView(gamePanel);

        initIab();
        initAnalytics();
    }

    /**
     * Stops the game loop; surfaceDestroyed waits for the thread to end.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MainThread.running = false;
    }

    /**
     * The panel goes back to the main menu, and from the main menu the activity is left.
     */
    @Override
    public void onBackPressed() {
        if (gamePanel.backPressed()) {
            super.onBackPressed();
        }
    }
}
