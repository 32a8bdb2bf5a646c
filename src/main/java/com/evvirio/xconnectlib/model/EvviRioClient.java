/*
 * Talks to a server over one TCP connection. connect starts a background thread that opens the
 * socket and signals success or failure, then reads newline-delimited JSON messages and hands each
 * one to parseCommand, which handles login and error replies and passes every other command to a
 * subclass hook. Outgoing messages use the writer that this thread creates, so login and
 * sendMessage only work after the success callback has run. Subclasses supply the version and
 * settings used in the login request.
 */
package com.evvirio.xconnectlib.model;

import android.os.Build;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public abstract class EvviRioClient {
    private String host;
    private int port;
    private Runnable onConnectionSuccessful;
    private Runnable onConnectionFailed;
    private String password;
    private BufferedWriter outputWriter;
    private ClientThread thread;
    private OnConnectionLostCallback connectionLostCallback;
    private String address;
    private Callback<String> loginCallback;
    protected Gson gson;

    public EvviRioClient(String host, int port) {
        this.host = host;
        this.port = port;
        this.gson = new Gson();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The callbacks are stored before the thread check, so calling this while a thread is running
     * swaps in callbacks that the running thread may still use.
     */
    public void connect(Runnable onConnectionSuccessful, Runnable onConnectionFailed) {
        this.onConnectionSuccessful = onConnectionSuccessful;
        this.onConnectionFailed = onConnectionFailed;

        // A finished thread is stopped and replaced; a running one is left alone, so a second call
        // does not open a second socket.
        if (thread != null) {
            if (!thread.isRunning()) thread.stopThread();
            else return;
        }

        thread = new ClientThread();
        thread.start();
    }

    public void connect(Runnable onConnectionSuccessful) {
        connect(onConnectionSuccessful, null);
    }

    /**
     * Closing the socket ends the read loop, and because the connection had succeeded, the
     * connection-lost callback still runs.
     */
    public void closeConnection() {
        if (thread != null) thread.stopThread();
    }

    protected void parseCommand(String json) {
        SocketMessage msg = gson.fromJson(json, SocketMessage.class);
        // login response
        if (msg.command.equals("login")) {
            // while the server performs a trust check, loginCallback is kept
            // so that the user can be prompted later.
            if (loginCallback != null) {
                loginCallback.callback(msg.payload);
                // Example: a "trustcheck" payload keeps the callback, so the later final login
                // reply reaches it too; any other payload clears it.
                if (!"trustcheck".equals(msg.payload)) {
                    loginCallback = null;
                }
            }
        }
        else if (msg.command.equals("error")) {
            // a serious error.. try to handle it
            ErrorMessage error = gson.fromJson(msg.payload, ErrorMessage.class);
            // Only an invalid password is acted on; every other error code is ignored.
            if (error.errorCode == ErrorCode.INVALID_PASSWORD.getCode()) {
                if (loginCallback != null) {
                    loginCallback.callback("error");
                    loginCallback = null;
                }
            }
        }
        // other commands
        else {
            parseCommandInternal(msg);
        }
    }

    /**
     * Hook for commands other than login and error; it ignores them unless a subclass overrides
     * it.
     */
    protected void parseCommandInternal(SocketMessage msg) {}

    protected class ClientThread extends Thread {
        private Socket socket;
        private volatile boolean running;

        public ClientThread() {
            running = false;
            setName("ClientThread");
        }

        public void run() {
            running = true;
            socket = null;
            boolean connectionSuccessful = false;

            try {
                socket = new Socket();
                // Waits at most 5000 ms for the connection; a failure here leads to the failure
                // callback after the finally block.
                socket.connect(new InetSocketAddress(host, port), 5000);

                InputStream inputStream = socket.getInputStream();
                OutputStream outputStream = socket.getOutputStream();
                outputWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                connectionSuccessful = true;
                // Runs on this background thread, not on the caller's thread, and before any
                // message is read.
                onConnectionSuccessful.run();

                // Each line read below is one message. readLine is called before running is
                // checked, so a line read after stopThread is dropped. Closing the socket makes
                // readLine throw, which ends the loop.
                BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream));
                String received;

                // receive commands
                while (((received = inputReader.readLine()) != null) && running) {
                    parseCommand(received);
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // close socket
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // running is still true while these callbacks run, so isConnected reports true inside
            // them.
            if (connectionSuccessful) {
                onConnectionLost();
            } else if (onConnectionFailed != null) {
                onConnectionFailed.run();
            }

            running = false;
        }

        /**
         * interrupt does not unblock a socket read; closing the socket is what stops a blocked
         * readLine.
         */
        public void stopThread() {
            interrupt();
            running = false;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * Needs the connection to be open, since sendMessage uses the writer that run creates. The
     * Login object is sent as a JSON string inside the message's payload. A send failure is only
     * printed and leaves loginCallback set.
     */
    public void login(Callback<String> callback) {
        loginCallback = callback;

        Login login = new Login(Build.MODEL, getVersion());
        login.password = password;
        login.userId = getSettings().getUserId();
        login.featureSet = getFeatureSet();

        String json = gson.toJson(login);

        SocketMessage loginMessage = new SocketMessage();
        loginMessage.command = "login";
        loginMessage.payload = json;

        try {
            sendMessage(loginMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one message per line; flushing pushes it out at once instead of waiting for the buffer
     * to fill.
     */
    protected void sendMessage(SocketMessage message) throws IOException {
        String json = gson.toJson(message);
        System.out.println(">>> "+ message.command);
        outputWriter.write(json + "\n");
        outputWriter.flush();
    }

    public void setConnectionLostCallback(
            OnConnectionLostCallback connectionLostCallback) {
        this.connectionLostCallback = connectionLostCallback;
    }

    private void onConnectionLost() {
        if (connectionLostCallback != null) {
            connectionLostCallback.onConnectionLost();
        }
    }

    public boolean isConnected() {
        return thread != null && thread.running;
    }

    public interface OnConnectionLostCallback {
        void onConnectionLost();
    }

    protected abstract String getVersion();

    protected String getFeatureSet() {
        return null;
    }

    protected abstract AbstractSettings getSettings();

    public interface Callback<T> {
        void callback(T value);
    }
}
