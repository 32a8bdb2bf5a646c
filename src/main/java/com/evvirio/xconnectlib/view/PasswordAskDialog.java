/*
 * Asks for the password of a PossibleServer in a dialog titled with the server's name. On Connect,
 * the typed text is stored on the same server object before onOk runs, so the callback can read
 * the password from it. Cancel leaves the server unchanged and never calls onOk.
 */
package com.evvirio.xconnectlib.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evvirio.xconnectlib.R;
import com.evvirio.xconnectlib.model.PossibleServer;

public class PasswordAskDialog {
    private Activity activity;

    public PasswordAskDialog(Activity activity) {
        this.activity =activity;
    }

    public void show(final PossibleServer server, final Runnable onOk) {

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_password, null);
        // Declared final so that the anonymous click listener can read the field when Connect is
        // pressed.
        final EditText input = view.findViewById(R.id.dialog_password);

        new AlertDialog.Builder(activity)
                .setTitle(server.name)
                .setView(view)
                .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The password is set before onOk.run(), so the callback sees it.
                        server.setPassword(input.getText().toString());
                        onOk.run();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                })
                .show();
    }
}
