/*
 * Shows an alert dialog built from a caller-supplied layout and turns its text fields into a
 * RemoteServer that it hands to a callback. show must run before any button press, because it
 * stores the callback and finds the four EditText views that addServer later reads. Pressing Add
 * triggers addServer, and Cancel does nothing.
 */
package com.evvirio.xconnectlib.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evvirio.xconnectlib.model.RemoteServer;

public class AddServerDialog {
    public interface OnServerAdded {
        void onServerAdded(RemoteServer server);
    }

    private OnServerAdded callback;
    private EditText dialogIp;
    private EditText dialogPort;
    private EditText dialogName;
    private EditText dialogPassword;
    private Activity activity;

    public AddServerDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * All arguments except the callback are resource ids: dialog_network is the layout inflated as
     * the dialog body, and the other four are view ids inside that layout.
     */
    public void show(int dialog_network, int dialog_name, int dialog_ip, int dialog_port, int dialog_password, OnServerAdded callback) {
        this.callback = callback;

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        addServer();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setView(activity.getLayoutInflater().inflate(dialog_network, null))
                .setTitle("Add Server")
                .show();

        // The views are looked up on the shown dialog, after show() has installed the inflated
        // layout as its content.
        dialogIp = dialog.findViewById(dialog_ip);
        dialogPort = dialog.findViewById(dialog_port);
        dialogName = dialog.findViewById(dialog_name);
        dialogPassword = dialog.findViewById(dialog_password);
    }

    protected void addServer() {
        RemoteServer s = new RemoteServer();

        String name = dialogName.getText().toString();
        String ip = dialogIp.getText().toString();
        String portStr = dialogPort.getText().toString();
        // If the port text does not parse as an int, it is logged and left at 0, and the server is
        // still added with port 0.
        int port = 0;
        try {
            port = Integer.parseInt(portStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // With an empty IP the method returns without calling the callback, so nothing is reported
        // for that press.
        if (ip.isEmpty()) {
            return;
        }

        // Fall back to the IP when no name was entered.
        if (name.isEmpty()) {
            name = ip;
        }

        s.setName(name);
        s.setPort(port);
        s.setIp(ip);
        s.setPassword(dialogPassword.getText().toString());

        callback.onServerAdded(s);
    }
}
