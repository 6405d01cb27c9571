/*
 * Callback that receives the position selected in a sliding menu.
 */
package hu.ralsaza.besttaxi.interfaces;

public interface OnSlidingMenuFragmentChange {
    void onSlidingMenuFragmentSelected(int position);
}
