/*
 * Supplies the pages of a ViewPager, one for each Flash_Pics in the list it is given.
 * instantiateItem inflates a page, fills its image and adds the page to the pager container. The
 * same view is returned as the page key, so isViewFromObject can match by identity and destroyItem
 * can remove it.
 */
package adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.Flash_Pics;

import net.calbenor.R;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<Flash_Pics> images;
    LayoutInflater inflater;
    int pos;


    public ImagePagerAdapter(Context context, ArrayList<Flash_Pics> images) {
        this.context = context;
       this.images=images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view returned by instantiateItem, so this is a plain identity
        // check; the cast assumes the page layout's root is a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the page is added to the pager explicitly just below.
        View itemView = inflater.inflate(R.layout.listing_image_pager_adapter, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image);

        // A bitmap already held in memory is shown as is; otherwise Picasso loads the URL, fits
        // and center-crops it to the ImageView, and shows the camera drawable if loading fails.
        if (images.get(position).getBitmap() != null) {
            imageView.setImageBitmap(images.get(position).getBitmap());
        } else {

            Picasso.with(context).load(images.get(position).getUrl()).fit().centerCrop()
                    .error(R.drawable.camera).into(imageView);
        }

        ((ViewPager) container).addView(itemView);
        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }
}
