/*
 * Asks the user for a name under which a given Address is saved as a favourite. The show overloads
 * put the address into the arguments, and one of them also sets a target fragment.
 * onActivityCreated picks the target fragment or the activity as the listener. Save hands the
 * address and the typed name to that listener and closes the dialog. An empty name keeps the
 * dialog open with a toast, and cancel just closes it.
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
import hu.ralsaza.besttaxi.entities.Address;
import hu.ralsaza.besttaxi.interfaces.IFavoriteAddressSaveDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

import org.apache.commons.lang3.StringUtils;

public class FavoriteAddressSaveDialogFragment extends SimpleDialogFragment {


    private static String TAG = "favaddress_save";
    public static int FAVORITE_ADDRESS_SAVE_CODE = 51327;
    private static String ADDRESS_ARGS = "address";

    /**
     * Stays null when neither the target nor the activity implements the interface; save then only
     * dismisses.
     */
    IFavoriteAddressSaveDialogListener mListener;

    public static void show(FragmentActivity act, Address address) {
        FavoriteAddressSaveDialogFragment f = new FavoriteAddressSaveDialogFragment();

        Bundle args = new Bundle();
        // Stored without a null check, so getAddress later returns exactly what the caller passed,
        // including null.
        args.putParcelable(ADDRESS_ARGS, address);
        f.setArguments(args);
        f.show(act.getSupportFragmentManager(), TAG);
    }

    public static void show(FragmentActivity act, Fragment mTargetFragment, int requestCode, Address address) {
        FavoriteAddressSaveDialogFragment f = new FavoriteAddressSaveDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ADDRESS_ARGS, address);
        f.setArguments(args);
        f.setTargetFragment(mTargetFragment, requestCode);
        f.show(act.getSupportFragmentManager(), TAG);
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.add_to_favorites);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.text_input_dialog_layout, null);

        final EditText nameEditText = (EditText) view.findViewById(R.id.textInputDialogEditText);
        // Read once while the dialog is built and captured by the save handler.
        final Address address = getAddress();

        builder.setPositiveButton(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnClickHelper.occupy()) {
                    return;
                }

                // StringUtils.isEmpty treats only null or zero-length text as empty, so a name of
                // only spaces is accepted.
                if (!StringUtils.isEmpty(nameEditText.getText().toString())) {
                    String name = nameEditText.getText().toString();

                    if (mListener != null) {
                        mListener.onFavoriteAddressSave(address, name);
                    }

                    // Dismissal happens even when no listener was resolved.
                    FavoriteAddressSaveDialogFragment.this.dismiss();
                } else {
                    ToastHelper.showToast(R.string.bad_name, getActivity());
                }

            }
        });

        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through the same OnClickHelper.occupy() gate as save, so a rejected
                // click leaves the dialog open.
                if (!OnClickHelper.occupy()) {
                    return;
                }

                FavoriteAddressSaveDialogFragment.this.dismiss();

            }
        });

        builder.setView(view);

        return builder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The target fragment takes precedence over the activity when both implement the listener.
        final Fragment target = getTargetFragment();
        if (target != null && target instanceof IFavoriteAddressSaveDialogListener) {
            this.mListener = (IFavoriteAddressSaveDialogListener) target;
        } else if (getActivity() instanceof IFavoriteAddressSaveDialogListener) {
            this.mListener = (IFavoriteAddressSaveDialogListener) getActivity();
        }
    }

    private Address getAddress() {
        return getArguments().getParcelable(ADDRESS_ARGS);
    }


}
