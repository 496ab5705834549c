/*
 * Shows the call history. It colours the status bar, sets up a white-titled "Calls" toolbar with
 * an up arrow, and places a new AliasCallsFragment into the FrameLayout container of the
 * alias_settings layout.
 */
package alias.code.activity;

import alias.code.fragment.AliasCallsFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import net.calbenor.R;

public class AliasCallHistory extends AppCompatActivity {
    Toolbar toolbar;

    /**
     * Fragment listing the call history
     */
    AliasCallsFragment callsFragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_settings);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Calls");
        callsFragment=new AliasCallsFragment();
        // replace runs on every onCreate, including recreation, so a fresh fragment takes the
        // place of any fragment restored in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout,callsFragment).commit();
    }

}
