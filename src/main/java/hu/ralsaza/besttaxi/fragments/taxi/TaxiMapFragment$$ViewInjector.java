/*
 * Fills TaxiMapFragment's seven view fields from a layout source and later clears them. inject
 * asks the ButterKnife finder for each view by its resource id and casts it to the field's widget
 * type. reset sets the same seven fields back to null, dropping the fragment's references to those
 * views.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;

public class TaxiMapFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final TaxiMapFragment target, Object source)
  {
    // findRequiredView throws when an id is missing from source, and names the field in its
    // message. If the layout holds a widget of another type, the cast fails.
    target.radioButtonRoutes = ((RadioButton)finder.findRequiredView(source, R.id.taxi_map_show_routes, "field 'radioButtonRoutes'"));
    target.radioButtonCameras = ((RadioButton)finder.findRequiredView(source, R.id.taxi_map_show_camera, "field 'radioButtonCameras'"));
    target.taxiMapSwitchLayout = ((LinearLayout)finder.findRequiredView(source, R.id.taxi_map_switch_layout, "field 'taxiMapSwitchLayout'"));
    target.myRouteButton = ((LinearLayout)finder.findRequiredView(source, R.id.my_route, "field 'myRouteButton'"));
    target.mapLayout = ((LinearLayout)finder.findRequiredView(source, R.id.taxiMap, "field 'mapLayout'"));
    target.taxiFollowingLinearLayout = ((LinearLayout)finder.findRequiredView(source, R.id.taxiMapFollowingLinearLayout, "field 'taxiFollowingLinearLayout'"));
    target.taxiFollowingTextView = ((TextView)finder.findRequiredView(source, R.id.taxiMapFollowingTextView, "field 'taxiFollowingTextView'"));
  }

  public static void reset(TaxiMapFragment target)
  {
    target.radioButtonRoutes = null;
    target.radioButtonCameras = null;
    target.taxiMapSwitchLayout = null;
    target.myRouteButton = null;
    target.mapLayout = null;
    target.taxiFollowingLinearLayout = null;
    target.taxiFollowingTextView = null;
  }
}
