package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;

import support.AppTest;

/** The app's information (help) and its demo, opened from the home drawer. */
public class DrawerTest extends AppTest {

    @Test
    public void helpShowsTheAppInfoAndDemoPlaysTheVideo() throws Exception {
        home(number());
        NavigationView drawer = top().findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.help, 0);
        idle(200);
        HelpActivity help = (HelpActivity) top();
        assertEquals("1.0",
                ((TextView) help.findViewById(R.id.VersionText)).getText().toString());
        assertEquals("Copyright © 2017-" + Calendar.getInstance().get(Calendar.YEAR) + " CalbeNor",
                ((TextView) help.findViewById(R.id.CopyRightText)).getText().toString());

        drawer.getMenu().performIdentifierAction(R.id.demo, 0);
        Intent video = shadowOf(last(HomeActivity.class)).getNextStartedActivity();
        while (video != null && !Intent.ACTION_VIEW.equals(video.getAction())) video = shadowOf(last(HomeActivity.class)).getNextStartedActivity();
        assertEquals("vnd.youtube:uUcz3u22M9c&feature=youtu.be", video.getDataString());
        assertTrue(!last(HomeActivity.class).isFinishing());
    }
}
