// Stand-in for Linphone's LinphoneCoreListenerBase: a listener that ignores every event until overridden.
package org.linphone.core;

public class LinphoneCoreListenerBase implements LinphoneCoreListener {
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }
}
