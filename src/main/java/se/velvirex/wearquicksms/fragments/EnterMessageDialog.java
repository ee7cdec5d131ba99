/*
 * Wraps a titled AlertDialog holding one EditText in a DialogFragment. The owner registers an
 * EnterMessageDialogListener through setListener before showing it, and the typed text is read
 * only when OK is tapped.
 */
package se.velvirex.wearquicksms.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

/**
 * Asks for a new quick text. "OK" hands the entered text to the listener as it is.
 */
public class EnterMessageDialog extends DialogFragment {

    private EnterMessageDialogListener mListener;

    public void setListener(EnterMessageDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click handler below can read it. A new field is made on each onCreateDialog
        // call, so no text carries over.
        final EditText editText = new EditText(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle("Enter message")
                .setView(editText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed untrimmed and may be empty. PhoneAppTest expects an
                        // empty entry not to be saved, so the listener side must drop it. Cancel
                        // only dismisses.
                        mListener.messageConfirmed(editText.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    public interface EnterMessageDialogListener {
        void messageConfirmed(String message);
    }
}
