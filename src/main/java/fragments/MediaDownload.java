/*
 * Lets the user pick which media kinds (images, audio, video, documents) download automatically on
 * mobile data, Wi-Fi and roaming. Each setting is stored in NotificationsPreferences as four
 * comma-separated integer flags in that fixed order, and an int type (0 mobile, 1 Wi-Fi, anything
 * else roaming) picks which one is read or written. Tapping a row opens a dialog whose checkboxes
 * are loaded from the stored flags. OK writes the flags back, then rebuilds that row's text
 * summary from what was just stored.
 */
package fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.calbenor.R;

import preferences.NotificationsPreferences;

public class MediaDownload extends Fragment {
    View view;
    /**
     * Rows and their summary labels, bound in onCreateView and paired by type: 0 is mobile, 1 is
     * Wi-Fi, 2 is roaming.
     */
    LinearLayout   mobile, wifi, roaming;
    TextView roamingtxt, mobiletxt,wifitxt;
    String option="";
    /**
     * Created in onCreateView before any summary is built; every read and write of the three
     * settings goes through it.
     */
    NotificationsPreferences userpref;
    ArrayList<String> OptionMedia =new ArrayList();
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        view = layoutInflater.inflate(R.layout.media_download, viewGroup, false);
        // Without this the fragment takes no part in the options menu, so onOptionsItemSelected
        // below would not be called.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Auto download - Media");
        userpref=new NotificationsPreferences(getActivity());
        mobile = ((LinearLayout) view.findViewById(R.id.mobile));
        wifi = ((LinearLayout) view.findViewById(R.id.wifi));
        roaming = ((LinearLayout) view.findViewById(R.id.roaming));
        mobiletxt=(TextView)  view.findViewById(R.id.mobiletxt);
        wifitxt=(TextView)  view.findViewById(R.id.wifitxt);
        roamingtxt=(TextView)  view.findViewById(R.id.roamingtxt);

