/*
 * Edit-text preference whose summary is its current text: getSummary returns getText, and once the
 * edit dialog closes, setSummary pushes that text back so the shown summary follows the value just
 * entered.
 */
package hu.ralsaza.besttaxi.widgets;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class EditTextPreferenceWithSummary extends EditTextPreference {

	public EditTextPreferenceWithSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
	    super.onDialogClosed(positiveResult);
	    // Set the summery to reflect the new value.
	    setSummary(getSummary());
	}
	
	@Override
	public CharSequence getSummary() {
	    return getText();
	}
}
