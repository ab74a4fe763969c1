/*
 * Shows a confirmation that cannot be cancelled, saying a subscription succeeded and giving its
 * expiry date and time, and notifies the host activity when OK is pressed. The raw expiry string
 * arrives through newInstance's arguments. onCreate parses it and reformats it for the current
 * locale, and onCreateDialog reads the result when it builds the message. The host must implement
 * the nested listener interface.
 */
package org.calritor.calritor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReloadAppDialogFragment extends DialogFragment {
    public static final String TAG = ReloadAppDialogFragment.class.getSimpleName();

    private static final String KEY_EXPIRATION_DATE = "expiration_date";

    private String mExpirationDate;
    /**
     * Stays null when the argument is missing or cannot be parsed; the message then contains the
     * text "null", because string concatenation converts null that way.
     */
    private String mExpirationDateFormatted;

    private OnReloadAppDialogFragmentInteractionListener mListener;

    public ReloadAppDialogFragment() {

    }

    public static ReloadAppDialogFragment newInstance(String expirationDate) {
        ReloadAppDialogFragment fragment = new ReloadAppDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_EXPIRATION_DATE, expirationDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnReloadAppDialogFragmentInteractionListener) {
            mListener = (OnReloadAppDialogFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnReloadAppDialogFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DialogFragment applies this flag to the dialog it shows, so a back press or an outside
        // touch cannot dismiss it and OK is the only way out.
        setCancelable(false);

        if (getArguments() != null) {
            mExpirationDate = getArguments().getString(KEY_EXPIRATION_DATE);
            if (mExpirationDate != null) {
                // Get Date object from String
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                // The pattern accepts hours, minutes and seconds with one or more digits, so a
                // time part written as 9:5:7 parses the same as 09:05:07, read in the default time
                // zone.
                Date myDate;

                // Format date
                try {
                    myDate = parser.parse(mExpirationDate);
                    // The combined flags give the date with its year plus the time of day,
                    // formatted by the platform for the current locale and its 12/24-hour setting.
                    mExpirationDateFormatted = DateUtils.formatDateTime(getContext(), myDate.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
                } catch (ParseException e) {
                    // A parse failure is only logged, and the formatted field keeps its null
                    // value.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("Abonnement effectué avec succès")
                .setCancelable(false)
                .setMessage("Votre abonnement expire le " + mExpirationDateFormatted + ". Nous vous recommandons de relancer l'application pour appliquer les modifications à votre compte.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mListener != null) {
                            // The host is notified only while the fragment is attached, because
                            // onDetach clears the listener.
                            mListener.onReloadAppDialogFragmentInteraction();
                        }
                    }
                });

        return builder.create();
    }

    public interface OnReloadAppDialogFragmentInteractionListener {
        void onReloadAppDialogFragmentInteraction();
    }
}
