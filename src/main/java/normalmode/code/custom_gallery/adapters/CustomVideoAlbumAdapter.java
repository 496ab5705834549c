/*
 * Fills a grid of video album cells from Album_Video items, showing each album's name and its
 * cover loaded with Glide. It follows the same recycle-and-bind pattern as the photo album
 * adapter, but leaves the cover uncropped.
 */
package normalmode.code.custom_gallery.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.calbenor.R;

import normalmode.code.custom_gallery.model.Album_Video;

public class CustomVideoAlbumAdapter extends CustomGenericAdapter<Album_Video> {
    public CustomVideoAlbumAdapter(Context context, ArrayList<Album_Video> arrayList) {
        super(context, arrayList);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A view is inflated, and its image and name lookups cached in a ViewHolder tag, only when
        // no recycled view is passed in.
        ViewHolder vh;
        if(view==null)
        {
            view = layoutInflater.inflate(R.layout.grid_view_video_album_select, null);
            vh = new ViewHolder();
            vh.imageView = (ImageView) view.findViewById(R.id.image_view_album_video);
            vh.textView = (TextView) view.findViewById(R.id.text_view_video_album_name);
            view.setTag(vh);
        }
        else
        {
            vh = (ViewHolder)view.getTag();
        }
        // Both sides take the base class size, so each cell is square. This is reapplied on every
        // bind because views are recycled.
        vh.imageView.getLayoutParams().width = size;
        vh.imageView.getLayoutParams().height = size;
        String name = arrayList.get(position).name;
        vh.textView.setText(name);
        Glide.with(context).load(arrayList.get(position).cover).placeholder(R.drawable.image_placeholder).into(vh.imageView);
        return view;
    }

    private static class ViewHolder{
        public ImageView imageView;
        public TextView textView;
    }
}
