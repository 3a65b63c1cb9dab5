package com.app.ts.tsclient.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.ts.tsclient.R;

/**
 * Opened by UpdateUI.redirect for a route code it does not know; shows an error text.
 */
public class ErrorScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_screen);
    }
}
