/*
 * Shows a dialog that collects an account activation code and offers to resend it or to edit the
 * profile. build sets up three buttons. Confirm parses the typed code and hands it to the listener
 * that onActivityCreated chose. Renew opens a yes/no or missing-phone follow-up dialog that
 * targets this fragment. Edit profile opens the profile editor at once. The follow-up dialogs
 * answer through the ISimpleDialogListener callbacks, which tell them apart by DIALOG_YESNO and
 * DIALOG_BADPHONE; cancelling reports to the hosting activity.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.registation.AccountActivationActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiProfileEditActivity_;
import hu.ralsaza.besttaxi.activities.user.ProfileActivity;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.interfaces.IAccountActivationDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.DialogHelper;
import hu.ralsaza.besttaxi.util.EditTextHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

public class ActivationDialogFragment extends SimpleDialogFragment implements ISimpleDialogListener {

	private static String TAG = "activation";
	public static int ACTIVATION_DIALOG_CODE = 5917391;
	/**
	 * Request codes of the two follow-up dialogs; the button callbacks compare against them to
	 * know which dialog answered.
	 */
	private final static Integer DIALOG_YESNO = 643263;
	private final static Integer DIALOG_BADPHONE = 643266;
	/**
	 * Stays null when neither the target fragment nor the activity implements the interface, and
	 * then the confirm button does nothing.
	 */
	IAccountActivationDialogListener mListener;
	
	/**
	 * No target fragment is set here, so the listener can only be the hosting activity.
	 */
	public static void show(FragmentActivity activity) {
		ActivationDialogFragment activationDialog = new ActivationDialogFragment();
		
		activationDialog.show(activity.getSupportFragmentManager(), TAG);
	}
	
	public static void show(FragmentActivity activity, Fragment listener, int requestCode) {
		ActivationDialogFragment activationDialog = new ActivationDialogFragment();
		// The target fragment, when it implements the listener interface, takes priority over the
		// activity.
		activationDialog.setTargetFragment(listener, requestCode);
		activationDialog.show(activity.getSupportFragmentManager(), TAG);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Fragment targetFragment = this.getTargetFragment();

		if (targetFragment != null && targetFragment instanceof IAccountActivationDialogListener) {
			mListener = (IAccountActivationDialogListener) targetFragment;
		} else if (getActivity() instanceof IAccountActivationDialogListener){
			mListener = (IAccountActivationDialogListener) getActivity();
		}
	}
	
	@Override
    public void onStart()
    {

        super.onStart();

        // Sizes the dialog relative to the display.
        int idealHeight = DialogHelper.getLayoutHeightByDisplayPercentage(this.getActivity(), 50);
        int idealWidth = DialogHelper.getLayoutWidthByDisplayPercentage(this.getActivity(), 90);

        // Runs after super.onStart, where DialogFragment shows its dialog, so the window exists
        // and this size replaces its default one.
        getDialog().getWindow().setLayout(idealWidth, idealHeight);
    }
	
	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setTitle(R.string.account_activation_title);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View activationDailogView = inflater.inflate(R.layout.dialog_account_activation, null);
		// Final so the confirm listener below can read the typed code when clicked.
		final EditText et = (EditText) activationDailogView.findViewById(R.id.accountActivationEditText);
		// setup the alert builder
		builder.setPositiveButton(R.string.confirm_activation, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Every handler here runs only when OnClickHelper.occupy() returns true; otherwise
				// the click is ignored.
				if(OnClickHelper.occupy()) {
					if(mListener != null) {
						// Empty input shows a toast and keeps the dialog open; otherwise the
						// entered code is passed on as an int. A code too long for an int is
						// refused like a wrong one.
						if(!EditTextHelper.isEditTextEmpty(et)) {
							try {
								int activationCode = Integer.parseInt(et.getText().toString());
								mListener.onActivationCodeEntered(activationCode);
								// The dialog closes only after a code has parsed and been
								// delivered; on a parse failure it stays open for another try.
								dismiss();
							} catch (NumberFormatException e) {
								ToastHelper.showToast(R.string.failed_activation, getActivity().getApplicationContext());
							}
						}
						else {
							ToastHelper.showToast(R.string.activation_code_required, getActivity().getApplicationContext());
						}
					}
				}
			}
		});

		builder.setNegativeButton(R.string.renew_sms, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(OnClickHelper.occupy()) {
					// Casts the host to AccountActivationActivity, so this button requires that
					// activity as host; any other host throws ClassCastException.
					Account account = ((AccountActivationActivity)getActivity()).getAccount();
					String message = getString(R.string.sure_to_resend_phone);

					if(account != null)
					{
						// Replaces the {{phone_number}} placeholder with the country code followed
						// directly by the number ending, for example 36 and 1234 give 361234.
						message = message.replace("{{phone_number}}", account.getPhoneCountryCode() + account.getPhoneNumberEnding());

						// Confirmation dialog targeting this fragment with DIALOG_YESNO: its
						// positive button resends the code and its negative one opens profile
						// editing, both through the callbacks below.
						SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
								.setTargetFragment(ActivationDialogFragment.this, DIALOG_YESNO)
								.setPositiveButtonText(R.string.yes)
								.setNegativeButtonText(R.string.edit_profile)
								.setMessage(message)
								.setRequestCode(DIALOG_YESNO)
								.show();
					}
					else {
						// Without an account, a one-button dialog with DIALOG_BADPHONE whose
						// positive button opens profile editing.
						SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).setTargetFragment(ActivationDialogFragment.this, DIALOG_BADPHONE)
								.setPositiveButtonText(R.string.edit_profile)
								.setMessage("Nincs megadva telefonszám!")
								.setRequestCode(DIALOG_BADPHONE)
								.show();
					}
				}
			}
		});
				
		builder.setNeutralButton(R.string.edit_profile, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(OnClickHelper.occupy()) {
					startProfileEdit();
				}
			}
		});
		builder.setView(activationDailogView);
		
		return builder;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Casts the activity itself, not mListener, so the host activity must implement the
		// listener interface even when a target fragment is the listener.
		super.onCancel(dialog);
		
		((IAccountActivationDialogListener)getActivity()).onActivationDialogCancelled();
	}

	
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // equals boxes the int argument and compares values, so the boxed constants match by
        // value, not by identity.
        if(DIALOG_YESNO.equals(requestCode)) {
            // Sends the activation code resend request through the shared request handler, using
            // the application context and the ACTIVATIONRESEND type.
            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(getActivity().getApplicationContext()).getActivationCodeResendRequest(), getActivity().getApplicationContext(), BestTaxiRequestType.ACTIVATIONRESEND);
        }
        if(DIALOG_BADPHONE.equals(requestCode)) {
            startProfileEdit();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if(DIALOG_YESNO.equals(requestCode)) { startProfileEdit(); }
    }

    /**
     * Neither follow-up dialog built here sets a neutral button, so there is nothing to handle.
     */
    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    private void startProfileEdit() {
        // starts a profile edit
        Intent profileIntent = null;
        // Only the stored text "DRIVER", equal to AccountType.DRIVER's toString, opens the taxi
        // profile editor; any other value, null included, opens ProfileActivity.
        if("DRIVER".equals(SharedPreferencesHelper.getDefaultAccountType(getActivity()))) {
            profileIntent = new Intent(getActivity(), TaxiProfileEditActivity_.class);
        } else {
            profileIntent = new Intent(getActivity(), ProfileActivity.class);
        }
        startActivity(profileIntent);
        // The fade transition is set right after startActivity so that it applies to this activity
        // switch.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
