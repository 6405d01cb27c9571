package hu.ralsaza.besttaxi.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.util.TelephonyHelper;

/**
 * Dialog ami az operátor adatait - nevét, emailjét, telefonszámát - mutatja. Ha rákattintunk a telefonszámra, akkor felhívhatjuk őket
 */
public class OperatorDialogFragment extends SimpleDialogFragment {

    private static String TAG = "operator-dialog";
    private static String ACCOUNT_ARG = "operator_arg";

    /**
     * The close button always reports this code, whatever request code was given to
     * setTargetFragment.
     */
    public static int OPERATOR_DIALOG_REQUEST_CODE = 111;

    /**
     * The number is kept in a field so the call button's listener reads the value built in build.
     */
    String phoneTxt;

    /**
     * egyszerű statikus show
     */
    public static void show(FragmentActivity activity, Account account){
        OperatorDialogFragment fragment = new OperatorDialogFragment();
        Bundle bundle = new Bundle();
            // A null account is not stored, so getAccount returns null for it.
            if(account!=null) bundle.putParcelable(ACCOUNT_ARG,account);
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(),TAG);
    }

    /**
     * Statikus show target fragmenttel
     */
    public static void show(FragmentActivity activity,Fragment targetFragment,int requestCode, Account account){
        OperatorDialogFragment fragment = new OperatorDialogFragment();
        Bundle bundle = new Bundle();
        if(account!=null) bundle.putParcelable(ACCOUNT_ARG,account);
        fragment.setArguments(bundle);
        fragment.setTargetFragment(targetFragment,requestCode);
        fragment.show(activity.getSupportFragmentManager(),TAG);
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.operator_title);

        //viewból lefújjuk a layoutot
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_operator,null);
        //lekérjük az accountot
        Account account = getAccount();
        //keresünk TextViewokat, mert ebbe írjuk be az adatot
        TextView nameTV = (TextView)root.findViewById(R.id.operatorNameTextView);
        TextView emailTV = (TextView)root.findViewById(R.id.operatorEmailTextView);
        TextView phoneTV = (TextView)root.findViewById(R.id.operatorPhoneTextView);
        //ezzel a gombbal hívható az operatorhoz kötődő telefonszám
        LinearLayout phoneActionBtn = (LinearLayout)root.findViewById(R.id.operatorPhoneCallButton);
        //beállítjuk a neveket
        if (account != null) {
            nameTV.setText(account.getName());
            emailTV.setText(account.getEmail());
            // This is string concatenation, e.g. "+36" and "1234567" give "+361234567". A null part
            // appears as the text "null".
            phoneTxt = account.getPhoneCountryCode()+account.getPhoneNumberEnding();
            phoneTV.setText(phoneTxt);
        }

        //a hívás gombra "occupy" védett listenert rakunk
        phoneActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an account there is no number to call.
                if(OnClickHelper.occupy() && phoneTxt != null) {
                    // Surrounding whitespace is removed before the number is handed to the dialer.
                    TelephonyHelper.startDialActivity(getActivity(), phoneTxt.trim());
                }
            }
        });

        //listenerét állítjuk be a pozitív gombnak
        builder.setPositiveButton(R.string.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //lekérjük a szülő listenerét
                ISimpleDialogListener parentListener = getDialogListener();
                //ha van
                if(parentListener!=null){
                    //átadjuk a request codeot
                    parentListener.onPositiveButtonClicked(OPERATOR_DIALOG_REQUEST_CODE);
                    //lezárjuk a dialógust
                    dismiss();
                }
            }
        });

        //ezt a viewt állítjuk be contentnek
        builder.setView(root);

        return builder;
    }

    private Account getAccount(){
        // The containsKey check makes a missing account yield null.
        return getArguments().containsKey(ACCOUNT_ARG)?getArguments().getParcelable(ACCOUNT_ARG):null;
    }
}
