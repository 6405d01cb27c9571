package hu.ralsaza.besttaxi.widgets;

import android.content.Context;
import android.util.AttributeSet;

import hu.ralsaza.besttaxi.listeners.PatternValidatorTextChangedListener;

/**
 * An edit field checked against a regular expression on every edit, with the app's usual
 * PatternValidatorTextChangedListener (red text while invalid, typing limited to what can still
 * match). The field is required: empty text is invalid.
 */
public class ValidatedEditText extends android.widget.EditText {

	private PatternValidatorTextChangedListener validator;

	public ValidatedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ValidatedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ValidatedEditText(Context context) {
		super(context);
	}

	/**
	 * Must be set before the text, as validity is worked out on text changes. The whole text has
	 * to match, e.g. "[0-9]{4}" accepts "1234" only.
	 */
	public void setPattern(String pattern) {
		validator = new PatternValidatorTextChangedListener(this, pattern, getContext(), true);
		addTextChangedListener(validator);
	}

	public boolean isValid() {
		return validator.isValid();
	}
}
