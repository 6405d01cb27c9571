package hu.ralsaza.besttaxi.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Default focus behaviour of the app's edit fields: when a field loses focus and no other edit
 * field takes it over, the soft keyboard is hidden. Subclasses override onFocusChange and call
 * super first.
 */
public class OnEditTextFocusListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        if (!hasFocus) {
            // The new focus owner is known only after this callback, so the check is posted.
            v.post(new Runnable() {
                @Override
                public void run() {
                    if (!(v.getRootView().findFocus() instanceof EditText)) {
                        InputMethodManager imm = (InputMethodManager) v.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }
    }
}
