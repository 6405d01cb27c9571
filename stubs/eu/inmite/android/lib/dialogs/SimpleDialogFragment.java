/*
 * Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs): a dialog with title,
 * message and positive/negative buttons, made with createBuilder(..). A button press reaches the
 * ISimpleDialogListener (the target fragment if one is set, else the activity) with the request
 * code; a cancel reaches the ISimpleDialogCancelListener the same way.
 */
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * SimpleDialogBuilder stores the texts and request code in the fragment arguments, and build()
 * reads them back into a title, a message and up to two buttons. Each button calls the listener
 * with mRequestCode and then dismisses the dialog.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    private static final String DEFAULT_TAG = "simple_dialog";
    private static final int DEFAULT_REQUEST_CODE = -42;

    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_BUTTON = "positive_button";
    private static final String ARG_NEGATIVE_BUTTON = "negative_button";

    private int mRequestCode = DEFAULT_REQUEST_CODE;

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A target fragment brings its own request code; otherwise the builder's one is used.
        if (getTargetFragment() != null) {
            mRequestCode = getTargetRequestCode();
        } else if (getArguments() != null) {
            mRequestCode = getArguments().getInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE);
        }
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));

        CharSequence positiveButtonText = args.getCharSequence(ARG_POSITIVE_BUTTON);
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(mRequestCode);
                    }
                    dismiss();
                }
            });
        }

        // Unlike the library, which also offers a neutral button here, this stub never builds one,
        // so onNeutralButtonClicked is never called from this class.
        CharSequence negativeButtonText = args.getCharSequence(ARG_NEGATIVE_BUTTON);
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(mRequestCode);
                    }
                    dismiss();
                }
            });
        }
        return builder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ISimpleDialogCancelListener listener = getCancelListener();
        if (listener != null) {
            listener.onCancelled(mRequestCode);
        }
    }

    /**
     * The target fragment if it listens, else the activity if it listens, else null.
     */
    protected ISimpleDialogListener getDialogListener() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) targetFragment;
        }
        if (getActivity() instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) getActivity();
        }
        return null;
    }

    private ISimpleDialogCancelListener getCancelListener() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ISimpleDialogCancelListener) {
            return (ISimpleDialogCancelListener) targetFragment;
        }
        if (getActivity() instanceof ISimpleDialogCancelListener) {
            return (ISimpleDialogCancelListener) getActivity();
        }
        return null;
    }

    /**
     * Collects the texts, request code, target and cancelability; show() puts them into a new
     * SimpleDialogFragment and shows it under DEFAULT_TAG. Texts given as resource ids are read
     * when set.
     */
    public static class SimpleDialogBuilder {

        private final Context mContext;
        private final FragmentManager mFragmentManager;

        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;

        private Fragment mTargetFragment;
        private int mRequestCode = DEFAULT_REQUEST_CODE;
        private boolean mCancelable = true;

        protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        /**
         * This stub takes the title and the button texts only as resource ids, while the library's
         * builder also accepts them as CharSequence.
         */
        public SimpleDialogBuilder setTitle(int titleResourceId) {
            mTitle = mContext.getText(titleResourceId);
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageResourceId) {
            mMessage = mContext.getText(messageResourceId);
            return this;
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
            mPositiveButtonText = mContext.getText(textResourceId);
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
            mNegativeButtonText = mContext.getText(textResourceId);
            return this;
        }

        public SimpleDialogBuilder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
            mTargetFragment = fragment;
            mRequestCode = requestCode;
            return this;
        }

        public SimpleDialogBuilder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public DialogFragment show() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, mTitle);
            args.putCharSequence(ARG_MESSAGE, mMessage);
            args.putCharSequence(ARG_POSITIVE_BUTTON, mPositiveButtonText);
            args.putCharSequence(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            args.putInt(ARG_REQUEST_CODE, mRequestCode);

            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            if (mTargetFragment != null) {
                fragment.setTargetFragment(mTargetFragment, mRequestCode);
            }
            fragment.setCancelable(mCancelable);
            fragment.show(mFragmentManager, DEFAULT_TAG);
            return fragment;
        }
    }
}
