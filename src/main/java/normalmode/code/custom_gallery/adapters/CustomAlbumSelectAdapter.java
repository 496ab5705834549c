/*
 * Fills a grid of album cells from a list of Album items, showing each album's name and its cover
 * loaded with Glide. The list, layout inflater, context and cell size all come from the shared
 * generic adapter base class.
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

import normalmode.code.custom_gallery.model.Album;

public class CustomAlbumSelectAdapter extends CustomGenericAdapter<Album>{
    public CustomAlbumSelectAdapter(Context context, ArrayList<Album> arrayList) {
        super(context, arrayList);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Cells are recycled. A view is inflated, and its child lookups cached in a ViewHolder
        // tag, only when no old view is passed in; otherwise the cached holder is reused.
        ViewHolder vh;
        if(view==null)
        {
            view = layoutInflater.inflate(R.layout.grid_view_item_album_select, null);
            vh = new ViewHolder();
            vh.imageView = (ImageView) view.findViewById(R.id.image_view_album_image);
            vh.textView = (TextView) view.findViewById(R.id.text_view_album_name);
            view.setTag(vh);
        }
        else
        {
            vh = (ViewHolder)view.getTag();
        }
        // Width and height both take the inherited size, so every cover is square. This runs on
        // each call because a recycled view may have been bound to another position.
        vh.imageView.getLayoutParams().width = size;
        vh.imageView.getLayoutParams().height = size;
        String name = arrayList.get(position).name;
        vh.textView.setText(name);
        // centerCrop fills the square and trims whatever part of the cover overflows it. The
        // placeholder shows until loading finishes.
        Glide.with(context).load(arrayList.get(position).cover).placeholder(R.drawable.image_placeholder).centerCrop().into(vh.imageView);
        return view;
    }

    private static class ViewHolder{
        public ImageView imageView;
        public TextView textView, count;
    }
}
