/*
 * Settings screen for chat and call options, read from and written to NotificationsPreferences.
 * Three switches store the enter-key, map and reduce-data flags as soon as they are toggled. Font
 * size is picked in a small dialog, and ChangeFontSize updates both the label and the stored
 * value. Wallpaper is picked from a bottom sheet that either stores a fixed value or opens the
 * gallery. The gallery result is turned into a file path and passed to SetWallpaperFragment. The
 * media-download row and the clear-history row replace the FrameLayout container with another
 * screen on the back stack.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import net.calbenor.R;

import preferences.NotificationsPreferences;

public class ChatandCallsSettings extends Fragment implements View.OnClickListener {

    View view;
    TextView wallpaper, fontsize, textChatClear, media_download;
    SwitchCompat keysend, mapswitch, dataswitch;
    RelativeLayout fontlayout;
    NotificationsPreferences userpref;
    /**
     * Request code for the gallery pick. onActivityResult matches it to tell this result apart
     * from others.
     */
    final int RESULT_LOAD_IMAGE = 987;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chat_calls_settings, container, false);
        setHasOptionsMenu(true);
        // Must exist before the switches are set up, since their initial checked state is read
        // from it.
        userpref = new NotificationsPreferences(getActivity());

        // The cast and getSupportActionBar assume an AppCompatActivity host whose action bar is
        // present.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle("Chats & Calls");

        fontlayout = (RelativeLayout) view.findViewById(R.id.font_layout);
        media_download = (TextView) view.findViewById(R.id.media_download);
        fontsize = (TextView) view.findViewById(R.id.text2);
        keysend = (SwitchCompat) view.findViewById(R.id.enterswitch);
        mapswitch = (SwitchCompat) view.findViewById(R.id.mapswitch);
        dataswitch = (SwitchCompat) view.findViewById(R.id.dataswitch);

        // The stored state is applied before the listener is attached, so setting up the screen
        // does not write the value back.
        keysend.setChecked(userpref.GetEnterKeyState());
        keysend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userpref.SetEnterKeyState(isChecked);
            }

        });
        mapswitch.setChecked(userpref.GetGoogleMapState());
        mapswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userpref.SetGoogleMapState(isChecked);

            }
        });
        dataswitch.setChecked(userpref.GetReduceDataUsage());
        dataswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userpref.SetReduceDataUsage(isChecked);

            }
        });
        // Shows the stored size in the label and rewrites the same value. If the stored value is
        // not Small, Medium or Large, the label keeps its layout text.
        ChangeFontSize(userpref.GetFontSize());
        media_download.setOnClickListener(this);
        wallpaper = (TextView) view.findViewById(R.id.wallpaper);
        wallpaper.setOnClickListener(this);
        fontlayout.setOnClickListener(this);
        textChatClear = (TextView) view.findViewById(R.id.textChatClear);
        textChatClear.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pops this screen for the up/home item, then still passes the item on to super.
                getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.media_download:
                MediaDownload d = new MediaDownload();
                // addToBackStack(null) lets back navigation return to this settings screen from
                // the replaced container.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout, d).addToBackStack(null).commit();
                break;
            case R.id.font_layout:
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.font_size_dialog);

                TextView small = (TextView) dialog.findViewById(R.id.small);
                TextView medium = (TextView) dialog.findViewById(R.id.medium);
                TextView Large = (TextView) dialog.findViewById(R.id.Large);
                TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

                // Each size option calls ChangeFontSize with its literal and closes the dialog.
                // Cancel only closes it.
                small.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeFontSize("Small");
                        dialog.dismiss();

                    }
                });
                medium.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeFontSize("Medium");
                        dialog.dismiss();

                    }
                });
                Large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeFontSize("Large");
                        dialog.dismiss();

                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;
            case R.id.wallpaper:
                // Grid-style bottom sheet filled from menu_bottom_sheet. Default and no-wallpaper
                // store a fixed string right away, while gallery defers to onActivityResult.
                BottomSheet.Builder b = new BottomSheet.Builder(getActivity(), R.style.BottomSheet_Dialog)
                        .title("Wallpaper")
                        .grid()
                        .sheet(R.menu.menu_bottom_sheet)
                        .listener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.defalt:
                                        userpref.SetWallpaper("Default");
                                        break;
                                    case R.id.gallery:
                                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        // Started from the fragment rather than the activity, so
                                        // the result comes back to this fragment's
                                        // onActivityResult with the same request code.
                                        startActivityForResult(intent, RESULT_LOAD_IMAGE);
                                        break;
                                    case R.id.no_wallpaper:
                                        userpref.SetWallpaper("No Wallpaper");
                                        break;

                                }
                                return false;
                            }
                        });
                b.show();
                break;
            case R.id.textChatClear:
                ClearHistoryFragment c = new ClearHistoryFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout, c).addToBackStack(null).commit();
                break;
        }

    }

    /**
     * Matching ignores case but always stores the capitalised form. For example, "medium" sets the
     * label to "Font Size: Medium" and stores "Medium". Unrecognised input changes nothing.
     */
    private void ChangeFontSize(String size) {
        if (size.equalsIgnoreCase("Small")) {
            fontsize.setText("Font Size: Small");
            userpref.SetFontSize("Small");
        } else if (size.equalsIgnoreCase("Medium")) {
            fontsize.setText("Font Size: Medium");
            userpref.SetFontSize("Medium");
        } else if (size.equalsIgnoreCase("Large")) {
            fontsize.setText("Font Size: Large");
            userpref.SetFontSize("Large");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful gallery pick that carries data is handled. Cancelled picks and other
        // request codes fall through silently.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // The MediaStore DATA column holds the picked image's file path, which is the value
            // SetWallpaperFragment receives.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // query can return null, in which case nothing is opened.
            if (cursor != null) {

                try {
                    // moveToFirst is false for an empty cursor, so no wallpaper screen opens when
                    // the query finds no row.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        Bundle bundle = new Bundle();
                        bundle.putString("pathName", picturePath);
                        SetWallpaperFragment s = new SetWallpaperFragment();
                        s.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout, s).addToBackStack(null).commit();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        }

    }
}
