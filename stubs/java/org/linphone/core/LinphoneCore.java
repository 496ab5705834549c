// Stand-in for Linphone's LinphoneCore (no SIP): keeps the calls in progress and tells listeners of state changes.
package org.linphone.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(LinphoneCoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    /** The newest call still in progress, or null. */
    public LinphoneCall getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return new LinphoneCallParams(call != null && call.getRemoteParams().getVideoEnabled());
    }

    public void declineCall(LinphoneCall call, Reason reason) {
        setState(call, LinphoneCall.State.CallEnd, reason.name());
    }

    public void terminateCall(LinphoneCall call) {
        setState(call, LinphoneCall.State.CallEnd, "Call terminated");
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : getCalls()) {
            terminateCall(call);
        }
    }

    /** Moves a call to a new state: new calls are recorded, ended ones dropped; listeners are told. */
    public void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        if (call == null) {
            return;
        }
        if (state == LinphoneCall.State.CallEnd) {
            if (!calls.remove(call)) {
                return;
            }
        } else if (!calls.contains(call)) {
            calls.add(call);
        }
        call.state = state;
        for (LinphoneCoreListener listener : listeners) {
            listener.callState(this, call, state, message);
        }
    }
}
