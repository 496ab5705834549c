// Stand-in for Linphone's in-call screen: shows the current call's peer and a hang-up button that ends the call.
package org.linphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class CallActivity extends Activity {
    private LinphoneCall call;
    // Closes when the shown call ends; the incoming screen also closes once the call is answered.
    private final LinphoneCoreListenerBase listener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall changed, LinphoneCall.State state, String message) {
            if (changed == call && (state == LinphoneCall.State.CallEnd
                    || (state == LinphoneCall.State.Connected && CallActivity.this instanceof CallIncomingActivity))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        call = LinphoneManager.getLc().getCurrentCall();
        TextView peer = new TextView(this);
        if (call != null) {
            String name = call.getRemoteAddress().getDisplayName();
            String number = call.getRemoteAddress().getUserName();
            peer.setText(name == null || name.isEmpty() ? number : name + "\n" + number);
        }
        Button hangUp = new Button(this);
        hangUp.setText("Hang up");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinphoneManager.getLc().terminateCall(call);
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(peer);
        layout.addView(hangUp);
        setContentView(layout);
        LinphoneManager.getLc().addListener(listener);
    }

    @Override
    protected void onDestroy() {
        LinphoneManager.getLc().removeListener(listener);
        super.onDestroy();
    }
}
