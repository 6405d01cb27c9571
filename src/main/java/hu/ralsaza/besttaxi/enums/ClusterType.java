/*
 * LAST_HOUR, LAST_HALF_HOUR and LAST_QUARTER are plain constants without fields.
 */
package hu.ralsaza.besttaxi.enums;

public enum ClusterType {
    LAST_HOUR,
    LAST_HALF_HOUR,
    LAST_QUARTER;
}
