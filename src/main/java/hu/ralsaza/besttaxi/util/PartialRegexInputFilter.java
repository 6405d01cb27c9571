/*
 * Limits an editable text field to input that matches a regular expression or could still grow
 * into a match, by testing the text that each edit would produce.
 */
package hu.ralsaza.besttaxi.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PartialRegexInputFilter implements InputFilter {

    private Pattern mPattern;
    
    public PartialRegexInputFilter(String pattern) {
        mPattern = Pattern.compile(pattern);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        
    	// Rebuilds the full text after the edit from the kept prefix, the inserted range and the
    	// kept suffix. A deletion passes an empty source.
    	String original = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()).toString();    
    	Matcher matcher = mPattern.matcher(original);
    	
        // hitEnd is true when the matcher reached the end of the text still wanting more. With
        // \d{3}-\d{2}, the text 12 is accepted as a prefix, while 1a fails at a and is rejected.
        // Returning an empty string drops the edit; returning null keeps it unchanged.
        if (!matcher.matches() && !matcher.hitEnd())
            return "";
        else
            return null;
    }
}
