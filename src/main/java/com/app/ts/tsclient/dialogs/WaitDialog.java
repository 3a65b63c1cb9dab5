/*
 * Shows a dialog without a title whose whole content is an indeterminate progress spinner, built
 * in code rather than from a layout.
 */
package com.app.ts.tsclient.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinning progress dialog shown while a request runs.
 */
public class WaitDialog extends DialogFragment {

    public static WaitDialog newInstance() {
        return new WaitDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the dialog receives its content view, which happens after onCreateView
        // returns; requesting it later fails.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        return progressBar;
    }
}
