package hu.ralsaza.besttaxi.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

public class UncheckableRadioButton extends RadioButton{

	/**
	 * The checked state before a click, taken in toggle, so changes made elsewhere, e.g. by a
	 * RadioGroup or setChecked, count too. The click listener below flips it.
	 */
	private boolean isChecked =false;
	public UncheckableRadioButton(final Context context) {
		super(context);
		init();
	}

	public UncheckableRadioButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public UncheckableRadioButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		isChecked = this.isChecked();
		setChecked(isChecked);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				// A plain RadioButton click only checks and never unchecks. Flipping here lets a
				// second click clear it: checked, click, unchecked.
				isChecked = !isChecked;
				setChecked(isChecked);
			}
		});
	}

	@Override
	public void toggle() {
		// A click runs toggle before the click listener.
		isChecked = isChecked();
		super.toggle();
	}

	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}
}
