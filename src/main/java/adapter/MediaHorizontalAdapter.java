/*
 * Binds chat messages that carry media to a horizontal RecyclerView of thumbnails, and opens the
 * media when an item is tapped. Each Chats item's message is a JSON string whose "type" picks the
 * branch, and whose nested "message" object gives the file's "LocalPath". Binding and clicking
 * both parse that JSON again and read from the same shared list by position, so the list must stay
 * in step with the adapter's notifications.
 */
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
 * Chats objects in a horizontal list. It also creates view holders.
 */

public class MediaHorizontalAdapter extends RecyclerView.Adapter<MediaHorizontalAdapter.CustomViewHolder> {
    /**
     * Held by reference, so changes the caller makes show up on the next bind or click.
     */
    ArrayList<Chats> chatsArrayList;
    Context c;

    public MediaHorizontalAdapter(Context c, ArrayList<Chats> chatsArrayList) {

        this.c = c;
        this.chatsArrayList = chatsArrayList;
    }

    @Override
    public MediaHorizontalAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the root LayoutParams from media_layout are not applied
        // and the RecyclerView supplies default ones.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_layout, null);

        MediaHorizontalAdapter.CustomViewHolder viewHolder = new MediaHorizontalAdapter.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MediaHorizontalAdapter.CustomViewHolder viewHolder, int position) {
        MediaHorizontalAdapter.CustomViewHolder h = viewHolder;

        try {

            final JSONObject message = new JSONObject(chatsArrayList.get(position).getMessage());
            // IMAGE, AUDIO and VIDEO are the only handled types; any other type leaves a recycled
            // holder showing whatever it was last bound to.
            if (message.getString("type").equals("IMAGE")) {
                h.time.setVisibility(View.GONE);
                h.play.setVisibility(View.GONE);
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

                // The whole file is decoded at full resolution before scaling, since the options
                // object is left at its defaults.
                Bitmap bitmap = BitmapFactory.decodeFile(message.getJSONObject("message").getString("LocalPath"),
                        bmpFactoryOptions);
                // An unreadable or missing file clears the image and stops; time and play were
                // already hidden above.
                if (bitmap == null) {
                    h.image.setImageDrawable(null);
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                double bitmapheight = bitmap.getHeight();
                double bitmapwidth = bitmap.getWidth();
                // The height is scaled to keep the aspect ratio at a width of 512: a 1024 x 768
                // photo gives 768 * (512 / 1024) = 384, so the thumbnail is 512 x 384.
                double height = bitmapheight * (512.0 / bitmapwidth);
                int sized = (int) height;

                Bitmap out = Bitmap.createScaledBitmap(bitmap, 512, sized, true);
                out.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                h.image.setImageBitmap(out);
                h.image.setScaleType(ImageView.ScaleType.FIT_XY);
                h.image.setPadding(0, 0, 0, 0);
            } else if (message.getString("type").equals("AUDIO")) {
                h.time.setVisibility(View.GONE);
                h.play.setVisibility(View.GONE);
                // Cancels any Glide load still pending on this recycled ImageView, so a late video
                // thumbnail cannot land on an audio item.
                Glide.clear(h.image);
                h.image.setImageDrawable(null);

            } else if (message.getString("type").equals("VIDEO")) {
                // Glide decodes a frame from the local video file, showing the placeholder until
                // it is ready; the play icon is visible only on video items.
                Glide.with(c).load(message.getJSONObject("message").getString("LocalPath")).placeholder(R.drawable.image_placeholder)
                        .into(h.image);
                h.time.setVisibility(View.GONE);
                h.play.setVisibility(View.VISIBLE);
                h.image.setScaleType(ImageView.ScaleType.FIT_XY);
                h.image.setPadding(0, 0, 0, 0);
            }


        } catch (JSONException e) {
            // malformed message: the item is left as it is
        }
    }

    @Override
    public int getItemCount() {
        return chatsArrayList.size();
    }


    /**
     * Looks up the image, time and play views once per holder and attaches the click handler that
     * opens the media.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected TextView time;
        protected ImageView play;

        public CustomViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            time = (TextView) itemView.findViewById(R.id.time);
            play = (ImageView) itemView.findViewById(R.id.play);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the item's position at click time rather than at
                    // bind time, so the click follows the list as items move.
                    ClickTOShowMedia(chatsArrayList.get(getAdapterPosition()));
                }
            });
        }
    }

    private void ClickTOShowMedia(Chats item) {
        try {
            final JSONObject message = new JSONObject(item.getMessage());

            if (message.getString("type").equals("IMAGE")) {
                Intent i = new Intent(c, ShowMedia.class);
                if (item.isFrom_me()) {
                    i.putExtra("name", "You");
                } else {
                    i.putExtra("name", "");
                }
                // The "date" field is read as a string and parsed to a long before getTimeString
                // formats it.
                i.putExtra("time", item.getTimeString(Long.parseLong(message.getString("date"))));
                i.putExtra("image_path", message.getJSONObject("message").getString("LocalPath"));
                c.startActivity(i);
            } else if (message.getString("type").equals("VIDEO")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(new File(message.getJSONObject("message").getString("LocalPath"))), "video/*");
                c.startActivity(i);
            } else if (message.getString("type").equals("AUDIO")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                File file = new File(message.getJSONObject("message").getString("LocalPath"));
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                c.startActivity(intent);
            }

        } catch (JSONException e) {
            Logs.e("e", "e", e);
        }
    }
}
