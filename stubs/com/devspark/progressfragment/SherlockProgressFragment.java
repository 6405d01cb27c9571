/*
 * Stand-in for the ProgressFragment library's SherlockProgressFragment
 * (com.devspark.progressfragment): an ActionBarSherlock fragment that switches between a progress
 * indicator and its content. The subclasses inflate their own layouts, which hold ViewGroups with
 * the ids progress_container and content_container (and optionally android:id/empty); having no
 * resources of its own, the stand-in looks these ids up by name in the application's package.
 */
package com.devspark.progressfragment;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.SherlockFragment;

public class SherlockProgressFragment extends SherlockFragment {

    private View mProgressContainer;
    private View mContentContainer;
    private boolean mContentShown;

    /**
     * Shows the content (true) or the progress indicator (false), fading between them.
     */
    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    private void setContentShown(boolean shown, boolean animate) {
        ensureContent();
        // Asking for the state already shown does nothing, so running fades are not restarted.
        if (mContentShown == shown) {
            return;
        }
        mContentShown = shown;
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
                mContentContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mContentContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the containers in the fragment's view on first use; the screen then starts with the
     * progress indicator shown and the content hidden.
     */
    private void ensureContent() {
        if (mContentContainer != null && mProgressContainer != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mProgressContainer = root.findViewById(idNamed("progress_container"));
        if (mProgressContainer == null) {
            throw new RuntimeException("Your content must have a ViewGroup whose id attribute is 'R.id.progress_container'");
        }
        mContentContainer = root.findViewById(idNamed("content_container"));
        if (mContentContainer == null) {
            throw new RuntimeException("Your content must have a ViewGroup whose id attribute is 'R.id.content_container'");
        }
        // The empty view is optional; when present it starts hidden.
        View emptyView = root.findViewById(android.R.id.empty);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        mContentShown = true;
        setContentShown(false, false);
    }

    private int idNamed(String name) {
        return getResources().getIdentifier(name, "id", getActivity().getPackageName());
    }

    /**
     * The next view gets its containers looked up afresh.
     */
    @Override
    public void onDestroyView() {
        mContentShown = false;
        mContentContainer = mProgressContainer = null;
        super.onDestroyView();
    }
}
