/*
 * Shows a grid of video thumbnails, each of which opens a sending screen. Tapping a thumbnail
 * swaps the send_video fragment into the activity's base_frame container and passes along the
 * tapped video's file path. Cells are recycled with a ViewHolder and sized square like the other
 * gallery adapters.
 */
package normalmode.code.custom_gallery.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.calbenor.R;

import normalmode.code.custom_gallery.fragments.send_video;
import normalmode.code.custom_gallery.model.Video;

public class CustomVideoSelectAdapter extends CustomGenericAdapter<Video>{
    public CustomVideoSelectAdapter(Context context, ArrayList<Video> arrayList) {
        super(context, arrayList);
    }
    /**
     * Looked up from the hosting activity on each click, not in the constructor.
     */
    FragmentManager fm;
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if(view==null)
        {
            view = layoutInflater.inflate(R.layout.grid_view_video_select, null);
            vh = new ViewHolder();
            vh.imageView = (ImageView) view.findViewById(R.id.image_view_video_select);
            view.setTag(vh);
        }
        else
        {
            vh = (ViewHolder)view.getTag();
        }
        vh.imageView.getLayoutParams().width = size;
        vh.imageView.getLayoutParams().height = size;
        Glide.with(context).load(arrayList.get(position).path).placeholder(R.drawable.image_placeholder).into(vh.imageView);
        // A new listener is set on every bind, replacing the one a recycled view carried. As a
        // result, a tap always opens the video at this call's final position.
        vh.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be a FragmentActivity, or this cast throws
                // ClassCastException when a thumbnail is tapped.
                fm = ((FragmentActivity)context).getSupportFragmentManager();
                Bundle bundle = new Bundle();
                // The path travels to the new fragment in its arguments under the key video_path.
                bundle.putString("video_path", arrayList.get(position).path);
                send_video send_video = new send_video();
                send_video.setArguments(bundle);
                // replace removes whatever fragment sits in base_frame, such as the tab fragment
                // base_activity puts there. The transaction is not added to the back stack.
                fm.beginTransaction().replace(R.id.base_frame, send_video).commit();
            }
        });
        return view;
    }

    private static class ViewHolder{
        public ImageView imageView;
    }
}
