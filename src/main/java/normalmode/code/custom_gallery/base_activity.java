/*
 * Hosts the custom gallery screen. It colours the status bar and toolbar according to which screen
 * launched it, then puts the img_vid_tab fragment into base_frame, where later fragments such as
 * the video sender are also swapped in. The launching screen arrives as a class name in the intent
 * extras under Constants.CLASS_NAME.
 */
package normalmode.code.custom_gallery;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;

import net.calbenor.ChatWindow;
import net.calbenor.GroupChatWindow;
import net.calbenor.R;

import normalmode.code.broadcast_feature.BroadcastChatWindow;

import util.Constants;

public class base_activity extends AppCompatActivity {
    Toolbar toolbar;
    FrameLayout frameLayout;
    FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // With no extras at all, the launcher is taken to be ChatWindow, giving the primary
        // colours below.
        String prev_class = ChatWindow.class.getName();
        if (getIntent().getExtras() != null){
            prev_class = getIntent().getExtras().getString(Constants.CLASS_NAME);
        }

        // The status bar colour can only be set from Lollipop on, and only takes effect with
        // system bar backgrounds drawn and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The status bar and toolbar checks differ. Opened from BroadcastChatWindow, the
            // status bar gets colorPrimaryDark while the toolbar below gets colorPrimaryAlias; any
            // class name outside the listed ones gets both alias colours.
            if (prev_class.equalsIgnoreCase(ChatWindow.class.getName()) ||
                    prev_class.equalsIgnoreCase(GroupChatWindow.class.getName()) ||
                    prev_class.equalsIgnoreCase(BroadcastChatWindow.class.getName()))
                getWindow().setStatusBarColor(ContextCompat.getColor(base_activity.this, R.color.colorPrimaryDark));
            else
                getWindow().setStatusBarColor(ContextCompat.getColor(base_activity.this, R.color.colorPrimaryDarkAlias));
        }

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The getSupportActionBar calls below return this toolbar only after this call.
        setSupportActionBar(toolbar);

        if (prev_class.equalsIgnoreCase(ChatWindow.class.getName()) ||
                prev_class.equalsIgnoreCase(GroupChatWindow.class.getName()))
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        else
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryAlias));

        // Shows the left drawable as the up arrow in the toolbar.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fm = getSupportFragmentManager();
        frameLayout = (FrameLayout) findViewById(R.id.base_frame);
        // Loads the photo and video tabs as the first content of base_frame; fragments swapped in
        // later replace it.
        fm.beginTransaction().replace(R.id.base_frame, new img_vid_tab()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fills the toolbar with the contextual action bar menu; returning true makes it show.
        getMenuInflater().inflate(R.menu.menu_contextual_action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
