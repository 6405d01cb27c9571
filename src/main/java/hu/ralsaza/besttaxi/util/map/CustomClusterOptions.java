/*
 * A ClusterOptions subclass that adds no members, so it behaves exactly like its parent.
 */
package hu.ralsaza.besttaxi.util.map;

import com.androidmapsextensions.ClusterOptions;

public class CustomClusterOptions extends ClusterOptions {

}
