/*
 * Subclass of UserRouteFragment that sets preferenceClient before the parent's onCreate runs,
 * keeps the view the parent inflates so findViewById searches it, and fires view-changed
 * notifications once that view exists. During onCreate this fragment's own OnViewChangedNotifier
 * is made the current one, and the previous one is restored afterwards. Instances come from
 * builder(), whose build() attaches the builder's collected arguments to a new fragment.
 */
package hu.ralsaza.besttaxi.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.ralsaza.besttaxi.core.preferences.PreferenceClient_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserRouteFragment_ extends UserRouteFragment implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ and super.onCreate attach to this fragment's notifier;
        // the previous notifier is put back once onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent's onCreate already sees a non-null
        // preferenceClient.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has stored the inflated view, lookups return null instead of
        // searching the activity.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        preferenceClient = PreferenceClient_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners receive this fragment as HasViews, and their findViewById calls now succeed
        // because contentView_ was set in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, UserRouteFragment> {

        @Override
        public UserRouteFragment build() {
            UserRouteFragment_ fragment_ = new UserRouteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
