/*
 * Shows a security-check dialog whose body is the dialog_trustcheck layout. Its only button,
 * Disconnect, runs onDismiss.
 */
package com.evvirio.xconnectlib.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evvirio.xconnectlib.R;

public class TrustCheckDialog {
    private Activity activity;

    public TrustCheckDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final Runnable onDismiss) {

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_trustcheck, null);

        new AlertDialog.Builder(activity)
                .setTitle("Security Check")
                .setView(view)
                .setCancelable(false)
                .setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDismiss.run();
                    }
                })
                .show();
    }
}
