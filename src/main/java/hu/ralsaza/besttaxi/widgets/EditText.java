/*
 * Subclass of the platform EditText that installs a new OnEditTextFocusListener in each of its
 * three constructors, so every instance gets that focus handling whether it is inflated from XML
 * or built in code.
 */
package hu.ralsaza.besttaxi.widgets;

import android.content.Context;
import android.util.AttributeSet;

import hu.ralsaza.besttaxi.listeners.OnEditTextFocusListener;

public class EditText extends android.widget.EditText {

	
	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnFocusChangeListener(new OnEditTextFocusListener());
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnFocusChangeListener(new OnEditTextFocusListener());
	}

	public EditText(Context context) {
		super(context);
		setOnFocusChangeListener(new OnEditTextFocusListener());
	}
}
