/*
 * Extends the route-rejection callbacks with a separate not-there rejection.
 */
package hu.ralsaza.besttaxi.interfaces;

import hu.ralsaza.besttaxi.entities.Route;

public interface IRouteRejectedNotThereListener extends IRouteRejectedListener {
    void onRouteRejectedNotThere(Route route);
}
