/*
 * Finds servers on the local network. startScan runs the scan on a new thread. That thread probes
 * port 34520 on every address that shares the device address up to its last dot, using a pool of
 * 20 threads. Each probe sends an info request, and a valid reply adds a PossibleServer to a
 * shared list. Once all probes are done, the list is handed to the callback on the thread that
 * called startScan.
 */
package com.evvirio.xconnectlib.model;

import android.os.Handler;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NetworkScanner {
    private ScanCallback callback;
    private List<PossibleServer> found;
    private final String infoRequest;
    private Gson gson;
    private String foundIp = null;

    public NetworkScanner(ScanCallback callback) {
        this.callback = callback;
        // The list is synchronized because pool threads add to it at the same time; it is never
        // cleared, so a second scan adds to the first scan's results.
        found = Collections.synchronizedList(new ArrayList<PossibleServer>());
        gson = new Gson();

        SocketMessage message = new SocketMessage();
        message.command = "info";
        infoRequest = gson.toJson(message);
    }

    public void startScan() {
        // Handler() binds to the calling thread's Looper, so startScan must be called from a
        // thread that has one, and the result is posted back there.
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    scan();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                }

                // Also runs when scan returned early or threw one of the caught exceptions, so the
                // callback then gets the list, possibly empty.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.scanFinished(found);
                    }
                });
            }
        });

        t.start();
    }

    /**
     * Scans the local network
     * @throws SocketException
     */
    private void scan() throws UnknownHostException, SocketException {
        ExecutorService executor = Executors.newFixedThreadPool(20);

        // delete last part of ip address
        String ipAddr = NetworkUtil.getIPAddress(true);
        if (ipAddr == null || ipAddr.isEmpty()) return;

        String ipPrefix = ipAddr;
        try {
            ipPrefix = ipAddr.substring(0, ipAddr.lastIndexOf("."));
        } catch (Exception ex) {}

        // loop through all IPs of prefix
        List<Future<Boolean>> futures = new ArrayList<>();
        for (int i = 0; i <= 255; i++) {
            String currentAddr = ipPrefix + "." + i;

            futures.add(portIsOpen(executor, currentAddr, 34520, 200));
        }

        // shutdown lets the queued probes finish, and the get calls below wait for each one, so
        // scan returns only after all 256 probes, each with a 200 ms connect timeout, are done.
        executor.shutdown();

        for (Future<Boolean> future : futures) {
            try {
                future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether evvirio server is running at the ip address.
     * @param executor The ThreadPool
     * @param ip Ip address to check
     * @param port evvirio socket port
     * @param timeout Timeout for socket connection
     * @return An asynchronous result wrapper
     */
    protected Future<Boolean> portIsOpen(ExecutorService executor, final String ip, final int port, final int timeout) {
        return executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(ip, port), timeout);
                    socket.getOutputStream().write(infoRequest.getBytes());
                    socket.getOutputStream().write("\n".getBytes());
                    BufferedReader inputReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    ServerInfo info = new ServerInfo();

                    try {
                        // SO_TIMEOUT: time to wait for bytes
                        socket.setSoTimeout(10000);
                        // A closed connection gives a null line, Gson returns null for it, and
                        // reading m.payload then throws, which the outer catch turns into false.
                        String responseText = inputReader.readLine();
                        SocketMessage m = gson.fromJson(responseText, SocketMessage.class);
                        info = gson.fromJson(m.payload, ServerInfo.class);
                    } finally {
                        // close socket
                        socket.close();
                    }

                    if (info != null) {
                        PossibleServer server = new PossibleServer(ip);
                        server.name = info.name;
                        server.version = info.version;
                        server.requiresPassword = info.requiresPassword;

                        foundIp = ip;
                        found.add(server);

                        return true;
                    }
                } catch (Exception e) {
                    // Any failure, such as a refused or timed-out connection or a reply that can't
                    // be parsed, counts as no server at this address.
                    return false;
                }

                return false;
            }
        });
    }

    public interface ScanCallback {
        void scanFinished(List<PossibleServer> found);
    }
}
