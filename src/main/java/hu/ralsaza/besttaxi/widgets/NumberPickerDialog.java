package hu.ralsaza.besttaxi.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import hu.ralsaza.besttaxi.R;

/**
 * Dialog to set a number from a {@link NumberPicker}.
 */
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/*
	 * Private members.
	 */

	/** The internal number picker shown in this dialog. */
	private NumberPicker mNumberPicker;

	/** The initial value of the number picker. */
	private int mInitialValue;

	/** The callback to notify on number set from this dialog. */
	private OnNumberSetListener mListener;

	/*
	 * Constructors.
	 */

	/**
	 * Constructor of specific <code>NumberPickerDialog</code>.
	 *
	 * @param context
	 *          The application environment.
	 * @param theme
	 *          The the theme to apply to this dialog.
	 * @param initialValue
	 *          The initially value.
	 * @param title
	 *          The title of this dialog.
	 */
	public NumberPickerDialog(final Context context, final int theme, final int initialValue, final String title) {
		// Only the positive button reports a value.
		super(context, theme);
		mInitialValue = initialValue;
		setButton(BUTTON_POSITIVE, context.getText(R.string.set), this);
		// A null listener means the negative button only dismisses, and onNumberSet is not called.
		setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (DialogInterface.OnClickListener) null);
		setTitle(title);

		/* Inflate the layout and set it as the content of this dialog. */
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must contain a NumberPicker with id num_picker. Its XML range, or 0..4000 by
		// default, is in effect until setRange is called.
		final View view = inflater.inflate(R.layout.dialog_number_picker, null);
		setView(view);
		mNumberPicker = (NumberPicker) view.findViewById(R.id.num_picker);
		// Runs before any setRange call, so initialValue must lie within the XML range or this
		// throws IllegalArgumentException.
		mNumberPicker.setCurrent(mInitialValue);
	}

	/**
	 * Gets the {@link NumberPicker} contained in this dialog.
	 *
	 * @return The {@link NumberPicker}.
	 */
	public NumberPicker getNumberPicker() {
		return mNumberPicker;
	}

	/**
	 * Set the range of numbers allowed for the number picker. The current value is constrained to the new range.
	 *
	 * @param start
	 *          The start of the range (inclusive)
	 * @param end
	 *          The end of the range (inclusive)
	 */
	@Deprecated
	public void setRange(final int start, final int end) {
		mNumberPicker.setRange(start, end);
	}

	@Deprecated
	public void setWrap(final boolean wrap) {
		mNumberPicker.setWrap(wrap);
	}

	/**
	 * Set the range of numbers allowed for the number picker. The current value is constrained to the new range. Also provide a mapping for values used to display to the user.
	 *
	 * @param start
	 *          The start of the range (inclusive)
	 * @param end
	 *          The end of the range (inclusive)
	 * @param displayedValues
	 *          The values to be displayed.
	 */
	@Deprecated
	public void setRange(final int start, final int end, final String[] displayedValues) {
		mNumberPicker.setRange(start, end, displayedValues);
	}

	/**
	 * Set the listener to be notified upon selection of a number.
	 *
	 * @param listener
	 *          The number set listener.
	 */
	public void setOnNumberSetListener(final OnNumberSetListener listener) {
		mListener = listener;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.content.DialogInterface.OnClickListener#onClick(android. content.DialogInterface, int)
	 */
	public void onClick(final DialogInterface dialog, final int which) {
		if (mListener != null) {
			// Reports the value held by the picker at the time the button is clicked.
			mListener.onNumberSet(mNumberPicker.getCurrent());
		}
	}

	/**
	 * The callback interface used to indicate the user is done filling in the number (e.g. they clicked on the 'OK' button).
	 */
	public interface OnNumberSetListener {

		/**
		 * @param number
		 *          The number that was set.
		 */
		void onNumberSet(int number);
	}
}
