/*
 * Flattens a contact JSON object's "Phone" and "Email" arrays into one list and shows each entry
 * as a row with an icon, a value and a label. The constructor fills the list once, phones first
 * and then emails, so every position indexes that combined order; getCount, getItem and getView
 * all read this list. If reading either array throws, entries added before the failure are kept
 * and the rest are dropped, leaving a shorter or empty list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logs;

public class ContentAdapter extends BaseAdapter {
    /**
     * Holds the combined entries in order: two phones and one email give positions 0 and 1 for the
     * phones and 2 for the email.
     */
    ArrayList<JSONObject> contactObject = new ArrayList<JSONObject>();
    private LayoutInflater inflater;

    public ContentAdapter(LayoutInflater inflater, JSONObject contactObject, Context c) {

        // An entry that is not a JSON object is skipped with a warning; the other entries are kept.
        try {
            this.inflater = inflater;
            // A missing key is skipped, so an object with neither key yields an adapter with zero
            // rows.
            if (contactObject.has("Phone")) {
                JSONArray array = contactObject.getJSONArray("Phone");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.optJSONObject(i);
                    if (entry != null) {
                        this.contactObject.add(entry);
                    } else {
                        Logs.w("ContentAdapter", "Skipping malformed Phone entry at index " + i);
                    }
                }
            }
            if (contactObject.has("Email")) {
                JSONArray array = contactObject.getJSONArray("Email");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.optJSONObject(i);
                    if (entry != null) {
                        this.contactObject.add(entry);
                    } else {
                        Logs.w("ContentAdapter", "Skipping malformed Email entry at index " + i);
                    }
                }

            }
        } catch (Exception e) {
            Logs.w("ContentAdapter", "Failed to read contact entries", e);
        }
    }

    @Override
    public int getCount() {

        return contactObject.size();
    }

    @Override
    public JSONObject getItem(int i) {

        return contactObject.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The position itself serves as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View rowView = inflater.inflate(R.layout.contact_centent_cell, null);
        ImageView iconImgview = (ImageView) rowView.findViewById(R.id.img);
        TextView Valueview = (TextView) rowView.findViewById(R.id.txt_value);
        TextView TypeView = (TextView) rowView.findViewById(R.id.txt_type);

        try {
            JSONObject o = getItem(i);
            // Only a "Type" equal to "phoneType" in any letter case is shown as a phone, read from
            // "Number"; every other type is treated as an email and read from "Email". A missing
            // key throws here and leaves the row with whatever was set before.
            if (o.getString("Type").equalsIgnoreCase("phoneType")) {
                Valueview.setText(o.getString("Number"));
                iconImgview.setImageResource(R.drawable.phone);
                TypeView.setText("Phone");
            } else {

                Valueview.setText(o.getString("Email"));
                iconImgview.setImageResource(R.drawable.message);
                TypeView.setText("Email");
            }
        } catch (JSONException e) {

        }
        return rowView;
    }
}
