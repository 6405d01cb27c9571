/*
 * Frame layout that guesses on each measure pass whether the soft keyboard is showing, and reports
 * the guess to one registered listener before measuring normally. It compares the height its
 * parent offers with the screen height minus the status bar, the top of the visible window frame.
 * Its context must be an Activity, because it is cast to one to reach the window and the display.
 */
package hu.ralsaza.besttaxi.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutSoftKeyboardDetect extends FrameLayout {

	/**
	 * Only one listener is kept; with none set, measuring still happens but nothing is reported.
	 */
	private OnSoftInputShownListener listener;

	public FrameLayoutSoftKeyboardDetect(Context context, AttributeSet attrs) { 
		super(context, attrs); 
	}

	public interface OnSoftInputShownListener {
		public void onSoftKeyboardShown(boolean isShowing);
	}

	public void setOnSoftInputShownListener(OnSoftInputShownListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("DrawAllocation") @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
		final Activity activty = (Activity) getContext();
		final Rect rect = new Rect();
		activty.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		final int statusBarHeight = rect.top;
		final int screenHeight = activty.getWindowManager().getDefaultDisplay().getHeight();
		// Example: screen 1920 and status bar 72 leave 1848; a proposed height of 1848 gives diff
		// 0, so false, and one of 1000 gives 848, which is above 128, so true.
		final int diff = (screenHeight - statusBarHeight) - proposedheight;
		if (listener != null) {
			listener.onSoftKeyboardShown(diff > 128); 
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
