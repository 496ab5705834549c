// Stand-in for Linphone's LinphoneCoreListener: told of every call state change.
package org.linphone.core;

public interface LinphoneCoreListener {
    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
}
