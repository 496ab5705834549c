// Stand-in for Linphone's Reason: why a call was declined.
package org.linphone.core;

public enum Reason {
    None, Declined, Busy
}
