package hu.ralsaza.besttaxi.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

public class UncheckableRadioButton extends RadioButton{

	/**
	 * Mirrors the checked state only through the click listener below. Changes made elsewhere,
	 * e.g. by a RadioGroup, are not copied into it.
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
	protected synchronized void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}
}
