/*
 * Builds an AlertDialog from the fragment's arguments. The message is whatever follows the first
 * semicolon of strVersionApp, trimmed, with a fixed text as fallback. The single button opens the
 * store page for this package.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * Asks for an update when the remote config's version string ("strVersionApp") starts with a
 * nonzero field. The text after the first ";" is shown as the message when there is one. Update
 * opens the app's store page; MainActivity shows this dialog not cancelable.
 */
public class UpdateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments and a missing key both give the empty string, which leads to the
        // fallback message.
        String version = getArguments() != null ? getArguments().getString("strVersionApp", "") : "";
        int split = version.indexOf(';');
        // Example: "2;Please update" gives "Please update"; a string with no semicolon, or only
        // spaces after it, falls back to the text below.
        String message = split >= 0 ? version.substring(split + 1).trim() : "";
        if (TextUtils.isEmpty(message)) {
            message = "A new version of this app is available. Please update to continue.";
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Update available")
                .setMessage(message)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name comes from the running activity, so the page opened
                        // matches whichever package is installed.
                        DimensionUtils.openUrl(getActivity(),
                                "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    }
                })
                .create();
    }
}
