/*
 * Lists ringtones as radio buttons and plays a preview of the tapped one. selectedPosition marks
 * the checked row and starts at 0, the int default. ringtoneSound holds the single player this
 * adapter keeps, and both fields are public. Each tap stops and releases the previous player,
 * creates a new one from the tapped ringtone's Uri, and redraws the list so only that row is
 * checked.
 */
package adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;

import model.Ringtones;

import net.calbenor.R;

import preferences.NotificationsPreferences;

public class ChatNotificationadapter extends BaseAdapter {
    Context context;

    String type;
    NotificationsPreferences userpref;
    ArrayList<Ringtones> ringtones;
    public MediaPlayer ringtoneSound;
    public int  selectedPosition;

    public ChatNotificationadapter(Context context,String type,ArrayList<Ringtones> ringtones) {
        this.context = context;

        this.type = type;
        this.ringtones = ringtones;
    }

    @Override
    public int getCount() {
        return ringtones.size();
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.vibrate_dialogadapter, parent, false);
        userpref = new NotificationsPreferences(context);
        ViewHolder vh = new ViewHolder();
        vh.button = (RadioButton) convertView.findViewById(R.id.radio);
        vh.button.setText(ringtones.get(position).getTitle());






        // The check state comes only from selectedPosition, not from the type passed in.
        vh.button.setChecked(position == selectedPosition);

        vh.button.setTag(position);

        vh.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the same position as the row, set just above.
                selectedPosition = (Integer) v.getTag();
                // The old player is stopped and released before it is replaced, so a tap never
                // leaves two previews playing from this adapter.
                if (ringtoneSound != null) {
                    ringtoneSound.stop();
                    ringtoneSound.release();
                }


                Uri ringtoneUri = ringtones.get(position).getUri();
                // MediaPlayer.create returns null when the Uri cannot be prepared. In that case
                // nothing plays and the field stays null until the next tap.
                ringtoneSound = MediaPlayer.create(context, ringtoneUri);
                if (ringtoneSound != null) {
                    ringtoneSound.start();
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        RadioButton button;
    }
}
