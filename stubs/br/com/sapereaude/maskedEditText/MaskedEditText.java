/*
 * Stand-in for the MaskedEditText widget (br.com.sapereaude.maskedEditText): an EditText that lays
 * what is typed into a mask such as "###-###", where '#' takes one typed character and every other
 * mask character is put in by the field itself. The mask comes from the layout attribute "mask"
 * (looked up by name, e.g. mask:mask="\###-###"). With validation enabled, isValid() tells whether
 * the mask is completely filled.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText implements TextWatcher {

    private static final char CHAR_REPRESENTATION = '#';

    private String mask;
    private boolean validationEnabled;
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("mask".equals(attrs.getAttributeName(i))) {
                mask = attrs.getAttributeValue(i);
            }
        }
        addTextChangedListener(this);
    }

    public void setValidationEnabled(boolean validationEnabled) {
        this.validationEnabled = validationEnabled;
    }

    /**
     * Always true while validation is disabled; otherwise true when every '#' of the mask holds a
     * character.
     */
    public boolean isValid() {
        return !validationEnabled || getText().length() == mask.length();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Takes the typed characters (all but the mask's own literals), drops what does not fit and
     * puts them into the mask, e.g. "ABC123" becomes "ABC-123". A literal is added only when a
     * typed character follows it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (mask.indexOf(c) < 0 || c == CHAR_REPRESENTATION) {
                raw.append(c);
            }
        }

        StringBuilder masked = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < raw.length(); i++) {
            char m = mask.charAt(i);
            masked.append(m == CHAR_REPRESENTATION ? raw.charAt(next++) : m);
        }

        if (!masked.toString().equals(s.toString())) {
            // The characters are already in the field: the input filters (e.g. a number keyboard's)
            // do not take them out again while the mask is laid.
            InputFilter[] filters = s.getFilters();
            formatting = true;
            s.setFilters(new InputFilter[0]);
            s.replace(0, s.length(), masked);
            s.setFilters(filters);
            formatting = false;
        }
    }
}
