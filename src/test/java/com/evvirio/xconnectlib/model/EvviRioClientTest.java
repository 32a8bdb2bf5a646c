/*
 * Checks that a client that was never connected reports itself as not connected and can still be
 * closed without throwing.
 */
package com.evvirio.xconnectlib.model;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class EvviRioClientTest {

    @Test
    public void aClientNeverConnectedIsNotConnectedAndCloses() {
        // The anonymous subclass overrides both protected hooks; null settings are enough because
        // the test never opens a connection.
        EvviRioClient client = new EvviRioClient("127.0.0.1", 34520) {
            protected String getVersion() { return "1"; }
            protected AbstractSettings getSettings() { return null; }
        };
        assertFalse(client.isConnected());
        client.closeConnection();
    }
}
