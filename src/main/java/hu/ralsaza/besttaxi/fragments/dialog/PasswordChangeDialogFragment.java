/*
 * Collects the old password and a new one entered twice, checks them as the user types, and on
 * save hashes both and sends a password change request. Three PatternValidatorTextChangedListener
 * objects hold the validity of each field. Extra TextWatchers override two of them: the old
 * password counts as valid only when its hash matches the stored hash, and the confirmation only
 * when both new fields match. The save button comes from the inflated layout, not the builder; it
 * reads those flags, informs the listener and sends the request. The listener is a target fragment
 * implementing IPasswordChangeDialogListener, or else the activity.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.interfaces.IPasswordChangeDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.listeners.PatternValidatorTextChangedListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.security.HashGenerator;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

public class PasswordChangeDialogFragment extends SimpleDialogFragment {

    private static String TAG = "password-change";
    /**
     * Passed to onPasswordChanged on every save, whatever request code was given to
     * setTargetFragment.
     */
    public static int PASSWORD_CHANGE_CODE = 12;

    IPasswordChangeDialogListener mListener;

    /**
     * Hold the hashes from the last save and remain empty strings until then.
     */
    String newPasswordString = "";
    String oldPasswordString = "";

    /**
     * No arguments bundle is set, and build does not read one.
     */
    public static void show(FragmentActivity activity){
        PasswordChangeDialogFragment fragment = new PasswordChangeDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void show(FragmentActivity activity,PasswordChangeDialogFragment fragment){
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void show(FragmentActivity activity, Fragment targetFragment, int requestCode){
        PasswordChangeDialogFragment fragment = new PasswordChangeDialogFragment();
        fragment.setTargetFragment(targetFragment, requestCode);
        show(activity, fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Fragment targetFragment = getTargetFragment();
        //Ha létezik target fragment és megfelel a feltételeknek
        if (targetFragment != null && targetFragment instanceof IPasswordChangeDialogListener) {
            //akkor ehhez rendeljük
            mListener = (IPasswordChangeDialogListener) targetFragment;
        }
        //egyébként az aktivitáshoz próbálunk létrehozni listenert
        else if (getActivity() instanceof IPasswordChangeDialogListener) {
            mListener = (IPasswordChangeDialogListener) getActivity();
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.password_change_title);
        //viewba inflateljük a layoutot
        View changePasswordView = LayoutInflater.from(getActivity()).inflate(R.layout.changepassword,null);
        //itt állítjuk be a gombokat és a mezőket
        final EditText oldpass = (EditText) changePasswordView.findViewById(R.id.oldPasswordET1);
        final EditText newPass1 = (EditText) changePasswordView.findViewById(R.id.newPasswordET1);
        final EditText newPass2 = (EditText) changePasswordView.findViewById(R.id.newPasswordET2);
        // Each field must match ".{4,}", that is at least four characters. The confirmation
        // listener is also given newPass1.
        final PatternValidatorTextChangedListener oldPasswordListener = new PatternValidatorTextChangedListener(oldpass, ".{4,}", getActivity(), true);
        final PatternValidatorTextChangedListener passwordListener = new PatternValidatorTextChangedListener(newPass1, ".{4,}", getActivity(), true);
        final PatternValidatorTextChangedListener passwordConfirmListener = new PatternValidatorTextChangedListener(newPass2, newPass1, ".{4,}", getActivity(), true);
        //jelszómezők: alapértelmezett betűtípus és rejtett karakterek
        oldpass.setTypeface(Typeface.DEFAULT);
        // The transformation method only masks the display, so getText still returns the plain
        // text that is hashed on save.
        oldpass.setTransformationMethod(new PasswordTransformationMethod());
        newPass1.setTypeface(Typeface.DEFAULT);
        newPass1.setTransformationMethod(new PasswordTransformationMethod());
        newPass2.setTypeface(Typeface.DEFAULT);
        newPass2.setTransformationMethod(new PasswordTransformationMethod());
        // és a két gombot
        final Button saveBtn = (Button) changePasswordView.findViewById(R.id.passwordSave);
        final Button cancelBtn = (Button) changePasswordView.findViewById(R.id.cancelBtn);
        //beállítjuk a listenereket
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OnClickHelper.occupy()) {
                    // Closes the dialog without telling the listener.
                    dismiss();
                }
            }
        });

        //mentés: ellenőrzés, hashelés, kérés elküldése
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: the old password first, then both new fields. The first
                // failure decides the toast, so a wrong old password shows bad_old_password even
                // if the new ones are bad too. If every check passes but there is no listener,
                // nothing happens and the dialog stays open.
                if(OnClickHelper.occupy()) {
                    //ha jó a régi jelszó, és
                    if (oldPasswordListener.isValid()) {
                        //jó az új jelszó, jó a megerősítés
                        if (passwordListener.isValid() && passwordConfirmListener.isValid()) {
                            //és van listener
                            if (mListener != null) {
                                //akkor hashelünk
                                newPasswordString = HashGenerator.generateHash(newPass1.getText().toString());
                                // Both texts are hashed with HashGenerator, and only the hashes go
                                // to the listener and the request.
                                oldPasswordString = HashGenerator.generateHash(oldpass.getText().toString());
                                //értesítjük a listenert
                                mListener.onPasswordChanged(newPasswordString, PASSWORD_CHANGE_CODE);
                                //jelszóváltoztató kérés elküldése
                                BestTaxiRequestHandlerUtil.executeRequest(
                                        BestTaxiRequestFactory.getRequestFactory(getActivity()).getPasswordChangeRequest(
                                                oldPasswordString, newPasswordString),
                                        getActivity().getApplicationContext(),
                                        BestTaxiRequestType.PASSWORDCHANGE);
                                // The listener receives the new hash before executeRequest is
                                // called, so that notice does not depend on the request's result.
                                dismiss();
                            }
                        } else {
                            ToastHelper.showToast(R.string.bad_new_password, getActivity().getApplicationContext());
                        }
                    } else {
                        ToastHelper.showToast(R.string.bad_old_password, getActivity().getApplicationContext());
                    }
                }
            }
        });
        // The pattern listeners are added before the watchers below. On each edit the hash and
        // match checks therefore set validity after the pattern checks.
        oldpass.addTextChangedListener(oldPasswordListener);
        newPass1.addTextChangedListener(passwordListener);
        newPass2.addTextChangedListener(passwordConfirmListener);

        /*
        * a régi jelszó ellenőrzése a mentett hash alapján,
        * és az új jelszavak egyezésének figyelése
         */
        oldpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s!=null){
                    // The typed text is hashed on every edit and compared with the hash from
                    // SharedPreferencesHelper.getDefaultPassword. A text of four or more
                    // characters with the wrong hash ends up invalid.
                    if(SharedPreferencesHelper.getDefaultPassword(getActivity().getApplicationContext()).equals(HashGenerator.generateHash(s.toString()))){
                        //success ha stimmel
                        oldPasswordListener.setValid();
                    }
                    else{
                        //error ha nem
                        oldPasswordListener.setInValid();
                    }
                }
            }
        });

        // Only edits to newPass1 rerun this comparison; edits to newPass2 are left to
        // passwordConfirmListener. For example, "abcd" in both fields is valid, and changing
        // newPass1 to "abcde" makes the confirmation invalid.
        newPass1.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!newPass1.getText().toString().equals(newPass2.getText().toString())){
                    passwordConfirmListener.setInValid();
                }
                else{
                    passwordConfirmListener.setValid();
                }
            }
        });


        // The layout brings its own save and cancel buttons, so the builder gets no buttons.
        builder.setView(changePasswordView);
        return builder;
    }
}
