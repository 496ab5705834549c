// Stand-in for Linphone's incoming-call screen: the same peer name and hang-up button as CallActivity.
package org.linphone;

public class CallIncomingActivity extends CallActivity {
}
