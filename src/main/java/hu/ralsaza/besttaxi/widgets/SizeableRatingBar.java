/*
 * Draws a row of star outlines over a SeekBar by clipping the canvas to a star-shaped path, so the
 * bar's progress fill shows only inside the stars. calculateStarPath runs on every draw and works
 * out the star size and the progress range from the view size, setting oneStarWidth, space, the
 * progress bounds and the SeekBar maximum. A rating becomes progress through calculateRating,
 * which rounds it to whole stars. In indicator mode every touch event snaps progress back to the
 * stored rating; otherwise releasing the bar turns progress back into a rating and snaps to it.
 */
package hu.ralsaza.besttaxi.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.SeekBar;

import hu.ralsaza.besttaxi.R;

/**
 * Need to set indicatorListener or sbcl, here we set two type indicator and can
 * select one by isIndicator boolean
 */
public class SizeableRatingBar extends SeekBar {

	private int[] starProgressPoints;

	/**
	 * Read from the maxStars attribute; stays 1 when the view is created without attributes.
	 */
	private int maxStars = 1;

	private float rating;

	private float indicatorRating;

	private float stepSize;

	private float progressMax;

	private float progressMin;

	private float progressEndDistance;

	/**
	 * Pixel width of one star, copied from oneStarWidth on each draw; zero before the first draw.
	 */
	private float space;

	private boolean isIndicator;

	private boolean firstTime = true;

	public SizeableRatingBar(final Context context) {
		super(context);
		_init();
	}

