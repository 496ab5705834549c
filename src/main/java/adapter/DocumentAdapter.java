/*
 * Shows chat messages as document rows in a RecyclerView, with each file's name, send time and an
 * icon, and opens the local file when a row is tapped. Each Chats item carries a JSON string as
 * its message. Only entries whose "type" is "FILE" fill their row; other types leave the row's
 * views untouched. The click listener in ViewHolder takes the adapter position and hands that chat
 * to ClickTOShowMedia, which parses the same JSON again to find the path.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import model.Chats;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.DateFormats;
import util.Logs;

public class DocumentAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Held by reference to the caller's list, so items the caller adds appear after a notify call.
     */
    private ArrayList<Chats> chatsArrayList;

    public DocumentAdapter(Context context, ArrayList<Chats> chats) {
        mContext = context;
        chatsArrayList = chats;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.documents_item_layout, viewGroup, false);
        return new DocumentAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder vh = (ViewHolder) viewHolder;
        try {
            JSONObject jsonObject = new JSONObject(chatsArrayList.get(i).getMessage());
            Logs.d("json", "::" + jsonObject.toString());
            if (jsonObject.getString("type").equals("FILE")) {
                // The "date" value is used as milliseconds for Date.setTime before it is formatted
                // for display.
                Long time = CommonMethods.ConvertParsLong(jsonObject, "date");
                java.util.Date s = new java.util.Date();
                s.setTime(time);
                vh.time.setText(new DateFormats().DisplayMessageDateTimeInfo(s));
                String tempname = jsonObject.getJSONObject("message").getString("LocalPath");
                vh.name.setText(tempname);
                // Keeps only the part after the last slash, e.g. "/sdcard/Docs/report.pdf" becomes
                // "report.pdf"; a path with no slash stays whole because lastIndexOf gives -1 and
                // substring starts at 0.
                tempname = tempname.substring(tempname.lastIndexOf("/") + 1, tempname.length());
                vh.name.setText(tempname);
                // Resetting to the layout's own icon first stops a recycled holder that showed a
                // PDF icon from keeping it for another file.
                vh.image.setImageDrawable(vh.defaultIcon);
                // Requiring testpoint > 0 means a name like ".pdf", with its dot at index 0, keeps
                // the default icon; the extension match ignores case, so "Report.PDF" gets the PDF
                // icon.
                int testpoint = tempname.lastIndexOf('.');
                if (testpoint > 0) {
                    if (tempname.substring(testpoint + 1).equalsIgnoreCase("pdf"))
                        vh.image.setImageResource(R.drawable.ic_pdf);
                }

            }
        } catch (JSONException e) {
            Logs.d("ex", "ex", e);
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected TextView time;
        protected TextView name;
        protected Drawable defaultIcon;

        public ViewHolder(View view) {

            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            // Captured once at creation, before any bind changes the image, so it stays the
            // layout's original drawable.
            defaultIcon = image.getDrawable();
            time = (TextView) view.findViewById(R.id.time);
            name = (TextView) view.findViewById(R.id.name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens rather than at bind time, so it
                    // follows rows that have moved.
                    int position = DocumentAdapter.ViewHolder.this.getAdapterPosition();
                    ClickTOShowMedia(chatsArrayList.get(position));
                }
            });
        }



    }

    @Override
    public int getItemCount() {
        return chatsArrayList.size();
    }

    private void ClickTOShowMedia(Chats chats) {
        try {
            JSONObject j = new JSONObject(chats.getMessage());

            if (j.getString("type").equals("FILE")) {
                String path = j.getJSONObject("message").getString("LocalPath");

                // The file opens only when the path is non-empty and exists on disk; otherwise the
                // tap does nothing.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    CommonMethods.OpenFileWappter(mContext, path);
                }
            }
        } catch (JSONException e) {

            Logs.e("e", "e", e);

        }
    }
}
