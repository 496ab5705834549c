// Stand-in for Linphone's LinphoneCall: a recorded call (peer, offered media, state); no media flows.
package org.linphone.core;

public class LinphoneCall {
    public enum State { IncomingReceived, OutgoingInit, Connected, StreamsRunning, CallEnd }

    private final LinphoneAddress remoteAddress;
    private final LinphoneCallParams remoteParams;
    State state;

    public LinphoneCall(LinphoneAddress remoteAddress, LinphoneCallParams remoteParams) {
        this.remoteAddress = remoteAddress;
        this.remoteParams = remoteParams;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public LinphoneCallParams getRemoteParams() {
        return remoteParams;
    }

    public State getState() {
        return state;
    }
}
