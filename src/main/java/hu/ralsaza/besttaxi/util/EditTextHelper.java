package hu.ralsaza.besttaxi.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Soft keyboard helpers for edit fields.
 */
public class EditTextHelper {

    /**
     * Hides the keyboard when Enter is pressed in the field the listener is set on; the Enter key
     * is consumed.
     */
    public static View.OnKeyListener getSoftInPutHideListener(final Context context) {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideSoftInPut((EditText) v, context);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Hides the keyboard on the IME "done" action; other actions are left to the system.
     */
    public static TextView.OnEditorActionListener getSoftInputHideEditorActionListener(final Context context,
                                                                                       final EditText editText) {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftInPut(editText, context);
                    return true;
                }
                return false;
            }
        };
    }

    public static void hideSoftInPut(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * True when the field holds nothing but whitespace.
     */
    public static boolean isEditTextEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }
}
