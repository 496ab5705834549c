// Replacement for the XEP-0184 DeliveryReceiptManager that Smack 3.2.1 lacks: answers receipt requests and reports receipts received.
package org.jivesoftware.smackx.receipts;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceiptManager implements PacketListener {
    public static final String NAMESPACE = "urn:xmpp:receipts";

    private static final Map<Connection, DeliveryReceiptManager> instances =
            Collections.synchronizedMap(new WeakHashMap<Connection, DeliveryReceiptManager>());

    static {
        ProviderManager.getInstance().addExtensionProvider("request", NAMESPACE, new PacketExtensionProvider() {
            @Override
            public PacketExtension parseExtension(XmlPullParser parser) {
                return new Receipt("request", null);
            }
        });
        ProviderManager.getInstance().addExtensionProvider("received", NAMESPACE, new PacketExtensionProvider() {
            @Override
            public PacketExtension parseExtension(XmlPullParser parser) {
                return new Receipt("received", parser.getAttributeValue("", "id"));
            }
        });
    }

    /** <request xmlns='urn:xmpp:receipts'/> or <received xmlns='urn:xmpp:receipts' id='…'/>. */
    public static class Receipt implements PacketExtension {
        private final String element;
        private final String id;

        public Receipt(String element, String id) {
            this.element = element;
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String getElementName() {
            return element;
        }

        @Override
        public String getNamespace() {
            return NAMESPACE;
        }

        @Override
        public String toXML() {
            return "<" + element + " xmlns='" + NAMESPACE + "'" + (id == null ? "" : " id='" + StringUtils.escapeForXML(id) + "'") + "/>";
        }
    }

    private final Connection connection;
    private final Set<ReceiptReceivedListener> listeners = new CopyOnWriteArraySet<ReceiptReceivedListener>();
    private volatile boolean autoReceipts;

    private DeliveryReceiptManager(Connection connection) {
        this.connection = connection;
        ServiceDiscoveryManager disco = ServiceDiscoveryManager.getInstanceFor(connection);
        if (disco != null) {
            disco.addFeature(NAMESPACE);
        }
        connection.addPacketListener(this, new PacketExtensionFilter(NAMESPACE));
    }

    public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
        DeliveryReceiptManager manager = instances.get(connection);
        if (manager == null) {
            manager = new DeliveryReceiptManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    public void enableAutoReceipts() {
        autoReceipts = true;
    }

    public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void processPacket(Packet packet) {
        Receipt received = (Receipt) packet.getExtension("received", NAMESPACE);
        if (received != null) {
            for (ReceiptReceivedListener listener : listeners) {
                listener.onReceiptReceived(packet.getFrom(), packet.getTo(), received.getId());
            }
        }
        // Receipts are not sent for errors or room messages (XEP-0184 is for one-to-one messages).
        Message message = packet instanceof Message ? (Message) packet : null;
        if (autoReceipts && message != null && packet.getExtension("request", NAMESPACE) != null
                && message.getType() != Message.Type.error && message.getType() != Message.Type.groupchat
                && packet.getPacketID() != null) {
            Message ack = new Message(packet.getFrom());
            ack.addExtension(new Receipt("received", packet.getPacketID()));
            connection.sendPacket(ack);
        }
    }
}
