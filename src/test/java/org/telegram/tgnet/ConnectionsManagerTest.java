/*
 * Two tests of the network layer. The first writes a TL_user and two trailing values into
 * SerializedData, then reads them back field by field. The second signs an account in, takes
 * CloudServer offline and checks that the state changes and a request is held back. It then brings
 * the server back and checks that the held request is answered exactly once and that the state
 * observer saw exactly two notifications.
 */
package org.telegram.tgnet;

import org.cloudchat.server.CloudServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Accounts;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsManagerTest {

    @Test
    public void serializedDataRoundTripsWhatItWrites() {
        TLRPC.TL_user user = new TLRPC.TL_user();
        user.id = 42;
        user.access_hash = -7L;
        // A non-ASCII letter must survive the round trip unchanged.
        user.first_name = "Zoë";
        user.username = "zoe";
        user.phone = "1234";
        user.verified = true;
        // 300 characters is more than the 253 bytes that a one-byte length prefix covers in TL
        // string encoding, so the long-length form is exercised.
        user.restriction_reason = new String(new char[300]).replace('\0', 'x');
        TLRPC.TL_userProfilePhoto photo = new TLRPC.TL_userProfilePhoto();
        // Long.MIN_VALUE and a value whose bytes all differ would expose a sign error or a wrong
        // byte order in 64-bit writes.
        photo.photo_id = Long.MIN_VALUE;
        photo.photo_small = new TLRPC.TL_fileLocation();
        photo.photo_small.volume_id = 0x1122334455667788L;
        photo.photo_big = new TLRPC.TL_fileLocation();
        photo.photo_big.local_id = -1;
        user.photo = photo;

        SerializedData out = new SerializedData();
        user.serializeToStream(out);
        out.writeBool(false);
        out.writeDouble(-12.5);
        byte[] bytes = out.toByteArray();
        // TL output is padded to whole 4-byte words; the 12 extra bytes are the 4-byte bool
        // constructor plus the 8-byte double written after the user.
        assertEquals(0, bytes.length % 4);
        assertEquals(bytes.length, user.getObjectSize() + 12);

        SerializedData in = new SerializedData(bytes);
        // The constructor id is read first and passed in, so TLdeserialize can choose the User
        // subclass from it.
        TLRPC.User read = TLRPC.User.TLdeserialize(in, in.readInt32(true), true);
        assertEquals(42, read.id);
        assertEquals(-7L, read.access_hash);
        assertEquals("Zoë", read.first_name);
        // last_name was never set, so it must come back null rather than as an empty string.
        assertNull(read.last_name);
        assertEquals("zoe", read.username);
        assertEquals("1234", read.phone);
        assertTrue(read.verified && !read.deleted);
        assertEquals(user.restriction_reason, read.restriction_reason);
        assertEquals(Long.MIN_VALUE, read.photo.photo_id);
        assertEquals(0x1122334455667788L, read.photo.photo_small.volume_id);
        assertEquals(-1, read.photo.photo_big.local_id);
        assertEquals(false, in.readBool(true));
        assertEquals(-12.5, in.readDouble(true), 0);
    }

    @Test
    public void aRequestWaitsWhileOfflineAndGoesOutWhenBack() throws Exception {
        Accounts.reset();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550110", "Olga");
        ConnectionsManager connectionsManager = ConnectionsManager.getInstance(UserConfig.selectedAccount);
        ArrayList<Object> states = new ArrayList<>();
        // The observer records args[0] of each connection-state notification; the final check
        // expects exactly the two values 2 and 3, in that order.
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver((id, account, args) -> states.add(args[0]), NotificationCenter.didUpdateConnectionState);

        CloudServer.getInstance().setOffline(true);
        Accounts.sync();
        // sync gives the network thread time to notice that the server is offline before the state
        // is read.
        assertEquals(ConnectionsManager.ConnectionStateWaitingForNetwork, connectionsManager.getConnectionState());
        ArrayList<TLObject> answers = new ArrayList<>();
        connectionsManager.sendRequest(new TLRPC.TL_contacts_getContacts(), (response, error) -> answers.add(response));
        Accounts.sync();
        // The callback adds the response even when there is an error, so an empty list means the
        // callback has not run at all while the server is offline.
        assertTrue(answers.isEmpty());

        CloudServer.getInstance().setOffline(false);
        Accounts.sync();
        assertEquals(ConnectionsManager.ConnectionStateConnected, connectionsManager.getConnectionState());
        // Exactly one answer arrives: the held request went out once after reconnecting and was
        // not duplicated.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0) instanceof TLRPC.TL_contacts_contacts);
        assertEquals("[2, 3]", states.toString());
    }
}
