/*
 * Callback that receives the route a summary dialog orders.
 */
package hu.ralsaza.besttaxi.interfaces;

import hu.ralsaza.besttaxi.entities.Route;

public interface IRouteSummaryDialogListener {
    void onRouteOrdered(Route route);
}
