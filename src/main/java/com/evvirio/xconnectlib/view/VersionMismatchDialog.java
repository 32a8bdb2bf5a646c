/*
 * Tells the user that the desktop server has to be updated for the named app to work, and offers a
 * single OK button that only closes the dialog.
 */
package com.evvirio.xconnectlib.view;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class VersionMismatchDialog {
    private Activity activity;

    public VersionMismatchDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String appName) {
        new AlertDialog.Builder(activity)
                .setTitle(appName + " needs to be updated!")
                .setMessage("The XConnected Desktop Server must be updated to ensure proper functionality with this application. " +
                        "Use the check for update button on the XConnected Desktop App to update your server.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                })
                .show();
    }
}
