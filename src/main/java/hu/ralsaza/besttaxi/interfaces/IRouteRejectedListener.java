/*
 * Callback that receives a rejected route, or is told that the rejection was cancelled.
 */
package hu.ralsaza.besttaxi.interfaces;

import hu.ralsaza.besttaxi.entities.Route;

public interface IRouteRejectedListener {
    void onRouteRejected(Route route);
    void onRouteRejectCancelled();
}
