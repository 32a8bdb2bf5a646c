/*
 * Tests that settings saved through one AbstractSettings instance are read back by a new instance
 * on the same Robolectric application context. One test covers a saved remote server with all its
 * fields, and the other covers the user id.
 */
package com.evvirio.xconnectlib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedServerSurvivesNewSettings() {
        RemoteServer server = new RemoteServer();
        server.setName("PC");
        server.setIp("192.0.2.7");
        server.setPort(34600);
        server.setPassword("secret");
        new AbstractSettings(context).addRemoteServer(server);

        // A second instance is built so the values must come from stored settings, not the first
        // object's fields; get(0) relies on the server just added being first in the list.
        RemoteServer saved = new AbstractSettings(context).getRemoteServerList().get(0);
        assertEquals("PC", saved.name);
        assertEquals("192.0.2.7", saved.ip);
        assertEquals(34600, saved.port);
        assertEquals("secret", saved.password);
    }

    @Test
    public void theUserIdIsMadeOnceAndKept() {
        String id = new AbstractSettings(context).getUserId();
        assertNotNull(id);
        // The id is created on the first read and must come back unchanged from a new instance.
        assertEquals(id, new AbstractSettings(context).getUserId());
    }
}
