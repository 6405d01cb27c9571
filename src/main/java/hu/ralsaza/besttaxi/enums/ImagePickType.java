/*
 * FROM_GALLERY and FROM_CAMARA are two plain constants without fields or methods.
 */
package hu.ralsaza.besttaxi.enums;

public enum ImagePickType {
    FROM_GALLERY,
    FROM_CAMARA;
}