        // Each row passes its own type code, so the dialog, the stored preference and the label
        // updated on OK all match that row.
        mobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CreateAlertDialog(0);
            }
        });
        wifi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CreateAlertDialog(1);
            }
        });
        roaming.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CreateAlertDialog(2);
            }
        });

        // Fills all three summaries from stored preferences when the view is created; later
        // changes refresh only the edited row.
        SetDefaultValue(0);
        SetDefaultValue(1);
        SetDefaultValue(2);
        return this.view;
    }

    /**
     * Builds a fresh title-less dialog on each tap; type is final so the OK listener can reuse it
     * to save and refresh the same setting.
     */
    private void CreateAlertDialog(final int type) {
        final Dialog dialog   = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alias_media_download_dialog);
        TextView heading = (TextView) dialog.findViewById(R.id.heading);

        // Any type other than 0 or 1 is treated as roaming, which matches the fallback in the
        // other three methods.
        if(type==0)
        {
            heading.setText("When using mobile data");
        }
        else if(type==1)
        {
            heading.setText("When connected to Wi-Fi");
        }
        else
        {
            heading.setText("When roaming");
        }

        final CheckBox images      = (CheckBox) dialog.findViewById(R.id.images);
        final CheckBox audio       = (CheckBox) dialog.findViewById(R.id.audio);
        final CheckBox video       = (CheckBox) dialog.findViewById(R.id.video);
        final CheckBox documents   = (CheckBox) dialog.findViewById(R.id.documents);
        // Pre-checks the boxes from the stored flags, so OK with no changes writes back the same
        // values.
        SetDefaultALertValue(type,images,audio,video,documents);

        TextView ok_text    = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel     = (TextView) dialog.findViewById(R.id.cancel);

        ok_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The order matters: the setting is saved first, then SetDefaultValue reads it
                // back from preferences, so the label shows the new choice.
                CreateOptionValue(type,images,audio,video,documents);
                dialog.dismiss();
                SetDefaultValue(type);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel closes the dialog without writing, so the stored setting and the row
                // label stay as they were.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Turns the stored flags for one type into a readable label and puts it on that row's
     * TextView.
     */
    private void SetDefaultValue(int type)
    {
        String OptionMedia ="";
        String go="";
        if(type==0)
        {
            OptionMedia =userpref.GetWhenUsingmobiledata();
        }
        else if(type==1)
        {
            OptionMedia =userpref.GetWhenConnectedwifi();
        }
        else
        {
            OptionMedia =userpref.GetWhenRoaming();
        }

        // The stored string must have at least four comma-separated integers, or the parsing and
        // indexing below throw.
        String selected[] =OptionMedia.split(",");
        if(Integer.parseInt(selected[0])== 0 )
        {

        }
        else
        {
            go="Images";
        }

        // Any non-zero flag counts as selected; each name is joined with a comma only when go
        // already holds a name.
        if(Integer.parseInt(selected[1]) != 0 )
        {
            if(!TextUtils.isEmpty(go))
                go=go+",Audio";
            else
                go="Audio";
        }

        if(Integer.parseInt(selected[2]) != 0 )
        {
            if(!TextUtils.isEmpty(go))
                go=go+",Video";
            else
                go="Video";
        }

        // Traced cases: "0,0,0,0" gives "No Media", "1,0,1,0" gives "Images,Video" and "0,0,0,1"
        // gives "Documents".
        if(Integer.parseInt(selected[3])== 0 )
        {
            if(Integer.parseInt(selected[0]) == 0 && Integer.parseInt(selected[1])== 0 && Integer.parseInt(selected[2])== 0 )
            {
                go="No Media";
            }
        }
        else
        {
            if(!TextUtils.isEmpty(go))
            {
                // "All Media" needs the first three flags to be exactly 1 and documents non-zero;
                // "1,1,0,1" gives "Images,Audio,Documents" instead.
                if(Integer.parseInt(selected[0]) ==1 && Integer.parseInt(selected[1])== 1 && Integer.parseInt(selected[2])== 1 )
                    go="All Media";
                else
                    go=go+",Documents";
            }
            else
            {
                go="Documents";
            }
        }

        if(type==0)
        {
            mobiletxt.setText(go);
        }
        else if(type==1)
        {
            wifitxt.setText(go);
        }
        else
        {
            roamingtxt.setText(go);
        }
    }


    /**
     * Sets each checkbox from one flag of the stored string, in the order images, audio, video,
     * documents; any non-zero value checks the box.
     */
    private void SetDefaultALertValue(int type,CheckBox images,CheckBox audio,CheckBox video,CheckBox documents)
    {
        String OptionMedia ="";
        if(type==0)
        {
            OptionMedia =userpref.GetWhenUsingmobiledata();
        }
        else if(type==1)
        {
            OptionMedia =userpref.GetWhenConnectedwifi();
        }
        else
        {
            OptionMedia =userpref.GetWhenRoaming();
        }

        String selected[] =OptionMedia.split(",");
        if(Integer.parseInt(selected[0])== 0 )
        {
            images.setChecked(false);
        }
        else
        {
            images.setChecked(true);
        }

        if(Integer.parseInt(selected[1])== 0 )
        {
            audio.setChecked(false);
        }
        else
        {
            audio.setChecked(true);
        }

        if(Integer.parseInt(selected[2])== 0 )
        {
            video.setChecked(false);
        }
        else
        {
            video.setChecked(true);
        }

        if(Integer.parseInt(selected[3])== 0 )
        {
            documents.setChecked(false);
        }
        else
        {
            documents.setChecked(true);
        }
    }

    /**
     * Always builds exactly four flags, so SetDefaultValue and SetDefaultALertValue can parse the
     * result. For example, images and video checked gives "1,0,1,0".
     */
    private void CreateOptionValue(int type,CheckBox images,CheckBox audio,CheckBox video,CheckBox documents)
    {
        String go="";
        if(images.isChecked())
        {
            go="1";
        }
        else
        {
            go="0";
        }

        if(audio.isChecked())
        {
            go=go+",1";
        }
        else
        {
            go=go+",0";
        }

        if(video.isChecked())
        {
            go=go+",1";
        }
        else
        {
            go=go+",0";
        }

        if(documents.isChecked())
        {
            go=go+",1";
        }
        else
        {
            go=go+",0";
        }

        // Saves the string under the same type mapping used when reading.
        if(type==0)
        {
            userpref.SetWhenUsingmobiledata(go);
        }
        else if(type==1)
        {
            userpref.SetWhenConnectedwifi(go);
        }
        else
        {
            userpref.SetWhenRoaming(go);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // For this one item id, the fragment pops itself off the activity's back stack; the event
        // is still passed to the superclass.
        if (menuItem.getItemId() == 16908332) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(menuItem);

    }
}
