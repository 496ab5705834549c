/*
 * On each broadcast, restarts xmppservice when its static IsConnected() reports true, then calls
 * CommonMethods.StartServiceMethod with the same context in every case.
 */
package receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.CommonMethods;
import util.xmppservice;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (xmppservice.IsConnected()) {
            Intent i = new Intent(context, xmppservice.class);
            context.startService(i);
        }
        CommonMethods.StartServiceMethod(context);

    }

}
