/*
 * Builds the image-picking grid. Each cell shows an Image file at the inherited square size, with
 * a shade layer over it whose opacity marks whether that image is selected. Selection is read from
 * each item's isSelected flag on every bind, so redrawing the grid after changing flags updates
 * the shading.
 */
package normalmode.code.custom_gallery.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.calbenor.R;

import normalmode.code.custom_gallery.model.Image;

public class CustomImageSelectAdapter extends CustomGenericAdapter<Image>{
    public CustomImageSelectAdapter(Context context, ArrayList<Image> arrayList) {
        super(context, arrayList);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // New views get their image and shade lookups cached in a ViewHolder tag; recycled views
        // reuse that holder.
        ViewHolder vh;
        if(view==null)
        {
            view = layoutInflater.inflate(R.layout.grid_view_item_image_select, null);
            vh = new ViewHolder();
            vh.imageView = (ImageView) view.findViewById(R.id.image_view_image_select);
            vh.shade = (RelativeLayout) view.findViewById(R.id.shade);
            view.setTag(vh);
        }
        else
        {
            vh = (ViewHolder)view.getTag();
        }
        vh.imageView.getLayoutParams().width = size;
        vh.imageView.getLayoutParams().height = size;

        // The shade is sized to match the image exactly so it covers the whole thumbnail.
        vh.shade.getLayoutParams().width = size;
        vh.shade.getLayoutParams().height = size;

        // Both branches set the alpha because cells are recycled. A view last bound to a selected
        // image would otherwise keep its 0.7 shade.
        if (arrayList.get(position).isSelected) {
            vh.shade.setAlpha((float) 0.7);
        } else {

            vh.shade.setAlpha((float) 0.0);
            // Relies on the inflated root being a FrameLayout. Its foreground is cleared only for
            // unselected images.
            FrameLayout frameLayout = (FrameLayout) view;
            frameLayout.setForeground(null);
        }
        Glide.with(context).load(arrayList.get(position).path).placeholder(R.drawable.image_placeholder).into(vh.imageView);

        return view;
    }

    private static class ViewHolder{
        public ImageView imageView;
        RelativeLayout shade;
    }
}
