/*
 * Lets the user choose an integer with plus and minus buttons or by typing, and passes the result
 * to a listener. currentNumber is the shared state: it starts at 2000, build replaces it with the
 * start number from the argument bundle when one is present, the buttons step it by one, and
 * accept overwrites it with the typed value before reporting it. The listener is a target fragment
 * implementing INumberPickerDialogListener, or else the activity. build reads the arguments, so
 * every fragment shown needs a bundle.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.interfaces.INumberPickerDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

/**
 * egyszerű számválasztó dialog fragment
 */
public class NumberPickerDialogFragment extends SimpleDialogFragment{

    /**
     * Passed to onNumberPicked on every accept, whatever request code was given to
     * setTargetFragment.
     */
    public static int NUMBERPICKED_DIALOG_CODE = 12314;
    private static String NUMBERPICKER_START = "startnumber";
    private static String TAG = "numberpicked-dialog";
    INumberPickerDialogListener mListener;
    /**
     * Used when the bundle has no start number; for example, the overload with an empty bundle
     * opens at 2000.
     */
    private int currentNumber = 2000;

    public static void show(FragmentActivity activity,int startNumber){
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(NUMBERPICKER_START,startNumber);
        fragment.setArguments(bundle);

        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * build calls getArguments().containsKey, so the fragment passed in must already have an
     * arguments bundle, even an empty one.
     */
    public static void show(FragmentActivity activity,NumberPickerDialogFragment fragment){
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void show(FragmentActivity activity, Fragment targetFragment, int requestCode, int StartNumber){
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        fragment.setTargetFragment(targetFragment, requestCode);
        Bundle bundle = new Bundle();
        bundle.putInt(NUMBERPICKER_START,StartNumber);
        fragment.setArguments(bundle);
        show(activity, fragment);
    }

    public static void show(FragmentActivity activity, Fragment targetFragment, int requestCode){
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        fragment.setTargetFragment(targetFragment, requestCode);
        // An empty bundle, rather than none, lets the containsKey check in build run; the dialog
        // then opens at currentNumber.
        fragment.setArguments(new Bundle());
        show(activity, fragment);
    }

    public int getCurrentNumber() {
        return currentNumber;
    }

    /**
     * Changes the shown start value only if it is called before build runs and the bundle has no
     * start number.
     */
    public void setCurrentNumber(int currentNumber) {
        this.currentNumber = currentNumber;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Fragment targetFragment = getTargetFragment();
        //Ha létezik target fragment és megfelel a feltételeknek
        if (targetFragment != null && targetFragment instanceof INumberPickerDialogListener) {
            //akkor ehhez rendeljük
            mListener = (INumberPickerDialogListener) targetFragment;
        }
        //egyébként az aktivitáshoz próbálunk létrehozni listenert
        else if (getActivity() instanceof INumberPickerDialogListener) {
            mListener = (INumberPickerDialogListener) getActivity();
        }
    }


    @Override
    protected Builder build(Builder builder) {
        //cím
        builder.setTitle(R.string.car_year);

        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_numberpicker, null);
        Button incrBT    = (Button)dialogContent.findViewById(R.id.increment);
        Button decrBT    = (Button)dialogContent.findViewById(R.id.decrement);
        final EditText numberEditText = (EditText)dialogContent.findViewById(R.id.numpicker_input);

        //kezdőszám beállítása, ha meg van adva
        if(getArguments().containsKey(NUMBERPICKER_START)){
            // A start argument takes priority over the field, so setCurrentNumber has no effect
            // when one is given.
            currentNumber = getArguments().getInt(NUMBERPICKER_START);
            numberEditText.setText(Integer.toString(currentNumber));
        }
        numberEditText.setText(Integer.toString(currentNumber));
        // Accept reads typed text back into currentNumber when it is a number.
        numberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        //ha megnyomja a plus gombot
        incrBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OnClickHelper.occupy()) {
                    // The steps work from currentNumber, not from the typed text. For example,
                    // start at 2000, type 1990, press plus, and the field shows 2001. No bounds
                    // are checked.
                    currentNumber++;
                    numberEditText.setText(Integer.toString(currentNumber));
                }
            }
        });

        //ha pedig a mínusz gombot
        decrBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OnClickHelper.occupy()) {
                    currentNumber--;
                    numberEditText.setText(Integer.toString(currentNumber));
                }
            }

        });

        //a mentés gombot úgy állítjuk be, hogy ha nem null a listener, akkor számot és codeot küldjön vissza
        builder.setPositiveButton(R.string.accept, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, accept does nothing and the dialog stays open.
                if(OnClickHelper.occupy()) if (mListener != null) {
                    try {
                        // Typing "1985" reports 1985. An empty field or a value outside the int
                        // range throws, the exception is swallowed, and the last value from the
                        // start number or the buttons is reported instead.
                        currentNumber = Integer.parseInt(numberEditText.getText().toString());
                    } catch (NumberFormatException e) {
                    }
                    mListener.onNumberPicked(currentNumber, NUMBERPICKED_DIALOG_CODE);
                    dismiss();
                }
            }
        });

        //mégse gombot beállítja
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the listener is not told.
                if(OnClickHelper.occupy()) dismiss();
            }
        });

        //viewt tesz bele
        builder.setView(dialogContent);
        return builder;
    }

    private int getStartNumber(){
        return getArguments().getInt(NUMBERPICKER_START);
    }
}
