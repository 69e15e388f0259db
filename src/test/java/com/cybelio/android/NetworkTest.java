/*
 * Tests the client's network round trip from building a frame to parsing the reply. send passes a
 * frame to Network.sendAndReceive through a NetworkSecure, then stores the call's boolean result
 * and the parser's status together as "result:status" so one assertion checks both. The real
 * NetworkTCP reaches the server the tests start, while ReplyTCP returns canned bytes to exercise
 * bad replies. The last test drives NetworkMessageParser.parse directly on hand-built field
 * strings.
 */
package com.cybelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

/**
 * The network layer: frames from NetworkMessage through NetworkSecure and NetworkTCP to the
 * stand-in server and back into NetworkMessageParser.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends AppTestSupport {

    /** A transport whose reply is given. */
    static class ReplyTCP extends NetworkTCP {
        /**
         * Bytes handed back as the reply no matter which frame was sent.
         */
        final byte[] reply;

        ReplyTCP(Context context, byte[] reply) {
            super(context);
            this.reply = reply;
        }

        /**
         * Claims success without any network I/O, so the outcome rests only on how the parser
         * handles the canned reply.
         */
        @Override
        boolean sendrecv(byte[] message) {
            return true;
        }

        @Override
        byte[] getDataBytes() {
            return reply;
        }
    }

    /**
     * Example: an empty canned reply makes sendAndReceive return false and leaves the parser
     * status at Q, so the stored status reads "false:Q".
     */
    NetworkMessageParser send(NetworkTCP networkTCP, byte[] message) {
        NetworkMessageParser parser = new NetworkMessageParser();
        parser.setStatus(String.valueOf(Network.sendAndReceive(new NetworkSecure(application), parser, networkTCP, null, "TCP",
                new WeakReference<Context>(application), message)) + ":" + parser.getStatus());
        return parser;
    }

    @Test
    public void signupThenLocation() throws Exception {
        Preferences.putString(application, "@", OWNER);
        NetworkSecure networkSecure = new NetworkSecure(application);
        networkSecure.generateKeys();
        NetworkMessageParser parser = send(new NetworkTCP(application),
                NetworkMessage.getSignupMessageInBytes(networkSecure, OWNER, "google-token", "fcm-token-1"));
        assertEquals("true:V", parser.getStatus());
        // 3 is the free-user count the server sent back in the signup reply.
        assertEquals(3, parser.getFreeUsers());

        parser = send(new NetworkTCP(application), NetworkMessage.getLocationMessage(networkSecure, OWNER, 1.25, 103.5, 14));
        assertEquals("true:Y", parser.getStatus());
        // The server keeps the values as text joined by commas, which shows latitude, longitude
        // and the integer accuracy reach it unchanged.
        assertEquals("1.25,103.5,14", server.getLocation(OWNER));
    }

    @Test
    public void reLoginAndReGooglePatternsSetTheLoginFlags() throws Exception {
        Preferences.putString(application, "@", OWNER);
        NetworkSecure networkSecure = new NetworkSecure(application);
        networkSecure.generateKeys();
        // Set to true first so that the assertFalse after the X reply proves the reply cleared it.
        Preferences.putBoolean(application, "8", true);
        // not signed up at the server
        assertEquals("true:X", send(new NetworkTCP(application), NetworkMessage.getLocationMessage(networkSecure, OWNER, 1, 2, 3)).getStatus());
        assertFalse(Preferences.getBoolean(application, "8", true));
        assertTrue(Preferences.getBoolean(application, "7", false));

        assertEquals("true:W", send(new NetworkTCP(application),
                NetworkMessage.getSignupMessageInBytes(networkSecure, OWNER, "expired-google-token", "fcm-token-1")).getStatus());
        assertFalse(Preferences.getBoolean(application, "8", true));
        // The default is true here, so passing shows the W reply left "7" false and did not set it
        // as the X reply did.
        assertFalse(Preferences.getBoolean(application, "7", true));
    }

    @Test
    public void emptyOrUndecryptableReplyIsPacketError() throws Exception {
        Preferences.putString(application, "@", OWNER);
        new NetworkSecure(application).generateKeys();
        assertEquals("false:Q", send(new ReplyTCP(application, new byte[0]), new byte[1]).getStatus());
        // Sixteen arbitrary bytes, one AES block long, are rejected with the same status as an
        // empty reply. The one-byte message is never read, because ReplyTCP ignores what it is
        // given.
        assertEquals("false:Q", send(new ReplyTCP(application, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}), new byte[1]).getStatus());
        // no server: nothing came back, the status stays Z
        server.close();
        assertEquals("false:Z", send(new NetworkTCP(application), new byte[1]).getStatus());
    }

    @Test
    public void parserMapsTermsAndDefaultsToZ() {
        NetworkMessageParser parser = new NetworkMessageParser();
        parser.parse("t\u001eq\u001du\u001e4");
        assertEquals("Z", parser.getStatus());
        assertEquals("3 months", parser.getPurchaseTerm());
        assertEquals(4, parser.getPurchaseSlots());
        // Here I=P sets the status to P, and the unmapped term code d is stored as it stands.
        parser.parse("I\u001eP\u001dt\u001ed");
        assertEquals("P", parser.getStatus());
        assertEquals("d", parser.getPurchaseTerm());
    }
}
