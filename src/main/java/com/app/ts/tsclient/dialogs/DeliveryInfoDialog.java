/*
 * Shows one delivery's client name, address and two optional remarks in a full-width dialog with
 * no title bar. newInstance stores the four values in the fragment arguments, and onViewCreated
 * reads them back. A remark that is null or empty hides both its label and its text view. The
 * close icon dismisses the dialog.
 */
package com.app.ts.tsclient.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ts.tsclient.R;

public class DeliveryInfoDialog extends DialogFragment {
    /**
     * Each key is used both to write the argument in newInstance and to read it in onViewCreated,
     * so each pair must stay the same string.
     */
    private static String CLIENT_NAME = "CLIENT_NAME";
    private static String CLIENT_ADDRESS = "CLIENT_ADDRESS";
    // remark can be null
    private static String USER_REMARK = "USER_REMARK";
    private static String ADMIN_REMARK = "ADMIN_REMARK";

    /**
     * Null remarks are stored as they are; onViewCreated treats null and "" alike.
     */
    public static DeliveryInfoDialog newInstance(
            @NonNull String clientName,
            @NonNull String clientAddress,
            @Nullable String userRemark,
            @Nullable String adminRemark) {
        Bundle args = new Bundle();

        DeliveryInfoDialog fragment = new DeliveryInfoDialog();
        args.putString(CLIENT_NAME, clientName);
        args.putString(CLIENT_ADDRESS, clientAddress);
        args.putString(USER_REMARK, userRemark);
        args.putString(ADMIN_REMARK, adminRemark);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested here, before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_delivery_info_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView name_txt = view.findViewById(R.id.item01);
        TextView address_txt = view.findViewById(R.id.item02);
        TextView user_remark = view.findViewById(R.id.item1);
        TextView user_remark_text = view.findViewById(R.id.item11);
        TextView admin_remark = view.findViewById(R.id.item2);
        TextView admin_remark_text = view.findViewById(R.id.item21);

        ImageView closeButton = view.findViewById(R.id.close);

        // Dismissal only closes the dialog; no result goes back to the caller.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        Bundle bundle = getArguments();
        Resources resources = getContext().getResources();

        // Each line is a label from resources, a space, then the value. A null name or address
        // prints as "null".
        name_txt.setText(resources.getString(R.string.full_name) + " " + bundle.getString(CLIENT_NAME));
        address_txt.setText(resources.getString(R.string.address_string) + " " + bundle.getString(CLIENT_ADDRESS));


        String user_remark_text_string = bundle.getString(USER_REMARK);
        // A remark with text fills the text view and leaves its label visible. Otherwise item1 and
        // item11 (or item2 and item21) are both set to GONE, so no empty label is left.
        if( user_remark_text_string != null && user_remark_text_string.isEmpty() == false)
            user_remark_text.setText(user_remark_text_string);
        else {
            user_remark.setVisibility(View.GONE);
            user_remark_text.setVisibility(View.GONE);
        }

        String admin_remark_text_string = bundle.getString(ADMIN_REMARK);
        if(admin_remark_text_string != null && admin_remark_text_string.isEmpty() == false)
            admin_remark_text.setText(admin_remark_text_string);
        else {
            admin_remark.setVisibility(View.GONE);
            admin_remark_text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width is set in onStart, after the dialog's window exists; a null window is skipped.
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
