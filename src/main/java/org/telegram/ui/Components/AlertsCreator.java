package org.telegram.ui.Components;

import android.app.Dialog;
import android.widget.Toast;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.FeedbackActivity;

public class AlertsCreator {

    public static Dialog processError(int currentAccount, TLRPC.TL_error error, BaseFragment fragment, TLObject request, Object... args) {
        if (error == null || fragment == null || fragment.getParentActivity() == null) {
            return null;
        }
        if (error.text.contains("PHONE_NUMBER_INVALID")) {
            return showSimpleAlert(fragment, LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber));
        } else if (error.text.contains("FIRSTNAME_INVALID")) {
            return showSimpleAlert(fragment, LocaleController.getString("InvalidFirstName", R.string.InvalidFirstName));
        }
        return showSimpleAlert(fragment, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + "\n" + error.text);
    }

    /** The support chat of the larger program is not here: a question goes through the feedback screen. */
    public static void performAskAQuestion(BaseFragment fragment) {
        fragment.presentFragment(new FeedbackActivity());
    }

    public static Toast showSimpleToast(BaseFragment baseFragment, final String text) {
        if (text == null || baseFragment == null || baseFragment.getParentActivity() == null) {
            return null;
        }
        Toast toast = Toast.makeText(baseFragment.getParentActivity(), text, Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }

    public static AlertDialog showSimpleAlert(BaseFragment baseFragment, final String text) {
        if (text == null || baseFragment == null || baseFragment.getParentActivity() == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(baseFragment.getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        AlertDialog dialog = builder.create();
        baseFragment.showDialog(dialog);
        return dialog;
    }
}
