package alias.code;

import alias.code.fragment.AliasSettingsFrag;

import android.support.v4.app.Fragment;

import net.calbenor.Settings;

/**
 * Hosts the alias settings: AliasSettingsFrag first; it and its sub-screens swap each other in
 * R.id.FrameLayout on the back stack. Opened from the alias home menu.
 */
public class AliasSettings extends Settings {

    @Override
    protected Fragment FirstScreen() {
        return new AliasSettingsFrag();
    }
}
