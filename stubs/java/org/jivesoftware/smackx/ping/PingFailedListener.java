// Replacement for the XEP-0199 PingFailedListener that Smack 3.2.1 lacks: told when a server ping gets no reply.
package org.jivesoftware.smackx.ping;

public interface PingFailedListener {
    void pingFailed();
}
