/*
 * Shows a splash screen whose progress bar fills from 0 to 100 on a main-thread Handler, then
 * chooses the next screen. It applies the saved language through Tools during onCreate, before the
 * first tick runs. When the bar is full, it opens ChooseTheLanguage if the stored "ask again" flag
 * is true, or if it was never stored, and SignIn otherwise. Either way the splash finishes itself.
 */
package com.app.ts.tsclient.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.objects.Tools;

public class SplashScreen extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Progress tick, read and advanced only by the runnable posted in startLoading. It goes from 0
     * up to 101.
     */
    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        progressBar = findViewById(R.id.progressBar_id);

        RelativeLayout relativeLayout = findViewById(R.id.splashScreenLayout);
        relativeLayout.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.VISIBLE);

        initializeProgressBar();
        startLoading();
        // This runs before the posted runnable's first tick, because Handler.post only runs after
        // onCreate returns.
        Tools.changeLocale(getBaseContext(), Tools.restoreLanguage(getBaseContext()));
    }

    private void initializeProgressBar() {
        progressBar.setProgress(0);
        // A max of 100 matches the counter's last drawn value, so the bar is full on the final
        // tick.
        progressBar.setMax(100);
    }

    private void startLoading() {
        // The runnable reposts itself every 40 ms while counter is 0 to 100. That is 101 ticks,
        // about 4 s, before routing. It stops once the user has left this screen.
        final Handler handle = new Handler();
        handle.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                if (counter <= 100) {
                    setProgressBarValue();
                    counter++;
                    handle.postDelayed(this, 40);
                }else
                    if (restoreAskAgain()) {
                        startActivity(new Intent(SplashScreen.this, ChooseTheLanguage.class));
                        finish();
                    }else {
                        startActivity(new Intent(SplashScreen.this, SignIn.class));
                        finish();
                    }
            }
        });
    }

    private void setProgressBarValue() {
        progressBar.setProgress(counter);
    }

    private boolean restoreAskAgain() {
        // The preferences file is named from the package name plus ChooseTheLanguage.ASK_AGAIN.
        // The same constant is also used as the key inside that file.
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "." +
                ChooseTheLanguage.ASK_AGAIN, Context.MODE_PRIVATE);

        // Defaults to true when the flag was never saved, so a first launch goes to language
        // selection.
        return prefs.getBoolean(ChooseTheLanguage.ASK_AGAIN, true);
    }
}
