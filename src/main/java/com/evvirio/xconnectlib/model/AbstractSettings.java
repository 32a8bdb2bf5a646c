/*
 * Keeps the library's settings. A list of remote servers is stored as JSON in a private file,
 * which the constructor reads once. The auto-scan and auto-connect flags, the port and a user id
 * live in the default shared preferences. Adding or removing a server changes the list in memory
 * and then rewrites the whole file. Preference values are read again on every call, so changes
 * made elsewhere show up at once.
 */
package com.evvirio.xconnectlib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AbstractSettings {
    private static final String FILE_SERVERS = "servers";

    protected Context context;
    private List<RemoteServer> servers;

    public AbstractSettings(Context context) {
        this.context = context;
        loadServers();
    }

    /**
     * A missing file makes loadContentOfFile return null, Gson turns a null string into null, and
     * the check below replaces that with an empty list, so servers is never null after
     * construction.
     */
    private void loadServers() {
        String serversJson = loadContentOfFile(context, FILE_SERVERS);
        Gson gson = new Gson();
        Type collectionType = new TypeToken<List<RemoteServer>>() {}.getType();
        servers = gson.fromJson(serversJson, collectionType);

        if (servers == null) servers = new ArrayList<>();
    }

    private void saveServers() {
        saveToFile(context, FILE_SERVERS, servers);
    }

    public boolean scanAutomatically() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("auto_scan", true);
    }

    public boolean connectAutomatically() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("auto_connect", true);
    }

    /**
     * The port is stored as a string: an unset key gives 34520, and a value such as "abc" makes
     * parseInt throw NumberFormatException to the caller.
     */
    public int getPort() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString("port", "34520"));
    }

    public void addRemoteServer(RemoteServer server) {
        servers.add(server);
        saveServers();
    }

    /**
     * List.remove drops the first element that equals server, and the file is rewritten even when
     * nothing matched.
     */
    public void removeRemoteServer(RemoteServer server) {
        servers.remove(server);
        saveServers();
    }

    /**
     * The id is created on the first call and then stored; apply writes it in the background, and
     * later calls get the same value from the preferences in memory.
     */
    public String getUserId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = generateUserId();
            prefs.edit().putString("userId", userId).apply();
        }

        return userId;
    }

    private String generateUserId() {
        RandomString random = new RandomString();
        return random.nextString();
    }

    /**
     * Returns the live list, so changes made through it reach the file only at the next add or
     * remove.
     */
    public List<RemoteServer> getRemoteServerList() {
        return servers;
    }

    /**
     * Lines are joined without their line breaks, which JSON parsing does not need; any failure is
     * printed and null is returned.
     */
    protected String loadContentOfFile(Context context, String fileName) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(fileName);

            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            return stringBuilder.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * MODE_PRIVATE replaces the file's content; write errors are only printed, so the saved file
     * can then differ from the list in memory.
     */
    protected void saveToFile(Context context, String fileName, Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fileOutputStream);
            osw.write(json);
            osw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface OnSettingsChanged<T> {
        void onSettingsChanged(String key, T newValue);
    }
}
