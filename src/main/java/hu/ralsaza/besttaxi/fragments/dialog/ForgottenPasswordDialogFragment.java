/*
 * Asks for the e-mail address to which a forgotten-password request is sent, prefilled with an
 * optional default. The show overloads put that default into the arguments, and one of them also
 * sets a target fragment. onActivityCreated chooses the target fragment or the activity as the
 * listener. The send button passes the typed address to it and closes the dialog.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.interfaces.IForgottenPasswordDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.util.EditTextHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

public class ForgottenPasswordDialogFragment extends SimpleDialogFragment {

    private static String TAG = "password-forget";
    public static int FORGOTTEN_PASSWORD_DIALOG_CODE = 4676;
    /**
     * Argument key for the prefilled address; it is written only when a non-null default is given.
     */
    private static String DEFAULT_EMAIL = "defEmail";

    /**
     * Null when neither the target fragment nor the activity implements the interface.
     */
    IForgottenPasswordDialogListener mListener;

    public static void show(FragmentActivity act, String defaultEmail) {
        ForgottenPasswordDialogFragment f = new ForgottenPasswordDialogFragment();

        Bundle args = new Bundle();
        // A null default leaves the key absent, so getEmail returns "" and the field starts empty.
        if (defaultEmail != null) {
            args.putString(DEFAULT_EMAIL, defaultEmail);
        }
        f.setArguments(args);
        f.show(act.getSupportFragmentManager(), TAG);
    }

    public static void show(FragmentActivity act, Fragment mTargetFragment, int requestCode, String defaultEmail) {
        ForgottenPasswordDialogFragment f = new ForgottenPasswordDialogFragment();

        Bundle args = new Bundle();
        if (defaultEmail != null) {
            args.putString(DEFAULT_EMAIL, defaultEmail);
        }
        f.setArguments(args);
        f.setTargetFragment(mTargetFragment, requestCode);
        f.show(act.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Fragment target = getTargetFragment();
        // Checked before the activity, so a target fragment receives the callback even if the
        // activity could too.
        if (target != null && target instanceof IForgottenPasswordDialogListener) {
            this.mListener = (IForgottenPasswordDialogListener) target;
        } else if (getActivity() instanceof IForgottenPasswordDialogListener) {
            this.mListener = (IForgottenPasswordDialogListener) getActivity();
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.forget_password_dialog_title);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_forgotten_password, null);

        final EditText et = (EditText) view.findViewById(R.id.accountForgetPasswordEmailEditText);
        et.setText(getEmail());

        builder.setPositiveButton(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnClickHelper.occupy()) {
                    return;
                }

                // Without a listener, a send click does nothing at all and the dialog stays open.
                if (mListener != null) {
                    // Only emptiness, as judged by EditTextHelper, is checked here; the address
                    // format is not validated before it is passed on.
                    if (!EditTextHelper.isEditTextEmpty(et)) {
                        String email = et.getText().toString();
                        mListener.onForgottenPasswordRequested(email);
                        ForgottenPasswordDialogFragment.this.dismiss();
                    } else {
                        // The dialog stays open so the user can enter an address.
                        ToastHelper.showToast(R.string.bad_email, getActivity().getApplicationContext());
                    }


                }
            }
        });

        builder.setView(view);

        return builder;
    }

    /**
     * Returns "" rather than null, so setText in build always gets a string.
     */
    private String getEmail() {
        if (getArguments().containsKey(DEFAULT_EMAIL)) {
            return getArguments().getString(DEFAULT_EMAIL);
        } else {
            return "";
        }
    }

}
