package hu.ralsaza.besttaxi.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

import java.util.Locale;

/**
 * A widget that enables the user to select a number from a predefined range.
 * It has an increment and a decrement button with an editable text field in
 * between. By long pressing one of the buttons the value is incremented or
 * decremented every {@link NumberPicker#setSpeed(long)} milliseconds.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnLongClickListener,
		TextView.OnEditorActionListener {

	/*
	 * Private constants.
	 */

	private static final int DEFAULT_MIN = 0;

	private static final int DEFAULT_MAX = 4000;

	private static final int DEFAULT_VALUE = 0;

	private static final boolean DEFAULT_WRAP = true;

	private static final char[] DIGIT_CHARACTERS = new char[] { '0', '1', '2',
			'3', '4', '5', '6', '7', '8', '9' };

	private static final char[] SIGNED_DIGIT_CHARACTERS = new char[] { '0',
			'1', '2', '3', '4', '5', '6', '7', '8', '9', '-' };

	/*
	 * Private members.
	 */

	/** The increment button. */
	private NumberPickerButton mIncrementButton;

	/** The decrement button. */
	private NumberPickerButton mDecrementButton;

	/** The text for showing the current value. */
	private final EditText mText;

	/**
	 * The data could be set as specific elements like array of Strings as shown
	 * values or as a start - end range.
	 */
	private String[] mDisplayedValues;

	/** The current value. */
	protected int mCurrent;

	/** The previous value. */
	protected int mPrevious;

	/** The start of the range (inclusive). */
	protected int mStart;

	/** The end of the range (inclusive). */
	protected int mEnd;

	/** Wheather or not to wrap over the ranges. */
	protected boolean mWrap;

	/** The callback interface used to indicate the number value has changed. */
	protected OnChangedListener mListener;

	/** The speed for updating the value form long press. */
	protected long mSpeed = 300;

	/** The formatter for showing the value as user input. */
	protected Formatter mFormatter;

	/** Maximum number of digit characters this NumberPicker may display. */
	private int mNumMaxDigitChars;

	/** Handler for increment/ decrement on long press. */
	private final Handler mHandler;

	/** Flags for incrementing/ decrementing value on hold. */
	private boolean mIncrement;

	/** Flags for incrementing/ decrementing value on hold. */
	private boolean mDecrement;

	// Custom implementation of the number key listener that does not ban the
	// minus sign
	private final InputFilter mNumberInputFilter;

	/*
	 * Static stuff.
	 */

	/**
	 * Observable interface notifying the registrant that the current value has
	 * changed.
	 */
	public interface OnChangedListener {
		/**
		 * The current value of the number picker has changed.
		 * 
		 * @param picker
		 *          The picker which value has changed.
		 * @param oldVal
		 *          The old value.
		 * @param newVal
		 *          The new value.
		 */
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	/**
	 * The formatter interface for formatting the value as a string for showing to
	 * user input.
	 */
	public interface Formatter {

		/**
		 * Formats the string representation of the number value.
		 * 
		 * @param value
		 *          The number value.
		 * @return The formatted string.
		 */
		String toString(int value);
	}

	/**
	 * Simple two-digit formatter.
	 */
	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		// One builder, formatter and argument array are reused by every call, so this single
		// instance is shared by every picker that uses it.
		final StringBuilder mBuilder = new StringBuilder();

		final java.util.Formatter mFmt = new java.util.Formatter(mBuilder);

		final Object[] mArgs = new Object[1];

		@Override
		public String toString(int value) {
			mArgs[0] = value;
			// Clear the builder first, or each result would also contain the earlier output, e.g.
			// "01" then "0102".
			mBuilder.delete(0, mBuilder.length());
			// Pads to at least two characters: 7 gives "07", 123 gives "123", -5 gives "-5".
			mFmt.format("%02d", mArgs);
			return mFmt.toString();
		}
	};

	/*
	 * Constructors.
	 */

	/**
	 * Constructor that for creating <code>NumberPicker</code> programmatically.
	 * 
	 * @param context
	 *          The application environment.
	 */
	public NumberPicker(final Context context) {
		this(context, null);
	}

	/**
	 * Constructor that allows creation via layout inflation of
	 * <code>NumberPicker</code> as part of an XML layout.
	 * 
	 * @param context
	 *          The application environment.
	 * @param attrs
	 *          Attributes used to initialize the widget.
	 */
	public NumberPicker(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor that allows creation via layout inflation of
	 * <code>NumberPicker</code> as part of an XML layout.
	 * 
	 * @param context
	 *          The application environment.
	 * @param attrs
	 *          Attributes used to initialize the widget.
	 * @param defStyle
	 *          Default style (not used).
	 */
	public NumberPicker(final Context context, final AttributeSet attrs,
			final int defStyle) {
		// defStyle is not passed to the superclass.
		super(context, attrs);
		setOrientation(VERTICAL);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout must come before the findViewById lookups below, which search
		// this view's children.
		inflater.inflate(R.layout.number_picker, this, true);
		mHandler = new Handler();
		final InputFilter inputFilter = new NumberPickerInputFilter();

		// Numeric key filter. NumberPickerInputFilter calls it only while no displayed values are
		// set.
		mNumberInputFilter = new NumberRangeKeyListener();
		mIncrementButton = (NumberPickerButton) findViewById(R.id.increment);
		mIncrementButton.setOnClickListener(this);
		mIncrementButton.setOnLongClickListener(this);
		mIncrementButton.setNumberPicker(this);
		mDecrementButton = (NumberPickerButton) findViewById(R.id.decrement);
		mDecrementButton.setOnClickListener(this);
		mDecrementButton.setOnLongClickListener(this);
		mDecrementButton.setNumberPicker(this);
		mText = (EditText) findViewById(R.id.numpicker_input);
		mText.setOnFocusChangeListener(this);
		mText.setOnEditorActionListener(this);
		// Only the delegating filter is installed; it chooses between numeric and displayed-value
		// filtering on each edit.
		mText.setFilters(new InputFilter[] { inputFilter });

		// A picker created disabled, e.g. via android:enabled in XML, passes that state on to its
		// buttons and text.
		if (!isEnabled()) {
			setEnabled(false);
		}

		// Get the style attributes (indices in R.styleable.numberpicker).
		final TypedArray attributesArray = context.obtainStyledAttributes(attrs,
				R.styleable.numberpicker);
		// The indices must match the attribute order in R.styleable.numberpicker. The defaults
		// give the range 0..4000 with value 0 and wrapping on.
		mWrap = attributesArray.getBoolean(R.styleable.numberpicker_wrapAround, DEFAULT_WRAP);
		final int min = attributesArray.getInt(R.styleable.numberpicker_rangeFrom, DEFAULT_MIN);
		final int max = attributesArray.getInt(R.styleable.numberpicker_rangeTo, DEFAULT_MAX);
		final int current = attributesArray.getInt(R.styleable.numberpicker_startValue, DEFAULT_VALUE);
		attributesArray.recycle();

		// Apply the style attributes, the smaller bound being the start.
		int rangeTo = max;
		final int rangeFrom;
		// Reversed bounds are swapped rather than rejected, e.g. min 10 and max 2 give the range
		// 2..10.
		if (max >= min) {
			rangeFrom = min;
		} else {
			rangeFrom = max;
			rangeTo = min;
		}

		setRangeInternal(rangeFrom, rangeTo);
		// The XML value is clamped, not checked: 50 in the range 0..20 becomes 20, so
		// setCurrentInternal cannot throw here.
		setCurrentInternal(constrain(current, rangeFrom, rangeTo));
		updateTextInputType();
		updateView();
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		mIncrementButton.setEnabled(enabled);
		mDecrementButton.setEnabled(enabled);
		mText.setEnabled(enabled);
	}

	/**
	 * Set the listener to be notified on change of the current value.
	 * 
	 * @param listener
	 *          The listener.
	 */
	public void setOnChangeListener(final OnChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Set the formatter to be used for formatting the current value.
	 * <p>
	 * Note: If you have provided alternative values for the values this formatter
	 * is never consulted.
	 * </p>
	 * 
	 * @param formatter
	 *          The formatter object. If formatter is <code>null</code>,
	 *          {@link String#valueOf(int)} will be used.
	 */
	public void setFormatter(final Formatter formatter) {
		// The text is not redrawn here. The formatter is first used on the next updateView.
		mFormatter = formatter;
	}

	/**
	 * Set the range of numbers allowed for the number picker. The current value
	 * is constrained to the new range.
	 * 
	 * @param start
	 *          The start of the range (inclusive).
	 * @param end
	 *          The end of the range (inclusive).
	 */
	public void setRange(final int start, final int end) {
		// Throws IllegalArgumentException if end < start. The current value is clamped silently,
		// without notifying the listener. Displayed values set before are dropped.
		setRangeInternal(start, end);
		mDisplayedValues = null;
		updateView();
	}

	/**
	 * Applies only to stepping with the buttons. Typed values are clamped, never wrapped.
	 */
	public void setWrap(final boolean wrap) {
		mWrap = wrap;
	}

	/**
	 * Set the range of numbers allowed for the number picker. The current value
	 * is constrained to the new range. Also provide a mapping for values
	 * used to display to the user.
	 * 
	 * @param start
	 *          The start of the range (inclusive).
	 * @param end
	 *          The end of the range (inclusive).
	 * @param displayedValues
	 *          The values displayed to the user.
	 */
	public void setRange(final int start, final int end,
			final String[] displayedValues) {
		setRangeInternal(start, end);
		// Needs at least end - start + 1 entries, since updateView indexes the array with mCurrent
		// - mStart. The two-argument setRange drops the array.
		mDisplayedValues = displayedValues;
		updateView();
	}

	/**
	 * Clamps mCurrent into the new range without touching mPrevious or calling the listener.
	 */
	private void setRangeInternal(final int start, final int end) {
		if (end < start) {
			throw new IllegalArgumentException("" + "End value cannot be less than the start value.");
		}
		mStart = start;
		mEnd = end;
		if (mCurrent < start) {
			mCurrent = start;
		} else if (mCurrent > end) {
			mCurrent = end;
		}
		// Width in digits of the larger absolute bound: the range -250..30 gives 3. It limits
		// typed length, plus one character for a minus sign.
		mNumMaxDigitChars = Integer.toString(Math.max(Math.abs(mStart),
				Math.abs(mEnd)))
				.length();
		updateTextInputType();
	}

	private boolean isSignedNumberAllowed() {
		// A minus sign can be typed only when the range starts below zero.
		return mStart < 0;
	}

	private void updateTextInputType() {
		int inputType;
		if (isSignedNumberAllowed()) {
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
		} else {
			inputType = InputType.TYPE_CLASS_NUMBER;
		}
		mText.setInputType(inputType);
	}

	/**
	 * Sets the current value of this NumberPicker without notifying the
	 * listener.
	 * 
	 * @param current
	 *          The new value of the NumberPicker.
	 */
	public void setCurrent(final int current) {
		// Throws if the value lies outside the range, unlike the constructor, which clamps.
		setCurrentInternal(current);
		updateView();
	}

	/**
	 * Sets the current value of this NumberPicker and notifies the listener.
	 * 
	 * @param current
	 *          The new value of the NumberPicker.
	 */
	public void setCurrentAndNotify(final int current) {
		setCurrentInternal(current);
		// The listener receives mPrevious as the old value, which this path does not update.
		notifyChange();
		updateView();
	}

	/**
	 * Rejects out-of-range values instead of clamping them. Callers must set the range first.
	 */
	private void setCurrentInternal(final int current) {
		if (mStart > current) {
			throw new IllegalArgumentException("" + "Current value cannot be less than the range start.");
		}
		if (mEnd < current) {
			throw new IllegalArgumentException("" + "Current value cannot be greater than the range end.");
		}
		mCurrent = current;
	}

	/**
	 * Sets the speed at which the numbers are be incremented and decremented when
	 * the up and down buttons are long pressed respectively.
	 * 
	 * @param speed
	 *          The speed (in milliseconds) at which the numbers will be
	 *          incremented/ decremented.
	 */
	public void setSpeed(final long speed) {
		mSpeed = speed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(final View v) {
		if (!OnClickHelper.occupy()) {
			return;
		}
		// Commit any typed text first, so a step starts from it: typed 12 then increment gives 13.
		validateInput(mText);
		if (!mText.hasFocus()) {
			mText.requestFocus();
		}

		// now perform the increment/ decrement
		if (R.id.increment == v.getId()) {
			changeCurrent(mCurrent + 1);
		} else if (R.id.decrement == v.getId()) {
			changeCurrent(mCurrent - 1);
		}
	}

	protected String formatNumber(final int value) {
		return (mFormatter != null) ?
				mFormatter.toString(value) :
				String.valueOf(value);
	}

	/**
	 * Values past a bound wrap to the other end, or stay at the bound when wrap is off: in 1..12,
	 * 13 gives 1 or 12. The listener is notified even when the value does not change.
	 */
	protected void changeCurrent(final int current) {

		// Wrap around the values if we go past the start or end
		int tmp = current;
		if (current > mEnd) {
			tmp = mWrap ? mStart : mEnd;
		} else if (current < mStart) {
			tmp = mWrap ? mEnd : mStart;
		}
		// Recorded before the overwrite so the listener gets the old and new pair.
		mPrevious = mCurrent;
		mCurrent = tmp;
		notifyChange();
		updateView();
	}

	protected void notifyChange() {
		if (mListener != null) {
			mListener.onChanged(this, mPrevious, mCurrent);
		}
	}

	protected void updateView() {

		/* If we don't have displayed values then use the current number else find the correct value in the displayed values for the current number. */
		if (mDisplayedValues == null) {
			// Keep the cursor's distance from the end of the text. With "123" and the cursor at 1
			// the distance is 2, so new text "1234" puts it at 2. A missing selection (-1) counts
			// as 0.
			final int selectionLengthDiff = mText.getText().length()
					- Math.max(mText.getSelectionStart(), 0);
			mText.setText(formatNumber(mCurrent));
			int newCursorPos = mText.getText().length() - selectionLengthDiff;
			// The new text may be shorter than the old distance.
			newCursorPos = Math.max(newCursorPos, 0);
			mText.setSelection(newCursorPos);
		} else {
			// The current value doubles as an offset into the displayed values.
			mText.setText(mDisplayedValues[mCurrent - mStart]);
			mText.setSelection(mText.getText().length());
		}
	}

	/**
	 * Helper method to clamp a value into the given range.
	 * 
	 * @param value
	 * @param start
	 * @param end
	 * @return
	 */
	private static int constrain(final int value, final int start, final int end) {
		return Math.min(Math.max(value, start), end);
	}

	private void validateCurrentView(final CharSequence str) {
		// Typed values are clamped, not wrapped: 99 in 0..20 becomes 20.
		final int current = constrain(getSelectedPos(str.toString()), mStart, mEnd);
		// The listener fires only on a real change, but the text is always rewritten to its
		// formatted form, e.g. "007" back to "7".
		if (mCurrent != current) {
			mPrevious = mCurrent;
			mCurrent = current;
			notifyChange();
		}
		updateView();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view. View, boolean)
	 */
	public void onFocusChange(final View v, final boolean hasFocus) {
		if (!hasFocus) {
			// Typed text is committed when the field loses focus.
			validateInput(v);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView , int, android.view.KeyEvent)
	 */
	public boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		if (v == mText) {
			validateInput(v);
		}
		// Returning false leaves the action unconsumed, so default editor handling still runs.
		return false;
	}

	private void validateInput(final View v) {
		final String str = String.valueOf(((TextView) v).getText());
		// Empty text reverts to the current value without notifying.
		if ("".equals(str)) {
			/* Restore to the old value as we don't allow empty values. */
			updateView();
		} else {
			validateCurrentView(str);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	public boolean onLongClick(final View v) {

		/* The text view may still have focus so clear it's focus which will trigger the on focus changed and any typed values to be pulled. */
		mText.clearFocus();
		// Clearing focus fires onFocusChange(false), which commits typed text before repeating
		// starts.
		mText.requestFocus();
		if (R.id.increment == v.getId()) {
			mIncrement = true;
			// The first step runs at once. mRunnable then re-posts itself every mSpeed ms while
			// its flag stays set.
			mHandler.post(mRunnable);
		} else if (R.id.decrement == v.getId()) {
			mDecrement = true;
			mHandler.post(mRunnable);
		}
		return true;
	}

	/**
	 * Once the flag is cleared, the next scheduled run does nothing and does not re-post.
	 */
	public void cancelIncrement() {
		mIncrement = false;
	}

	public void cancelDecrement() {
		mDecrement = false;
	}

	private final Runnable mRunnable = new Runnable() {
		public void run() {
			// Increment wins if both flags are set.
			if (mIncrement) {
				changeCurrent(mCurrent + 1);
				mHandler.postDelayed(this, mSpeed);
			} else if (mDecrement) {
				changeCurrent(mCurrent - 1);
				mHandler.postDelayed(this, mSpeed);
			}
		}
	};

	/**
	 * Without displayed values: "-" reads as 0 and unparsable text keeps the current value. With
	 * displayed values, the first case-insensitive prefix match wins, so for {"Jan","Jun"} typing
	 * "j" gives mStart. After that comes a plain number, then mStart. The caller clamps the
	 * result.
	 */
	private int getSelectedPos(final String str) {
		if (mDisplayedValues == null) {
			/* A lone minus sign is read as zero. */
			int tmp = 0;
			if (!str.equals("-")) {
				try {
					tmp = Integer.parseInt(str);
				} catch (final NumberFormatException e) {
					/*
					 * Restore to the old value as we don't allow empty values.
					 */
					tmp = mCurrent;
				}
			}
			return tmp;
		} else {
			for (int i = 0; i < mDisplayedValues.length; i++) {
				/* Don't force the user to type in jan when ja will do. */
				final String tmp = str.toLowerCase(Locale.US);
				if (mDisplayedValues[i].toLowerCase(Locale.US).startsWith(tmp)) {
					return mStart + i;
				}
			}

			/* The user might have typed in a number into the month field i.e. 10 instead of OCT so support that too. */
			try {
				// The parsed number is used as the value itself, not as an index into the
				// displayed values.
				return Integer.parseInt(str);
			} catch (final NumberFormatException e) {
				/*
				 * Fall back to the start of the range.
				 */
			}
			return mStart;
		}
	}

	public int getCurrent() {
		return mCurrent;
	}

	/**
	 * With displayed values, an edit is kept only if the resulting text is a case-insensitive
	 * prefix of some displayed value. Returning "" drops it.
	 */
	private class NumberPickerInputFilter implements InputFilter {
		public CharSequence filter(final CharSequence source, final int start, final int end,
				final Spanned dest, final int dstart, final int dend) {
			CharSequence result;
			if (mDisplayedValues == null) {
				result = mNumberInputFilter.filter(source, start, end, dest, dstart, dend);
			} else {
				final CharSequence filtered = String.valueOf(source.subSequence(start, end));
				// The full text as it would read after this edit.
				final String newText = String.valueOf("" + dest.subSequence(0, dstart) + filtered + dest
						.subSequence(dend, dest.length()))
						.toLowerCase(Locale.US);
				for (final String val : mDisplayedValues) {
					final String valLowerCase = val.toLowerCase(Locale.US);
					if (valLowerCase.startsWith(newText)) {
						return filtered;
					}
				}
				result = "";
			}
			return result;
		}
	}

	/**
	 * Returns "" to reject an edit and the filtered characters to accept it.
	 */
	private class NumberRangeKeyListener extends NumberKeyListener {

		public int getInputType() {
			// Must agree with updateTextInputType.
			return isSignedNumberAllowed() ?
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED :
					InputType.TYPE_CLASS_NUMBER;
		}

		@Override
		protected char[] getAcceptedChars() {
			return isSignedNumberAllowed() ? SIGNED_DIGIT_CHARACTERS : DIGIT_CHARACTERS;
		}

		@Override
		public CharSequence filter(final CharSequence source, final int sStart, final int sEnd,
				final Spanned dest, final int dStart, final int dEnd) {

			// A null result from the superclass means the source is accepted unchanged.
			CharSequence filtered = super.filter(source, sStart, sEnd, dest, dStart, dEnd);
			if (filtered == null) {
				filtered = source.subSequence(sStart, sEnd);
			}

			final String newVal = "" + dest.subSequence(0, dStart) + filtered + dest
					.subSequence(dEnd, dest.length());
			// Deleting everything is always allowed. validateInput restores the value later.
			if ("".equals(newVal)) {
				return newVal;
			}
			if (isSignedNumberAllowed()) {
				// A minus can be inserted only at position 0.
				if (filtered.length() > 0 && filtered.charAt(0) == '-' && dStart != 0) {
					return "";
				}

				// E.g. "--1" counts 2.
				final int dashCount = countChar(newVal, '-');

				// too many '-' chars
				if (dashCount > 1) {
					return "";
				}
				// if we have one '-', it has to be at the beginning
				if (dashCount > 0 && newVal.charAt(0) != '-') {
					return "";
				}
			}

			CharSequence result = filtered;
			if (mDisplayedValues == null) { // displayedValues
				final int valLength = newVal.length();
				if (valLength > 0 && newVal.charAt(0) == '-') {
					// Only length is limited: with 3 digits "-250" passes, but "2500" does not. A
					// typed 999 in 0..250 is clamped later, on commit.
					if (valLength > mNumMaxDigitChars + 1) {
						// ordinary chars + minus sign are more than allowed
						result = "";
					}
				} else if (valLength > mNumMaxDigitChars) { // ordinary chars are more than allowed
					result = "";
				}
			} else if (getSelectedPos(newVal) > mEnd) { // size of largest value possible
				result = "";
			}
			return result;
		}

		/**
		 * Counts non-overlapping occurrences by searching from just past each match.
		 */
		private int countChar(final String str, final char c) {
			int count = 0;
			for (int i = 0, len = str.length(); i < len;) {
				final int indexOfChar = str.indexOf(c, i);
				if (indexOfChar < 0) {
					break;
				}
				count++;
				i = indexOfChar + 1;
			}
			return count;
		}
	}
}
