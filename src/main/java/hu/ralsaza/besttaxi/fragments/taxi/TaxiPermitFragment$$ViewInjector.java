/*
 * Binds and clears the three view fields of TaxiPermitFragment. inject looks each view up in
 * source by its layout id through ButterKnife's finder, which throws when a required view is
 * missing and uses the quoted field name in its message. reset sets all three fields back to null.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;

public class TaxiPermitFragment$$ViewInjector {

	public static void inject(ButterKnife.Finder finder, TaxiPermitFragment target,
			Object source) {
		target.topScrollView = (LinearLayout) finder.findRequiredView(source,
				R.id.taxiPermitProfileTopScrollview, "field 'topScrollView'");
		target.permitImageButton = (ImageView) finder.findRequiredView(source,
				R.id.taxiPermitImageButton, "field 'permitImageButton'");
		target.saveButton = (LinearLayout) finder.findRequiredView(source,
				R.id.taxiPermitConfirmButton, "field 'saveButton'");
	}

	public static void reset(TaxiPermitFragment target) {
		target.topScrollView = null;
		target.permitImageButton = null;
		target.saveButton = null;
	}
}
