/*
 * Backs a list of Chats and tracks which positions the user has selected, for multi-selection. The
 * selection is a SparseBooleanArray keyed by list position that holds only selected entries; every
 * change to it calls notifyDataSetChanged. The row view type comes from each Chats item's
 * direction. A nested AsyncTask downloads a URL to a named file under external storage and
 * publishes progress as a percent string.
 */
package adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import model.Chats;

import net.calbenor.R;

import util.Logs;

public class PersonalChatAdapter extends BaseAdapter {
    /**
     * Message-kind codes in sender/receiver pairs, each code a multiple of 100.
     */
    public static int CHAT_SENDER = 100;
    public static int CHAT_RECEIVER = 200;
    public static int VIDEO_SENDER = 500;
    public static int VIDEO_RECEIVER = 600;
    public static int IMAGE_SENDER = 700;
    public static int IMAGE_RECEIVER = 800;
    public static int LOCATION_SENDER = 900;
    public static int LOCATION_RECEIVER = 1000;
    public static int FILE_SENDER = 1100;
    public static int FILE_RECEIVER = 1200;
    public static int CONTACT_SENDER = 300;
    public static int CONTACT_RECEIVER = 400;
    /**
     * The caller's list, held by reference; positions in the selection refer to indexes in it.
     */
    ArrayList<Chats> chats;
    View view;
    Context c;
    Boolean[] selected;
    private SparseBooleanArray selectedItems;
    private ActionMode actionMode;
    private SparseBooleanArray mSelectedItemsIds;

    public PersonalChatAdapter(Context c, ArrayList<Chats> chats) {
        this.chats = chats;
        mSelectedItemsIds = new SparseBooleanArray();
        this.c = c;
    }
    public List<Chats> getWorldPopulation() {
        return chats;
    }
    /**
     * SparseBooleanArray.get returns false for a missing key, so an unselected position becomes
     * selected and a selected one is removed.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }
    /**
     * Replaces the array instead of clearing it, so an array obtained earlier from getSelectedIds
     * keeps its old entries.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }
    /**
     * Only true values are stored; deleting on false keeps size() equal to the number of selected
     * rows.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array, so later selection changes show through it until removeSelection
     * replaces it.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the Chats item's direction value.
        return chats.get(position).getDirection();
    }


    /**
     * Holds the views of one chat row, looked up once by id; ids absent from a given row layout
     * leave their field null.
     */
    public class CustomViewHolder {
        protected ImageView profile;
        EmojiconTextView message;
        protected TextView date;
        protected TextView name;
        protected TextView views;
        protected ImageView cancel;
        protected ImageView image, status;
        protected TextView counter;
        RelativeLayout loading;
        RelativeLayout layout;
        LinearLayout retry;

        public CustomViewHolder(View itemView) {
            profile = (ImageView) itemView.findViewById(R.id.profile);
            message = (EmojiconTextView) itemView.findViewById(R.id.message);
            date = (TextView) itemView.findViewById(R.id.time);
            name = (TextView) itemView.findViewById(R.id.name);
            views = (TextView) itemView.findViewById(R.id.view);
            loading = (RelativeLayout) itemView.findViewById(R.id.progressBarView);
            cancel = (ImageView) itemView.findViewById(R.id.img_refersh);
            image = (ImageView) itemView.findViewById(R.id.imageView);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            retry = (LinearLayout) itemView.findViewById(R.id.retry);

        }
    }

    /**
     * Takes two parameters, the URL first and then the target file name, relative to the external
     * storage root.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The server-reported length, used only as the denominator of the progress
                // percent.
                int lenghtOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The nested finally blocks close the output file and then the input stream,
                // whether the copy succeeds or throws.
                try {
                    OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + File.separator + f_url[1]);
                    try {
                        byte data[] = new byte[1024];
                        long total = 0;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // total is a long, so the product by 100 is taken before dividing:
                            // 1024 bytes of 4096 gives 102400 / 4096 = 25.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                            output.write(data, 0, count);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                } finally {
                    input.close();
                }
            } catch (Exception e) {
                // Any failure, from connecting to writing, is logged and the task ends quietly.
                Logs.e("Error: ", e.getMessage());
            }
            // The result is always null, so onPostExecute gets no file path.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {
        }

    }

}
