/*
 * Shows a titled list of strings in a dialog and reports the tapped string, its index and a
 * request code to a listener. The show methods put the title and items into the argument bundle,
 * and getTitle and getItems read them back from there each time they are needed. onActivityCreated
 * picks the listener, preferring a target fragment that implements IListPickerDialogListener and
 * falling back to the activity. build then connects the list's item clicks and the cancel button
 * to that listener, and onStart enlarges the window for longer lists.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.interfaces.IListPickerDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.util.DialogHelper;

/**
 * Dialog fragment for string[] picker
 */
public class ListPickerDialogFragment extends BaseDialogFragment{

    /**
     * Fragment manager tag used by every show overload.
     */
    public static String TAG = "list";
    private static String ARG_TITLE = "title";
    private static String ARG_ITEMS = "items";
    /**
     * Bundle key for the request code, written only by setRequestCode.
     */
    private static String ARG_REQUEST_CODE = "requestcode";

    IListPickerDialogListener mListener;
    /**
     * Stays null when the dialog is shown through the overload without a request code, because
     * nothing then writes the key that onActivityCreated checks.
     */
    private Integer requestCode;

    public static void show(FragmentActivity activity, String listTitle, String[] listItems){
        //create fragment
        ListPickerDialogFragment fragment = new ListPickerDialogFragment();
        //build bundle for it
        Bundle args = new Bundle();
            args.putString(ARG_TITLE,listTitle);
            args.putStringArray(ARG_ITEMS,listItems);
        fragment.setArguments(args);
        //show it
        fragment.show(activity.getSupportFragmentManager(),TAG);
    }

    /**
     * The request code is kept in a field and in the argument bundle, from which a recreated
     * dialog takes it back. It is handed back to the listener with each selection.
     */
    public static void show(FragmentActivity activity,String listTitle,Integer requestCode, String[] listItems){
        //create fragment
        ListPickerDialogFragment fragment = new ListPickerDialogFragment();
        //build bundle for it
        Bundle args = new Bundle();
        args.putString(ARG_TITLE,listTitle);
        args.putStringArray(ARG_ITEMS,listItems);
        // setArguments has to come first, because setRequestCode writes into the argument bundle.
        fragment.setArguments(args);
        fragment.setRequestCode(requestCode);
        //show it
        fragment.show(activity.getSupportFragmentManager(),TAG);
    }


    public static void show(FragmentActivity activity, Fragment targetFragment, Integer requestCode, String listTitle, String[] listItems){
        ListPickerDialogFragment dialog = new ListPickerDialogFragment();
        //Paraméterek bundlebe tétele
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, listTitle);
        args.putStringArray(ARG_ITEMS, listItems);
        dialog.setArguments(args);
        dialog.setRequestCode(requestCode);
        // The same code also becomes the target request code of the dialog.
        dialog.setTargetFragment(targetFragment, requestCode);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onStart(){
        super.onStart();

        if (getDialog() == null)
            return;

        // Only lists of four or more items get the fixed window size, built from DialogHelper with
        // 80 for width and 50 for height; shorter or missing lists keep the dialog's own size.
        if(getItems() != null && getItems().length > 3){
            int dialogHeight = DialogHelper.getLayoutHeightByDisplayPercentage(getActivity(), 50);
            int dialogWidth = DialogHelper.getLayoutWidthByDisplayPercentage(getActivity(), 80);

            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated dialog starts with an empty field, so the code is read back from the bundle
        // here.
        if (getArguments().containsKey(ARG_REQUEST_CODE)) requestCode = getArguments().getInt(ARG_REQUEST_CODE);

        Fragment targetFragment = getTargetFragment();
        //ha van target fragment és megfelel a szükséges feltételeknek
        if(targetFragment != null && targetFragment instanceof IListPickerDialogListener){
            //akkor azt rendeljük hozzá listenernek
            mListener = (IListPickerDialogListener) targetFragment;
        }

        else if (getActivity() instanceof IListPickerDialogListener) {
            // If neither the target fragment nor the activity implements the interface, mListener
            // stays null and selections are ignored.
            mListener = (IListPickerDialogListener) getActivity();
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        //Dialog Titlének beállítása
        builder.setTitle(getTitle());
        //adapter a listviewnak, default spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_default,R.id.spinnerLayoutText,getItems());

        ListView lv = new ListView(getActivity());
        lv.setAdapter(adapter);
        // Both sides first get the converted value of 400, then the height is replaced by the
        // converted value of 300, so the list ends up with a width from 400 and a height from 300.
        lv.setLayoutParams(new LinearLayout.LayoutParams(C.convertDpToPixel(400,getActivity()),C.convertDpToPixel(400,getActivity())));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv.getLayoutParams();
        params.height = C.convertDpToPixel(300,getActivity());
        lv.setLayoutParams(params);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A click acts only when OnClickHelper.occupy() returns true.
            if(OnClickHelper.occupy()) {
                // The position indexes the same array the adapter displays, so the reported string
                // and index always match. Without a listener, the dialog stays open.
                if(mListener != null){ mListener.onListItemSelected(getItems()[position],position,requestCode);
                    dismiss();
                }
            }
            }
        });
        //Cancel gomb listenerének beállítása
        builder.setPositiveButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The cancel action sits on the builder's positive button. It closes the dialog first
            // and only then tells the listener, if there is one.
            dismiss();
                if(mListener!=null) mListener.onListPickerCancelled();
            }
        });
        builder.setView(lv);
        return builder;
    }

    private String getTitle(){
        return getArguments().getString(ARG_TITLE);
    }

    /**
     * Reads the bundle on every call and returns null when no items were stored; onStart handles
     * that case by skipping the resize.
     */
    private String[] getItems(){
        return getArguments().getStringArray(ARG_ITEMS);
    }

    /**
     * Unboxes the stored Integer, so a request code must have been set or restored before this is
     * called.
     */
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Writing to the bundle as well lets onActivityCreated restore the value; getArguments must
     * already be non-null.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        getArguments().putInt(ARG_REQUEST_CODE, requestCode);
    }
}
