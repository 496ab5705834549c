// Replacement for the XEP-0199 PingManager that Smack 3.2.1 lacks: pings the server on a timer, tells listeners when no reply comes, answers pings.
package org.jivesoftware.smackx.ping;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public class PingManager {
    public static final String NAMESPACE = "urn:xmpp:ping";

    private static final Map<Connection, PingManager> instances =
            Collections.synchronizedMap(new WeakHashMap<Connection, PingManager>());
    private static final Timer timer = new Timer("PingManager", true);

    static {
        // Without a provider Smack answers incoming pings with feature-not-implemented.
        ProviderManager.getInstance().addIQProvider("ping", NAMESPACE, new IQProvider() {
            @Override
            public IQ parseIQ(XmlPullParser parser) {
                return new Ping();
            }
        });
    }

    /** The ping IQ: <ping xmlns='urn:xmpp:ping'/>. */
    public static class Ping extends IQ {
        @Override
        public String getChildElementXML() {
            return "<ping xmlns='" + NAMESPACE + "'/>";
        }
    }

    private final Connection connection;
    private final Set<PingFailedListener> pingFailedListeners = new CopyOnWriteArraySet<PingFailedListener>();
    private TimerTask task;

    private PingManager(final Connection connection) {
        this.connection = connection;
        // Answer pings from the server or other entities with an empty result.
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                connection.sendPacket(IQ.createResultIQ((IQ) packet));
            }
        }, new AndFilter(new PacketTypeFilter(Ping.class), new IQTypeFilter(IQ.Type.GET)));
        // Throws IllegalStateException when the connection is not connected.
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosed() {
                setPingIntervall(0);
            }
        });
    }

    public static synchronized PingManager getInstanceFor(Connection connection) {
        PingManager manager = instances.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    /** Pings the server every given number of seconds; 0 or less stops pinging. */
    public synchronized void setPingIntervall(int seconds) {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (seconds > 0) {
            task = new TimerTask() {
                @Override
                public void run() {
                    if (connection.isAuthenticated() && !pingServer()) {
                        for (PingFailedListener listener : pingFailedListeners) {
                            listener.pingFailed();
                        }
                    }
                }
            };
            timer.schedule(task, seconds * 1000L, seconds * 1000L);
        }
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        pingFailedListeners.add(listener);
    }

    /** Sends a ping to the server; any reply (a result, or an error from a server without ping) means it is alive. */
    private boolean pingServer() {
        Ping ping = new Ping();
        ping.setType(IQ.Type.GET);
        ping.setTo(connection.getServiceName());
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        try {
            connection.sendPacket(ping);
            return collector.nextResult(SmackConfiguration.getPacketReplyTimeout()) != null;
        } catch (IllegalStateException notConnected) {
            return false;
        } finally {
            collector.cancel();
        }
    }
}
