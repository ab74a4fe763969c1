/*
 * Shows a titled dialog that lists the separate phone numbers found in one raw phone string and
 * reports the number the user taps to the hosting activity. The string arrives through the
 * arguments built by newInstance and is read back in onCreate, before the dialog is built. The
 * host must implement the nested listener interface, which onAttach checks.
 */
package org.calritor.calritor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class PhoneDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = PhoneDialogFragment.class.getSimpleName();

    private static final String KEY_PHONE = "phone";

    private OnPhoneDialogFragmentInteractionListener mListener;

    private String mPhone;

    public PhoneDialogFragment() {
    }

    public static PhoneDialogFragment newInstance(String phone) {
        PhoneDialogFragment fragment = new PhoneDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PHONE, phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Split the raw phone string into separate numbers
        final String[] phone = mPhone.replace(" ", "").replace("+225", "").split(mPhone.contains("-") ? "-" : "/");

        // Each list entry is one split piece, and the tapped position indexes that same array. For
        // example, "+225 01 02 / 03 04" becomes "0102/0304"; it has no hyphen, so it splits on the
        // slash into "0102" and "0304".
        builder.setTitle("Appeler").setItems(phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                if (mListener != null) {
                    mListener.onPhoneDialogFragmentInteraction(phone[position]);
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPhone stays null without arguments, so the fragment must come from newInstance, or the
        // replace call in onCreateDialog throws.
        if (getArguments() != null) {
            mPhone = getArguments().getString(KEY_PHONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPhoneDialogFragmentInteractionListener) {
            mListener = (OnPhoneDialogFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPhoneDialogFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnPhoneDialogFragmentInteractionListener {
        void onPhoneDialogFragmentInteraction(String phone);
    }
}
