package hu.ralsaza.besttaxi.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open or closed. The instance form toggles a list row's detail view through its
 * bottom margin: a shown view slides up and is hidden (GONE), a hidden one is shown and slides
 * down. The static helpers do the same through the view's height.
 */
public class ExpandAnimation extends Animation {

    private static final int DEFAULT_DURATION = 500;

    private final View animatedView;
    private final ViewGroup.MarginLayoutParams layoutParams;
    private final int marginStart;
    private final int marginEnd;
    private final int originalMargin;
    private final boolean visibleAfter;
    private boolean endedAlready = false;

    /**
     * Decides the direction from the view's current visibility. A hidden view is made visible at
     * once, pushed up by its own height, so that the animation is drawn.
     */
    public ExpandAnimation(View view, int duration) {
        setDuration(duration);
        animatedView = view;
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        originalMargin = layoutParams.bottomMargin;
        visibleAfter = view.getVisibility() != View.VISIBLE;
        if (visibleAfter) {
            marginStart = originalMargin - measureHeight(view);
            marginEnd = originalMargin;
            layoutParams.bottomMargin = marginStart;
            view.setVisibility(View.VISIBLE);
        } else {
            marginStart = originalMargin;
            marginEnd = originalMargin - view.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            layoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
            animatedView.requestLayout();
        } else if (!endedAlready) {
            // A collapsed view is hidden and gets its margin back for the next expand.
            if (visibleAfter) {
                layoutParams.bottomMargin = marginEnd;
            } else {
                animatedView.setVisibility(View.GONE);
                layoutParams.bottomMargin = originalMargin;
            }
            animatedView.requestLayout();
            endedAlready = true;
        }
    }

    /**
     * Shows the view and grows it from nothing to its natural height.
     */
    public static void expand(final View view) {
        final int targetHeight = measureHeight(view);
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DEFAULT_DURATION);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view from its current height to nothing, then hides it (GONE) and gives it back
     * its wrap-content height for the next expand.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DEFAULT_DURATION);
        view.startAnimation(animation);
    }

    /**
     * The view's natural height at the width its parent offers.
     */
    private static int measureHeight(View view) {
        View parent = (View) view.getParent();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
