package org.telegram.ui.Components.voip;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;

/**
 * Stand-in for Telegram's voice calls (VoIPService and its native library are not here). It keeps
 * the part the profile sees: the microphone permission (request code 101), then a notice that the
 * call to the user starts, without any audio.
 */
public class VoIPHelper {

    public static void startCall(TLRPC.User user, Activity activity, TLRPC.TL_userFull userFull) {
        if (user == null || activity == null) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
            return;
        }
        Toast.makeText(activity, LocaleController.formatString("VoipCalling", R.string.VoipCalling, UserObject.getUserName(user)), Toast.LENGTH_SHORT).show();
    }

    public static void permissionDenied(final Activity activity, final Runnable onFinish) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(LocaleController.getString("VoipNeedMicPermission", R.string.VoipNeedMicPermission));
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) -> {
            if (onFinish != null) {
                onFinish.run();
            }
        });
        builder.show();
    }
}
