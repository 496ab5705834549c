// Stand-in for Linphone's LinphoneCallParams: whether a call has video and runs in low-bandwidth mode.
package org.linphone.core;

public class LinphoneCallParams {
    private final boolean videoEnabled;

    public LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void enableLowBandwidth(boolean enable) {
        // No media flows, so there is nothing to tune.
    }
}
