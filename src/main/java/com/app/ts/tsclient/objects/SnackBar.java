/*
 * Shows a long Snackbar on the given view with its message text recolored; color is a color value
 * passed to setTextColor, not a resource id.
 */
package com.app.ts.tsclient.objects;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.app.ts.tsclient.R;

public class SnackBar {
    public static void showSnackBar(View view, String msg, int color) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }
}
