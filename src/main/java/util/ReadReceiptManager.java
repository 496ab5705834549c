package util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * One instance per connection, receiving packets that carry the "read" element in the
 * urn:xmpp:read namespace.
 */
public class ReadReceiptManager implements PacketListener {

	 /**
     * Keep a manager per connection.
     */
    private static Map<Connection, ReadReceiptManager> instances =
            Collections.synchronizedMap(new WeakHashMap<Connection, ReadReceiptManager>());

    static {
        // register the connection listener
        Connection.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(Connection connection) {
                // Creating the manager registers it, so every connection made after this class
                // loads gets one without an explicit call.
                ReadReceiptManager.getInstanceFor(connection);
            }
        });
    }

    /**
     * Collection of listeners for received receipts.
     */
    public Set<ReceiptReceivedListener> receiptReceivedListeners = Collections.synchronizedSet(
            new HashSet<ReceiptReceivedListener>());

    /**
     * The constructor is private, so managers are only made through getInstanceFor, which keeps
     * one per connection.
     */
    private ReadReceiptManager(Connection connection) {
        // register the new feature
        ServiceDiscoveryManager.getInstanceFor(connection).addFeature("urn:xmpp:read");
        // keep the manager
        instances.put(connection, this);
        // add the packet listener
        connection.addPacketListener(this, new PacketExtensionFilter(
                "urn:xmpp:read"
        ));
    }

    /**
     * Returns the instance of {@link ReadReceiptManager} related to the connection
     *
     * @param connection The corresponding connection
     * @return The instance of {@link ReadReceiptManager} to manage receipts for this connection
     */
    public synchronized static ReadReceiptManager getInstanceFor(Connection connection) {
        // Being synchronized makes lookup and creation one step; otherwise two threads could each
        // add a packet listener to the same connection.
        ReadReceiptManager receiptManager = instances.get(connection);

        if (receiptManager == null)
            receiptManager = new ReadReceiptManager(connection);

        return receiptManager;
    }

    /**
     * Handles incoming Read Receipts by logging the message body once per registered listener
     *
     * @param packet The packet to process.
     */
    @Override
    public void processPacket(Packet packet) {
        // The filter matches by namespace, and this lookup also requires the element name "read".
        ReadReceipt receiptExtension = (ReadReceipt) packet.getExtension("read", "urn:xmpp:read");
        if (receiptExtension != null) {
            for (ReceiptReceivedListener l : receiptReceivedListeners) {
            	// Listeners are not called. The body is logged once per listener, so nothing is
            	// logged with none registered, and Logs drops it unless DisplayStatus is set.
            	Logs.e("packet.get",((Message) packet).getBody());
            }
        }
    }

    /**
     * Add a ReceiptReceivedListener to listen for read receipt events.
     *
     * @param receiptReceivedListener The ReceiptReceivedListener to add.
     */
    public void addReadReceivedListener(ReceiptReceivedListener receiptReceivedListener) {
        // The listeners are held in a set, so adding the same one twice keeps one entry.
        receiptReceivedListeners.add(receiptReceivedListener);
    }

    /**
     * Remove a ReceiptReceivedListener

     * @param receiptReceivedListener The ReceiptReceivedListener to remove.
     */
    public void removeRemoveReceivedListener(ReceiptReceivedListener receiptReceivedListener) {
        receiptReceivedListeners.remove(receiptReceivedListener);
    }
	
	
}
