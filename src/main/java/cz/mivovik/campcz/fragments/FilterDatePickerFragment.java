/*
 * Builds a DatePickerDialog from a {day, month, year} array kept in the fragment's arguments and
 * reports the choice to the hosting activity. The activity is cast to the listener when the dialog
 * is made, so any other host throws ClassCastException.
 */
package cz.mivovik.campcz.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Date picker of the filter season. It opens on the given date and reports the chosen one to the
 * hosting activity, which must implement DatePickerDialog.OnDateSetListener (FilterActivity).
 */
public class FilterDatePickerFragment extends DialogFragment {

    private static final String DATE_TAG = "DATE_TAG";

    /**
     * @param date {day, month, year}, month counted from 1
     */
    public static FilterDatePickerFragment newInstance(int[] date) {
        FilterDatePickerFragment fragment = new FilterDatePickerFragment();
        Bundle args = new Bundle();
        // Arguments are kept when the fragment is recreated, so the start date survives rotation.
        args.putIntArray(DATE_TAG, date);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // For {15, 7, year} the dialog opens on day 15 with month index 6, which is July.
        int[] date = requireArguments().getIntArray(DATE_TAG);
        // DatePickerDialog counts months from 0.
        return new DatePickerDialog(requireActivity(), (DatePickerDialog.OnDateSetListener) requireActivity(),
                date[2], date[1] - 1, date[0]);
    }
}
