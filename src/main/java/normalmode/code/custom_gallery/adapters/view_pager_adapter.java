package normalmode.code.custom_gallery.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.calbenor.R;

import normalmode.code.custom_gallery.fragments.image_frag;
import normalmode.code.custom_gallery.fragments.video_frag;

/**
 * The gallery's two tabs: images and videos.
 */
public class view_pager_adapter extends FragmentPagerAdapter {
    private final Context context;

    public view_pager_adapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new image_frag() : new video_frag();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.chat_images : R.string.chat_videos);
    }
}
