/*
 * Wraps a two-button AlertDialog in a DialogFragment. The caller registers a ConfirmDialogListener
 * through setListener before showing it, and the fragment keeps no other state.
 */
package se.velvirex.wearquicksms.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks before a deletion. Only "Yes" calls the listener.
 */
public class ConfirmDialog extends DialogFragment {

    private ConfirmDialogListener mListener;

    public void setListener(ConfirmDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Do you want to delete this?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mListener has to be set before this tap, since a null listener here
                        // throws. The AlertDialog dismisses itself after either button, so "No"
                        // needs no handler.
                        mListener.onConfirm();
                    }
                })
                .setNegativeButton("No", null)
                .create();
    }

    public interface ConfirmDialogListener {
        void onConfirm();
    }
}
