package net.calbenor;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;
import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

import model.Contacts;

import sql.DB;

import util.CommonMethods;
import util.Logs;

/*
    This Service is for Get All the User Display Name, whose registered On your contacts.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class ShareChooserTargetService extends ChooserTargetService {
    static final String KEY_ID = "net.calbenor.SHARE_ID";
    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName, IntentFilter matchedFilter) {
        List<ChooserTarget> targets = new ArrayList<>();
        Logs.d("ShareChooserTargetService", "onGetChooserTargets: ");
        // Get the components of the sharing Activity.
        // In this case, that's the HomeCallNotification Activity.
        ComponentName targetName = new ComponentName(getPackageName(),
                HomeCallNotification.class.getCanonicalName());
        List<Contacts> contacts= DB.getInstance(getApplicationContext()).getAllConstacts();
        for (Contacts list: contacts) {
            // When creating the ChooserTarget object, you provide an extras Bundle with the
            // identifiers that are required to open the appropriate conversation.
            Bundle extras = new Bundle();
            extras.putString(KEY_ID, list.getUsername());

            // This CharSequence should name the conversation from the recipient's perspective.
            CharSequence title = CommonMethods.contactExists(list.getUsername(), getApplicationContext());

            // Create ChooserTarget with arbitrary score.
            ChooserTarget target = new ChooserTarget(title, Icon.createWithResource(this, R.drawable.normal_guy), 0.5f, targetName, extras);
            targets.add(target);
        }
        return targets;
    }
}
