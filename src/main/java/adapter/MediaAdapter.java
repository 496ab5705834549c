package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import model.Chats;

import net.calbenor.R;

import normalmode.code.activity.ShowMedia;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logs;

/**
 * RecyclerView Adapter that shows the media (image, audio, video) of a list of
 * Chats objects. It also creates view holders.
 */

public class MediaAdapter extends RecyclerView.Adapter {

    private ArrayList<Chats> chatsArrayList;
    private Context mContext;

    public MediaAdapter(Context context, ArrayList<Chats> chatsArrayList) {
        this.mContext = context;
        this.chatsArrayList = chatsArrayList;
    }

    /**
     * Inflates the media item layout and wraps it in a ViewHolder.
     *
     * @param viewGroup ViewGroup container for the item
     * @param viewType  type of view to be inflated
     * @return viewHolder to be inflated
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // There is a single view type, so every item uses media_item_layout.
        RecyclerView.ViewHolder viewHolder = null;

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_item_layout, viewGroup, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Shows the media of the chat message at the given position.
     *
     * @param viewHolder The view holder which should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Always a ViewHolder, since onCreateViewHolder creates no other type.
        ViewHolder h = (ViewHolder) viewHolder;

        try {

            // Each chat message is a JSON string with a "type" of IMAGE, AUDIO or VIDEO and a
            // nested "message" object whose "LocalPath" points at the file on the device. Other
            // types leave the holder untouched.
            final JSONObject message = new JSONObject(chatsArrayList.get(position).getMessage());
            if (message.getString("type").equals("IMAGE")) {
                h.time.setVisibility(View.GONE);
                h.play.setVisibility(View.GONE);
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

                Bitmap bitmap = BitmapFactory.decodeFile(message.getJSONObject("message").getString("LocalPath"),
                        bmpFactoryOptions);
                if (bitmap == null) {
                    h.image.setImageResource(R.drawable.image_placeholder);
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                double bitmapheight = bitmap.getHeight();
                double bitmapwidth = bitmap.getWidth();
                // Scales to a fixed width of 512 px and keeps the aspect ratio. For example,
                // 1024x768 gives 768 * 0.5 = 384, so the result is 512x384; the int cast drops any
                // fraction.
                double height = bitmapheight * (512.0 / bitmapwidth);
                int sized = (int) height;

                Bitmap out = Bitmap.createScaledBitmap(bitmap, 512, sized, true);
                out.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                h.image.setImageBitmap(out);
                h.image.setScaleType(ImageView.ScaleType.FIT_XY);
                h.image.setPadding(0, 0, 0, 0);
            } else if (message.getString("type").equals("AUDIO")) {
                h.time.setVisibility(View.GONE);
                h.play.setVisibility(View.VISIBLE);
                Glide.clear(h.image);
                h.image.setImageDrawable(null);

            } else if (message.getString("type").equals("VIDEO")) {
                // Video thumbnails are loaded by Glide from the local path, with image_placeholder
                // shown until the load completes.
                Glide.with(mContext).load(message.getJSONObject("message").getString("LocalPath")).
                        placeholder(R.drawable.image_placeholder)
                        .into(h.image);
                h.time.setVisibility(View.GONE);
                h.play.setVisibility(View.GONE);
                h.image.setScaleType(ImageView.ScaleType.FIT_XY);
                h.image.setPadding(0, 0, 0, 0);
            }


        } catch (JSONException e) {
            // malformed message: the item is left as it is
        }
    }

    /**
     * The basic item count.
     *
     * @return the length of the list or 0 if it is empty
     */
    @Override
    public int getItemCount() {
        return chatsArrayList.size();
    }

    /**
     * View holder of a media item; a click opens the media.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected TextView time;
        protected ImageView play;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            time = (TextView) itemView.findViewById(R.id.time);
            play = (ImageView) itemView.findViewById(R.id.play);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so the item opened is
                    // the one currently at that row.
                    ClickTOShowMedia(chatsArrayList.get(getAdapterPosition()));
                }
            });

        }
    }

    /**
     * Opens the media of a chat item. Images go to the ShowMedia activity with a name, a formatted
     * time and the path. Video and audio are handed to any app that handles ACTION_VIEW for a file
     * URI with a wildcard MIME type. Other types do nothing, and JSON errors are only logged.
     */
    private void ClickTOShowMedia(Chats item) {
        try {
            final JSONObject message = new JSONObject(item.getMessage());

            if (message.getString("type").equals("IMAGE")) {
                Intent i = new Intent(mContext, ShowMedia.class);
                if (item.isFrom_me()) {
                    i.putExtra("name", "You");
                } else {
                    i.putExtra("name", "");
                }
                // "date" is stored as a string holding a long. A non-numeric value throws
                // NumberFormatException, which the JSONException handler below does not catch.
                i.putExtra("time", item.getTimeString(Long.parseLong(message.getString("date"))));
                i.putExtra("image_path", message.getJSONObject("message").getString("LocalPath"));
                mContext.startActivity(i);
            } else if (message.getString("type").equals("VIDEO")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(new File(message.getJSONObject("message").getString("LocalPath"))), "video/*");
                mContext.startActivity(i);
            } else if (message.getString("type").equals("AUDIO")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                File file = new File(message.getJSONObject("message").getString("LocalPath"));
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                mContext.startActivity(intent);
            }

        } catch (JSONException e) {
            Logs.e("e", "e", e);
        }
    }
}