	public SizeableRatingBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		_init(attrs, context);
	}

	public SizeableRatingBar(final Context context,
			final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		_init(attrs, context);
	}

	public float getIndicatorRating() {
		return indicatorRating;
	}

	public void setIndicatorRating(final float indicatorRating) {
		this.indicatorRating = indicatorRating;
		// Rating to pixels, as calculateRating counts them: rating 2 and space 40 give 80. space is 0
		// until the first draw.
		final int to = Math.round(indicatorRating * space);
		setProgress(to);
	}

	public float getStepSize() {
		return stepSize;
	}

	public void setStepSize(final float stepSize) {
		this.stepSize = stepSize;
	}

	public int getMaxStars() {
		return maxStars;
	}

	public void setMaxStars(final int maxStars) {
		// calculateStarPath writes one entry of starProgressPoints per star.
		this.maxStars = maxStars;
		starProgressPoints = new int[maxStars];
	}

	public void setRating(final float rating) {
		this.rating = rating;
		setProgress(calculateRating(rating));
	}

	public float getRating() {
		return rating;
	}

	public float getProgressMax() {
		return progressMax;
	}

	public void setProgressMax(final float progressMax) {
		this.progressMax = progressMax;
	}

	public float getProgressMin() {
		return progressMin;
	}

	public void setProgressMin(final float progressMin) {
		this.progressMin = progressMin;
	}

	/**
	 * Only attributes actually set in XML are visited, because getIndex walks just the present
	 * indices, so the rest keep their field defaults. The no-argument _init must run afterwards,
	 * since it sizes starProgressPoints from maxStars.
	 */
	private void _init(final AttributeSet attrs, final Context context) {
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.sizeableratingbar);
		final int indexCount = typedArray.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			final int attr = typedArray.getIndex(i);
			// indices in R.styleable.sizeableratingbar
			switch (attr) {
			case R.styleable.sizeableratingbar_maxStars:
				maxStars = typedArray.getInt(attr, 5);
				break;
			case R.styleable.sizeableratingbar_rating:
				rating = typedArray.getFloat(attr, 0);
				break;
			case R.styleable.sizeableratingbar_stepSize:
				stepSize = typedArray.getFloat(attr, 1f);
				break;
			case R.styleable.sizeableratingbar_useAsIndicator:
				isIndicator = typedArray.getBoolean(attr, false);
				break;
			}
		}
		typedArray.recycle();
		_init();

	}

	private void _init() {
		setThumb(null);
		starProgressPoints = new int[maxStars];
		if (isIndicator) {
			setOnSeekBarChangeListener(indicatorListener);
		}
		else {
			setOnSeekBarChangeListener(sbcl);
		}
		// Posted so progress is set again later; calculateRating still depends on the oneStarWidth
		// that a draw computes.
		post(new Runnable() {
			@Override
			public void run() {
				setProgress(calculateRating(rating));
			}
		});
	}

	/**
	 * Rounds to whole stars and writes the rounded value back into rating. Example: rating 2.4,
	 * five stars and oneStarWidth 40 give r 2 and progress 80. A rating of 5 or more returns
	 * getMax(), and 0 or less returns 0.
	 */
	private int calculateRating(final float rating) {
		int progress = 0;
		if (rating <= 0) {
			progress = 0;
		}
		else if (rating >= maxStars) {
			progress = getMax();
		}
		else {
			final int r = Math.round(rating);
			this.rating = r;
			progress = (int) (r * oneStarWidth);
		}
		return progress;
	}

	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		// Clipping first limits the SeekBar's own drawing to the star shapes. The path is built
		// before progress is computed because building it sets oneStarWidth and the maximum that
		// calculateRating uses.
		canvas.clipPath(calculateStarPath());
		if (firstTime) {
			setProgress(calculateRating(rating));
			firstTime = false;
		}
		super.onDraw(canvas);
	}

	/**
	 * Each callback pushes progress back to the stored rating, so the user cannot move it.
	 */
	OnSeekBarChangeListener indicatorListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			setProgress(calculateRating(rating));
		}

		@Override
		public void onStartTrackingTouch(final SeekBar seekBar) {
			setProgress(calculateRating(rating));
		}

		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			setProgress(calculateRating(rating));
		}
	};

	OnSeekBarChangeListener sbcl = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			// Turns the released progress into a star count measured from the left edge of the
			// first star; calculateRating then rounds it to a whole star.
			rating = (((getProgress() - progressEndDistance) - progressMin) / space) + 1;
			setProgress(calculateRating(rating));
		}

		@Override
		public void onStartTrackingTouch(final SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		}
	};

	float oneStarWidth;

	private Path calculateStarPath() {
		// start construction of the star path
		final float starHeightRatio = 0.92727274f, baseLineRatio = 0.38f, footRatio = 0.2f;
		final Path path = new Path();
		path.reset();
		final float paddingLeft = getPaddingLeft();
		final float paddingRight = getWidth() - getPaddingRight();
		oneStarWidth = (paddingRight - paddingLeft) / maxStars;

		float starHeight = oneStarWidth * starHeightRatio;
		// When stars sized by width would be taller than the inner height, the height is clamped
		// to it and the width is recomputed by a fixed factor. Example: inner width 300, five
		// stars, height 40 with no padding: width 60 gives a height of about 55.6, which is too
		// tall, so the height becomes 40 and the width about 43.1.
		if (starHeight > getHeight() - (getPaddingBottom() + getPaddingTop())) {
			starHeight = getHeight() - (getPaddingBottom() + getPaddingTop());
			oneStarWidth = 1.0784314f * starHeight;
		}

		space = oneStarWidth;

		float left = paddingLeft;
		// Half the unused width, so the row is centred; with the numbers above, (300 - 215.7) / 2
		// is about 42.2.
		final float padding = (paddingRight - paddingLeft - oneStarWidth * maxStars) / 2;
		final float top = (getHeight() - (getPaddingBottom() + getPaddingTop()) - starHeight) / 2;

		progressMin = left + padding;
		progressMax = progressMin + maxStars * oneStarWidth;
		progressEndDistance = getWidth() - progressMax;

		for (int i = 0; i < maxStars; i++) {
			// Each star is one closed outline: across the baseline, down to the left foot, up to
			// the tip, down to the right foot and back to the start.
			path.moveTo(left + padding, top + starHeight * baseLineRatio);
			path.lineTo(left + padding + oneStarWidth, top + starHeight * baseLineRatio);
			path.lineTo(left + padding + oneStarWidth * footRatio, top + starHeight);
			path.lineTo(left + padding + oneStarWidth / 2, top + 0);
			path.lineTo(left + padding + oneStarWidth * (1 - footRatio), top + starHeight);
			path.lineTo(left + padding, top + starHeight * baseLineRatio);
			left = left + oneStarWidth;
			// Records the right edge of star i.
			starProgressPoints[i] = (int) (left + padding);
			path.close();
		}

		// The maximum equals the total star width, so progress counts pixels from the first star's
		// left edge.
		setMax((int) (oneStarWidth * maxStars));
		super.setMax((int) (oneStarWidth * maxStars));
		return path;

	}

}
