/*
 * Static helpers that build the program's dialogs and toasts. processError and the show methods
 * need a fragment attached to an activity, return null otherwise, and show what they build
 * themselves. The create methods only build a dialog and return it, so the caller must show it.
 * Where a listener is passed, it goes to the positive button; Cancel gets none.
 */
package org.telegram.ui.Components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.FeedbackActivity;

public class AlertsCreator {

    /**
     * Picks the message from error.text by substring, checking the phone code before the
     * first-name code; any other text, for example FLOOD_WAIT_5, is shown as the ErrorOccurred
     * string, a newline and the raw text.
     */
    public static Dialog processError(int currentAccount, TLRPC.TL_error error, BaseFragment fragment, TLObject request, Object... args) {
        if (error == null || fragment == null || fragment.getParentActivity() == null) {
            return null;
        }
        // contains() also matches codes with extra text around them; error.text must be non-null
        // here.
        if (error.text.contains("PHONE_NUMBER_INVALID")) {
            return showSimpleAlert(fragment, LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber));
        } else if (error.text.contains("FIRSTNAME_INVALID")) {
            return showSimpleAlert(fragment, LocaleController.getString("InvalidFirstName", R.string.InvalidFirstName));
        }
        return showSimpleAlert(fragment, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + "\n" + error.text);
    }

    /** The support chat of the larger program is not here: a question goes through the feedback screen. */
    public static void performAskAQuestion(BaseFragment fragment) {
        // The fragment must be non-null; the feedback screen opens on top of it.
        fragment.presentFragment(new FeedbackActivity());
    }

    public static Toast showSimpleToast(BaseFragment baseFragment, final String text) {
        if (text == null || baseFragment == null || baseFragment.getParentActivity() == null) {
            return null;
        }
        // The shown toast is returned so the caller can cancel it early.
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
        // The fragment shows the dialog, and the same object is returned to the caller.
        baseFragment.showDialog(dialog);
        return dialog;
    }

    /** Thanks for a report: it has been sent. */
    public static Dialog createReportAlert(BaseFragment fragment) {
        if (fragment == null || fragment.getParentActivity() == null) {
            return null;
        }
        // Same title and OK button as showSimpleAlert, but this dialog is not shown here.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(LocaleController.getString("ReportChatSent", R.string.ReportChatSent));
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return builder.create();
    }

    /** Asks before leaving the publish screen; the positive button runs the listener (the draft is dropped). */
    public static Dialog createPublishDiscoverAlert(Context context, DialogInterface.OnClickListener onLeave) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(LocaleController.getString("DiscoverPublishExitAlert", R.string.DiscoverPublishExitAlert));
        // onLeave runs only for OK.
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), onLeave);
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return builder.create();
    }

    /** Location services are off: offers the system's location settings. */
    public static Dialog createOpenGPSAlert(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(LocaleController.getString("LocationServicesDisabled", R.string.LocationServicesDisabled));
        builder.setPositiveButton(LocaleController.getString("LocationOpenSettings", R.string.LocationOpenSettings),
                (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return builder.create();
    }

    /** Google Play services could not be made to work: the position cannot be found. */
    public static Dialog createGoogleServicesAlert(BaseFragment fragment) {
        // The fragment must be attached: getParentActivity() goes to the builder unchecked.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
        builder.setMessage(LocaleController.getString("LocationGoogleServicesMissing", R.string.LocationGoogleServicesMissing));
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return builder.create();
    }

    /** Asks to confirm hiding Discover posts; OK runs the listener. */
    public static Dialog createDiscoverShieldAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        // The caller supplies the message; the title is always the app name.
        builder.setMessage(message);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), listener);
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return builder.create();
    }

    /** The location permission was refused: offers the app's system settings to allow it. */
    public static Dialog createOpenLocationPermissionAlert(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(LocaleController.getString("LocationPermissionRequired", R.string.LocationPermissionRequired));
        builder.setPositiveButton(LocaleController.getString("LocationOpenSettings", R.string.LocationOpenSettings),
                (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return builder.create();
    }
}
