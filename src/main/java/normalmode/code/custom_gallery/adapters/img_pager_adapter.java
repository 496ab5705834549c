/*
 * Pages through a list of Image items in a ViewPager. Each file is decoded into an ImageView when
 * its page is created, and the view is removed when the pager discards it. The list belongs to the
 * caller, so removeView both drops an item from it and triggers a rebuild of every page.
 */
package normalmode.code.custom_gallery.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.calbenor.R;

import normalmode.code.custom_gallery.model.Image;

public class img_pager_adapter extends PagerAdapter {

    Context mContext;
    ArrayList<Image> images;

    public img_pager_adapter(Context context, ArrayList<Image> images) {
        mContext = context;
        this.images = images;
    }

    /**
     * i must be between 0 and getCount() minus 1, or ArrayList.remove throws
     * IndexOutOfBoundsException. Because getItemPosition returns POSITION_NONE, the notify that
     * follows recreates all pages, so later images shift down one place and each page tag is
     * rewritten.
     */
    public void removeView(int i){
        images.remove(i);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a view matches its key only
        // by identity.
        return view == ((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(final Object obj) {

        // POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, instead
        // of leaving existing page views in place as the default, POSITION_UNCHANGED, does.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pager_item, container, false);

        // The tag holds the position this page was built for; it stays current because every page
        // is rebuilt after a removal.
        view.setTag(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.pager_image);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at reduced resolution to limit memory use. With sample size 3, a 3000 by 3000
        // photo comes out near 1000 by 1000, or 1500 by 1500 if the decoder rounds the factor down
        // to a power of two.
        options.inSampleSize = 3;
        imageView.setImageBitmap(BitmapFactory.decodeFile(images.get(position).path.toString(), options));
        // The adapter, not the pager, must attach the page to the container; the pager only keeps
        // the returned key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
