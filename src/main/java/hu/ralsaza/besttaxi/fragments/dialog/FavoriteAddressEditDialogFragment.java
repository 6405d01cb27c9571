/*
 * Shows a form dialog for editing a favourite address (name, city, street, street number and
 * district) and returns the edited object to a listener. Both show overloads put the optional
 * FavoriteAddress into the arguments bundle. The second one also records a target fragment.
 * onActivityCreated then chooses the listener, and build inflates the form, fills it from that
 * argument or from a fresh blank object, and wires the save button. The district spinner is
 * enabled only while the city reads Budapest in any letter case. Save writes the fields back into
 * the same object held in favAddress.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.adapters.DistrictSpinnerAdapter;
import hu.ralsaza.besttaxi.entities.Address;
import hu.ralsaza.besttaxi.entities.FavoriteAddress;
import hu.ralsaza.besttaxi.interfaces.IFavoriteAddressEditDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.util.EditTextHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

public class FavoriteAddressEditDialogFragment extends SimpleDialogFragment {


    /**
     * Fragment-manager tag used by both show overloads.
     */
    private static String TAG = "favorite-address-edit-dialog";
    public static int FAVORITE_ADDRESS_EDIT_DIALOG_CODE = 478100;
    private static String FAVADDRESS_ARG = "address-arg";

    /**
     * Resolved in onActivityCreated; stays null when neither the target fragment nor the activity
     * implements the interface, and then save only dismisses the dialog.
     */
    IFavoriteAddressEditDialogListener mListener;
    /**
     * Set in build, either from the arguments or as a new blank object, and mutated in place by
     * the save button, so the listener receives the same instance that was passed in.
     */
    private FavoriteAddress favAddress;

    /**
     * A null favAddress leaves the key out of the bundle, so getFavoriteAddress returns null and
     * build starts with an empty form.
     */
    public static void show(FragmentActivity act, FavoriteAddress favAddress) {
        FavoriteAddressEditDialogFragment f = new FavoriteAddressEditDialogFragment();

        Bundle args = new Bundle();
        if (favAddress != null) {
            args.putParcelable(FAVADDRESS_ARG, favAddress);
        }
        f.setArguments(args);
        f.show(act.getSupportFragmentManager(), TAG);
    }

    /**
     * The request code is stored with the target fragment, and the target is preferred over the
     * activity when the listener is chosen.
     */
    public static void show(FragmentActivity act, Fragment mTargetFragment, int requestCode, FavoriteAddress favAddress) {
        FavoriteAddressEditDialogFragment f = new FavoriteAddressEditDialogFragment();

        Bundle args = new Bundle();
        if (favAddress != null) {
            args.putParcelable(FAVADDRESS_ARG, favAddress);
        }
        f.setArguments(args);
        f.setTargetFragment(mTargetFragment, requestCode);
        f.show(act.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The target fragment is checked first, so it wins even when the hosting activity also
        // implements the listener interface.
        final Fragment target = getTargetFragment();
        if (target != null && target instanceof IFavoriteAddressEditDialogListener) {
            this.mListener = (IFavoriteAddressEditDialogListener) target;
        } else if (getActivity() instanceof IFavoriteAddressEditDialogListener) {
            this.mListener = (IFavoriteAddressEditDialogListener) getActivity();
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.address);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_address_edit, null);

        final EditText addStrEt = (EditText) view.findViewById(R.id.addressDialogStreetEditText);
        final EditText addCitEt = (EditText) view.findViewById(R.id.addressDialogCityEditText);
        final EditText addStrNrEt = (EditText) view.findViewById(R.id.addressDialogStreetNrEditText);
        final EditText addFavNameEt = (EditText) view.findViewById(R.id.addressDialogFavNameEditText);
        final Spinner addDstrctSpin = (Spinner) view.findViewById(R.id.addressDialogDistrictSpinner);

        // The same array backs the spinner and the index search below, so a match index is also a
        // valid spinner position.
        String[] districts = getActivity().getResources().getStringArray(R.array.budapest_districts);
        DistrictSpinnerAdapter districtAdapter = new DistrictSpinnerAdapter(getActivity().getApplicationContext(), R.layout.spinner_default, districts);
        districtAdapter.setDropDownViewResource(R.layout.spinner_default);

        addDstrctSpin.setAdapter(districtAdapter);

        addCitEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "budapest" uppercases to BUDAPEST and enables the spinner; "Budapest "
                // with a trailing space does not, because the text is not trimmed.
                if (s.toString().toUpperCase().equals("BUDAPEST")) {
                    addDstrctSpin.setEnabled(true);
                } else {
                    addDstrctSpin.setEnabled(false);
                }
            }
        });

        // The watcher is registered above, so the setText calls below fire it. The district branch
        // runs after them and sets the final enabled state.
        favAddress = getFavoriteAddress();

        if (favAddress != null) {
            addStrEt.setText(favAddress.getAddress().getStreet());
            addCitEt.setText(favAddress.getAddress().getCity());
            addStrNrEt.setText(favAddress.getAddress().getStreetNumber());
            addFavNameEt.setText(favAddress.getName());

            if (favAddress.getAddress().getDistrict() != null) {
                addDstrctSpin.setEnabled(true);
                // Example: a stored "xi. kerület" becomes "XI. KERÜLET", then "XI. ", then "XI."
                // after trim. It must then equal an array entry exactly.
                String dist = favAddress.getAddress().getDistrict().toUpperCase().replace("KERÜLET", "");
                dist = dist.replace("DISTRICT", "");
                dist = dist.trim();

                // If no entry matches, the selection falls back to position 0. With duplicate
                // entries, the loop keeps the last match.
                int distSpinnerPos = 0;

                for (int i = 0; i < districts.length; i++) {
                    if (districts[i].equals(dist)) {
                        distSpinnerPos = i;
                    }
                }
                addDstrctSpin.setSelection(distSpinnerPos);
            } else {
                addDstrctSpin.setEnabled(false);
            }
        } else {
            // A blank Address is attached so the save handler can call setters on getAddress()
            // without a null check.
            favAddress = new FavoriteAddress();
            favAddress.setAddress(new Address());
        }


        builder.setPositiveButton(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When OnClickHelper.occupy() returns false, the click is dropped.
                if (!OnClickHelper.occupy()) {
                    return;
                }

                // Only the name is validated. City, street and number are saved as typed, even
                // when empty.
                if (!EditTextHelper.isEditTextEmpty(addFavNameEt)) {
                    favAddress.setName(addFavNameEt.getText().toString());
                    favAddress.getAddress().setCity(addCitEt.getText().toString());
                    // The district comes from the spinner's selected item even when the spinner is
                    // disabled, so a non-Budapest city still stores whatever is selected.
                    favAddress.getAddress().setDistrict(addDstrctSpin.getSelectedItem().toString());
                    favAddress.getAddress().setStreetNumber(addStrNrEt.getText().toString());
                    favAddress.getAddress().setStreet(addStrEt.getText().toString());

                    if (mListener != null) {
                        mListener.onFavoriteAddressSave(favAddress);
                    }

                    // The dialog closes whether or not a listener was found.
                    FavoriteAddressEditDialogFragment.this.dismiss();
                } else {
                    // On an empty name the dialog stays open so the user can correct it.
                    ToastHelper.showToast(R.string.bad_name, getActivity().getApplicationContext());
                }

            }
        });

        builder.setView(view);

        return builder;
    }


    /**
     * The show overloads always set an arguments bundle; the key is absent only when a null
     * address was passed.
     */
    private FavoriteAddress getFavoriteAddress() {
        if (getArguments().containsKey(FAVADDRESS_ARG)) {
            return getArguments().getParcelable(FAVADDRESS_ARG);
        } else {
            return null;
        }
    }
}
