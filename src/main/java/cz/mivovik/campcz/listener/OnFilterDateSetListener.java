/*
 * Writes the date picked in a `DatePickerDialog` into a given `TextView`, as day, month and year
 * separated by dots.
 */
package cz.mivovik.campcz.listener;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

public class OnFilterDateSetListener implements DatePickerDialog.OnDateSetListener {
	protected TextView date = null;
	
	public OnFilterDateSetListener(TextView target ) {
		date = target;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// `monthOfYear` is zero-based, so month index 2 is shown as 3. No numbers are zero-padded.
		String output = dayOfMonth + "." + (monthOfYear+1) + "." + year;
		date.setText( output);
	}	
}
