/*
 * Shows and edits the auto-download settings for three connection types: 0 is mobile data, 1 is
 * Wi-Fi and any other value is roaming. Each setting is stored in AliasNotificationsPreferences as
 * a comma-separated string of four flags in the order images, audio, video, documents.
 * SetDefaultValue turns a stored string into the summary text under its row. Tapping a row opens a
 * dialog whose checkboxes SetDefaultALertValue fills from the same string. OK writes the boxes
 * back through CreateOptionValue and refreshes that row's summary, while Cancel discards the
 * changes.
 */
package alias.code.fragment;

import alias.code.preferences.AliasNotificationsPreferences;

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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.calbenor.R;

public class AliasMediaDownload extends Fragment {
    View view;
    LinearLayout mobile, wifi, roaming;
    TextView mobiletxt, wifitxt, roamingtxt;
    AliasNotificationsPreferences userpref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.media_download, container, false);
        setHasOptionsMenu(true);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Auto download - Media");
        userpref = new AliasNotificationsPreferences(getActivity());

        mobile = (LinearLayout) view.findViewById(R.id.mobile);
        wifi = (LinearLayout) view.findViewById(R.id.wifi);
        roaming = (LinearLayout) view.findViewById(R.id.roaming);
        mobiletxt = (TextView) view.findViewById(R.id.mobiletxt);
        wifitxt = (TextView) view.findViewById(R.id.wifitxt);
        roamingtxt = (TextView) view.findViewById(R.id.roamingtxt);

        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAlertDialog(0);
            }
        });

        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAlertDialog(1);
            }
        });

        roaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAlertDialog(2);
            }
        });

        // All three summaries are filled when the view is created, so each row shows its stored
        // setting before any dialog is opened.
        SetDefaultValue(0);
        SetDefaultValue(1);
        SetDefaultValue(2);

        return view;
    }

    private void CreateAlertDialog(final int type) {
        final Dialog dialog = new Dialog(getActivity());
        // The window feature must be requested before setContentView; this removes the dialog's
        // title bar.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alias_media_download_dialog);

        TextView heading = (TextView) dialog.findViewById(R.id.heading);
        if (type == 0) {
            heading.setText("When using mobile data");
        } else if (type == 1) {
            heading.setText("When connected to Wi-Fi");
        } else {
            heading.setText("When roaming");
        }

        final CheckBox imgs = (CheckBox) dialog.findViewById(R.id.images);
        final CheckBox audio = (CheckBox) dialog.findViewById(R.id.audio);
        final CheckBox video = (CheckBox) dialog.findViewById(R.id.video);
        final CheckBox doc = (CheckBox) dialog.findViewById(R.id.documents);

        SetDefaultALertValue(type, imgs, audio, video, doc);

        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters here: the setting is saved first, so SetDefaultValue then
                // reads the new string back from preferences and the row label matches the saved
                // value.
                CreateOptionValue(type, imgs, audio, video, doc);
                dialog.dismiss();
                SetDefaultValue(type);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Each stored string must split into at least four parts that all parse as integers, otherwise
     * indexing or Integer.parseInt throws. Any nonzero flag counts as selected.
     */
    private void SetDefaultValue(int type) {
        String[] options;
        if (type == 0) {
            options = userpref.GetWhenUsingmobiledata().split(",");
        } else if (type == 1) {
            options = userpref.GetWhenConnectedwifi().split(",");
        } else {
            options = userpref.GetWhenRoaming().split(",");
        }

        // The label is built by appending the names of selected types in a fixed order. For
        // example, "1,0,1,0" gives "Images,Video" and "0,0,0,1" gives "Documents".
        String optiontxt = "";
        if (Integer.parseInt(options[0]) == 0) {

        } else {
            optiontxt = "Images";
        }

        if (Integer.parseInt(options[1]) == 0) {

        } else {
            if (!TextUtils.isEmpty(optiontxt)) {
                optiontxt += ",Audio";
            } else {
                optiontxt = "Audio";
            }
        }

        if (Integer.parseInt(options[2]) == 0) {

        } else {
            if (!TextUtils.isEmpty(optiontxt)) {
                optiontxt += ",Video";
            } else {
                optiontxt = "Video";
            }
        }

        // The documents flag also picks the special labels. "0,0,0,0" becomes "No Media".
        // "1,1,1,1" becomes "All Media", because the first three flags are compared with exactly 1
        // here. Otherwise ",Documents" is appended.
        if (Integer.parseInt(options[3]) == 0) {
            if (Integer.parseInt(options[0]) == 0 && Integer.parseInt(options[1]) == 0 && Integer.parseInt(options[2]) == 0) {
                optiontxt = "No Media";
            }
        } else {
            if (!TextUtils.isEmpty(optiontxt)) {
                if (Integer.parseInt(options[0]) == 1 && Integer.parseInt(options[1]) == 1 && Integer.parseInt(options[2]) == 1)
                    optiontxt = "All Media";
                else
                    optiontxt += ",Documents";
            } else {
                optiontxt = "Documents";
            }
        }

        // The finished label goes only to the TextView for this type; the other two rows keep
        // their current text.
        if (type == 0) {
            mobiletxt.setText(optiontxt);
        } else if (type == 1) {
            wifitxt.setText(optiontxt);
        } else {
            roamingtxt.setText(optiontxt);
        }
    }

    /**
     * Sets each checkbox from the flag at the same index: 0 leaves it unchecked and any other
     * integer checks it.
     */
    private void SetDefaultALertValue(int type, CheckBox imgs, CheckBox audio, CheckBox video, CheckBox doc) {
        String[] options;
        if (type == 0) {
            options = userpref.GetWhenUsingmobiledata().split(",");
        } else if (type == 1) {
            options = userpref.GetWhenConnectedwifi().split(",");
        } else {
            options = userpref.GetWhenRoaming().split(",");
        }

        if (Integer.parseInt(options[0]) == 0) {
            imgs.setChecked(false);
        } else {
            imgs.setChecked(true);
        }

        if (Integer.parseInt(options[1]) == 0) {
            audio.setChecked(false);
        } else {
            audio.setChecked(true);
        }

        if (Integer.parseInt(options[2]) == 0) {
            video.setChecked(false);
        } else {
            video.setChecked(true);
        }

        if (Integer.parseInt(options[3]) == 0) {
            doc.setChecked(false);
        } else {
            doc.setChecked(true);
        }
    }

    /**
     * Builds a new four-flag string in the same index order that the readers use, so images, video
     * and documents checked gives "1,0,1,1".
     */
    private void CreateOptionValue(int type, CheckBox imgs, CheckBox audio, CheckBox video, CheckBox doc) {
        String option = null;
        if (imgs.isChecked()) {
            option = "1";
        } else {
            option = "0";
        }

        if (audio.isChecked()) {
            option += ",1";
        } else {
            option += ",0";
        }

        if (video.isChecked()) {
            option += ",1";
        } else {
            option += ",0";
        }

        if (doc.isChecked()) {
            option += ",1";
        } else {
            option += ",0";
        }

        // The string overwrites only the preference for the type that opened the dialog.
        if (type == 0) {
            userpref.SetWhenUsingmobiledata(option);
        } else if (type == 1) {
            userpref.SetWhenConnectedwifi(option);
        } else {
            userpref.SetWhenRoaming(option);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up/home button pops this fragment off the back stack, and the item is still passed
        // on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        return super.onOptionsItemSelected(item);
    }
}
