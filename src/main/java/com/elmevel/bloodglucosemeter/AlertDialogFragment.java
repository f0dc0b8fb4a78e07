/*
 * Builds its view from R.layout.dialog_alert with the texts given to the constructor. Both buttons
 * share one click handler, so the ViewClickListener must tell them apart by view id, btn_submit or
 * btn_cancel.
 */
package com.elmevel.bloodglucosemeter;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * A title, a message and OK / cancel buttons; the listener is told which button was tapped.
 */
public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {

    private final String title;
    private final String message;
    private final String ok;
    private final String cancel;
    private final ViewClickListener listener;

    public AlertDialogFragment(String title, String message, String ok, String cancel, ViewClickListener listener) {
        this.title = title;
        this.message = message;
        this.ok = ok;
        this.cancel = cancel;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title goes in the dialog's own title bar rather than in a view from the layout.
        getDialog().setTitle(title);
        View view = inflater.inflate(R.layout.dialog_alert, container, false);
        ((TextView) view.findViewById(R.id.alert_message)).setText(message);
        Button okButton = (Button) view.findViewById(R.id.btn_submit);
        okButton.setText(ok);
        okButton.setOnClickListener(this);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setText(cancel);
        cancelButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // On either button the dialog closes before the listener runs; with a null listener a tap
        // only closes it.
        dismiss();
        if (listener != null) {
            listener.onViewClick(v);
        }
    }
}
