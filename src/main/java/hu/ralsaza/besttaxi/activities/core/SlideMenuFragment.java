package hu.ralsaza.besttaxi.activities.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.interfaces.OnSlidingMenuFragmentChange;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

/**
 * Fragment for display the sliding menu buttons in the main menu, and manage the click
 * on these buttons.
 */
public class SlideMenuFragment extends Fragment implements OnClickListener {
	OnSlidingMenuFragmentChange onSlidingMenuFragmentChange;
	Animation alpha;

	Button menuFavAddress, menuFavTaxis, menuPastOrders, menuMyProfile, menuOrder;
	View menuFragment;

	/**
	 * In this method are assigned the screen elements and their listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This flag turns on hardware acceleration for the host activity's whole window, not only
		// for this fragment.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// Inflating with a null parent means the root's XML layout params are not resolved against
		// the container.
		menuFragment = inflater.inflate(R.layout.slide_menu_layout, null);

		menuFavAddress = (Button) menuFragment.findViewById(R.id.menuFavoriteAddressButton);
		menuFavTaxis = (Button) menuFragment.findViewById(R.id.menuFavoritesTaxiButton);
		menuPastOrders = (Button) menuFragment.findViewById(R.id.menuPastRouteButton);
		menuMyProfile = (Button) menuFragment.findViewById(R.id.menuProfile);
		menuOrder = (Button) menuFragment.findViewById(R.id.menuOrder);

		menuFavAddress.setOnClickListener(this);
		menuFavTaxis.setOnClickListener(this);
		menuPastOrders.setOnClickListener(this);
		menuMyProfile.setOnClickListener(this);
		menuOrder.setOnClickListener(this);

		alpha = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha);

		return menuFragment;
	}

	/**
	 * Plays the click animation on the button, then notifies the listener with the button id.
	 */
	@Override
	public void onClick(final View v) {
		// Clicks are handled only when OnClickHelper.occupy() returns true; any other click is
		// ignored.
		if (OnClickHelper.occupy()) {
			// All buttons share this one animation. Setting a listener replaces the previous one,
			// so the id reported is that of the most recently clicked view.
			alpha.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					int id = v.getId();
					// The listener is optional. Without it, a click only plays the animation.
					if (onSlidingMenuFragmentChange != null) {
						onSlidingMenuFragmentChange.onSlidingMenuFragmentSelected(id);
					}
				}
			});
			v.startAnimation(alpha);
		}
	}

	/**
	 * Sets the listener that is notified when a menu button is selected.
	 * @param onSlidingMenuFragmentChange {@link OnSlidingMenuFragmentChange}
	 */
	public void setOnSlidingMenuFragmentChangeListener(OnSlidingMenuFragmentChange onSlidingMenuFragmentChange) {
		this.onSlidingMenuFragmentChange = onSlidingMenuFragmentChange;
	}
}
