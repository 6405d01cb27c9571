/*
 * Text watcher that, after each edit, marks an EditText valid or invalid and paints its text black
 * or red. When matchEditText is set, the text is compared for equality with that field; otherwise
 * the whole text is checked against a regex pattern, and empty text counts as valid only when the
 * field is not required. The pattern-only constructor also installs a PartialRegexInputFilter on
 * the field. Both constructors call init, which stores the shared fields and builds layered good
 * and bad mark drawables from resources.
 */
package hu.ralsaza.besttaxi.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.util.PartialRegexInputFilter;

public class PatternValidatorTextChangedListener implements TextWatcher {

    Context context;
    EditText editText;
    EditText matchEditText;
    String pattern;
    LayerDrawable goodMark;
    LayerDrawable badMark;
    Drawable drGood;
    Drawable drBad;
    Drawable drEmpty;
    Drawable scaledGood;
    Drawable scaledBad;
    Drawable scaledEmpty;
    Bitmap bitmapGood;
    Bitmap bitmapBad;
    Bitmap bitmapEmpty;
    boolean valid = false;
    boolean required;


    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Regex constructor: setFilters replaces any input filters already on the field with the
     * single partial-regex filter.
     */
    public PatternValidatorTextChangedListener(EditText editText, String pattern, Context context, boolean required) {
        init(editText,pattern,context,required);
        editText.setFilters( new InputFilter[]{ new PartialRegexInputFilter(pattern) } );

    }

    /**
     * Confirmation constructor: because matchEditText is set, afterTextChanged only tests
     * equality, and no input filter is installed.
     */
    public PatternValidatorTextChangedListener(EditText editText, EditText matchEditText, String pattern, Context context, boolean required){
        init(editText,pattern,context,required);
        this.matchEditText=matchEditText;
    }

    /**
     * The casts to BitmapDrawable require the sign_good and sign_bad resources to be plain
     * bitmaps; any other drawable type throws ClassCastException.
     */
    public void init(EditText editText, String pattern, Context context, boolean required) {
        this.context = context;
        this.pattern = pattern;
        this.editText = editText;
        this.required = required;
        drGood = context.getResources().getDrawable(R.drawable.sign_good);
        drBad = context.getResources().getDrawable(R.drawable.sign_bad);
        drEmpty = context.getResources().getDrawable(R.drawable.btn_media_player_disabled);

        bitmapBad = ((BitmapDrawable) drBad).getBitmap();
        bitmapGood = ((BitmapDrawable) drGood).getBitmap();
        bitmapEmpty = C.getNinePatchBitmap(R.drawable.btn_media_player_disabled, 5, 50, context);

        // The marks are scaled to 30x30 pixels, and the strip is scaled to 5 pixels wide by 100
        // pixels tall.
        scaledBad = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmapBad, 30, 30, true));
        scaledGood = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmapGood, 30, 30, true));
        scaledEmpty = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmapEmpty, 5, 100, true));

        badMark = new LayerDrawable(new Drawable[]{scaledEmpty, scaledBad});
        // setLayerInset takes left, top, right, bottom: the strip is inset 90 on the right, and
        // the mark is inset 40 left, 30 top and bottom, 10 right.
        badMark.setLayerInset(0, 0, 0, 90, 0);
        badMark.setLayerInset(1, 40, 30, 10, 30);

        goodMark = new LayerDrawable(new Drawable[]{scaledEmpty, scaledGood});
        goodMark.setLayerInset(0, 0, 0, 90, 0);
        goodMark.setLayerInset(1, 40, 30, 10, 30);


    }

    /**
     * Lets callers force the state, but the next afterTextChanged recomputes valid from the text.
     */
    public void setInValid(){
        editText.setTextColor(Color.RED);
        valid = false;
    }

    public void setValid(){
        editText.setTextColor(Color.BLACK);
        valid = true;
    }


    public boolean isValid() {
        return valid;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (editText.getPaddingRight() != 25) {
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        String txt = s.toString();
        // Validity reflects matchEditText's text at the moment this field changes; edits made only
        // to the other field do not re-run this check.
        if(matchEditText!=null){//Compare to match text if match is != null
            if(txt.equals(matchEditText.getText().toString())){
                editText.setTextColor(Color.BLACK);
                valid = true;
            }
            else{
                editText.setTextColor(Color.RED);
                valid = false;
            }
        }
        else{ //If matchtext is null compare to regex
            // String.matches needs the whole text to match, e.g. pattern "[0-9]{4}" accepts "1234"
            // but rejects "12345" and "12".
            if (txt.matches(pattern)) {
                editText.setTextColor(Color.BLACK);
                valid = true;
            } else {
                editText.setTextColor(Color.RED);
                valid = false;
            }
            // Overrides only the flag, not the colour: with required false and pattern "[0-9]+",
            // empty text turns red, yet valid ends up true.
            if (s.length() == 0) {
                if (!required)
                    valid = true;
                else
                    valid = false;
            }
        }

    }
}
