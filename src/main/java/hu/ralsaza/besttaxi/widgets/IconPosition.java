/*
 * The four sides of an IconedButton where its icon can be placed.
 */
package hu.ralsaza.besttaxi.widgets;

public enum IconPosition {

	LEFT,
	RIGHT,
	TOP,
	BOTTOM;

}
