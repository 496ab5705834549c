/*
 * Builds the chat and call settings screen. Three switches and a font-size choice write straight
 * to AliasNotificationsPreferences, while the media, clear-chat and wallpaper entries lead
 * elsewhere. Each switch is first set from its stored value and then given a listener, so every
 * later toggle is saved at once with no separate save step. Sub-screens replace the contents of
 * R.id.FrameLayout and are pushed on the back stack, which the home button pops. A gallery
 * wallpaper is picked through an image-picker activity; the result returns in onActivityResult,
 * which passes the chosen file path to AliasSetWallpaperFragment.
 */
package alias.code.fragment;

import alias.code.preferences.AliasNotificationsPreferences;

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

public class AliasChatandCallsSettings extends Fragment implements View.OnClickListener{
    View view;
    TextView wallpaper;
    TextView fontsize,media_download;
    RelativeLayout fontlayout;
    SwitchCompat keysend,mapswitch,dataswitch;
    AliasNotificationsPreferences userpref;
    TextView textChatClear;

    /**
     * Request code that ties the gallery picker launched from the wallpaper sheet to its result in
     * onActivityResult. Results with any other code are ignored there.
     */
    final int RESULT_LOAD_IMAGE = 987;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.alias_chat_calls_settings,container,false);
        setHasOptionsMenu(true);
        userpref = new AliasNotificationsPreferences(getActivity());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Chats & Calls");
        fontlayout=(RelativeLayout)view.findViewById(R.id.font_layout);
        media_download=(TextView)view.findViewById(R.id.media_download);
        fontsize=(TextView)view.findViewById(R.id.text2);
        keysend = (SwitchCompat)view.findViewById(R.id.enterswitch);
        mapswitch = (SwitchCompat)view.findViewById(R.id.mapswitch);
        dataswitch = (SwitchCompat)view.findViewById(R.id.dataswitch);

        // setChecked runs before the listener is attached, so loading the stored state does not
        // write it back.
        keysend.setChecked(userpref.GetEnterKeyState());
        keysend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean state) {
                userpref.SetEnterKeyState(state);
            }
        });

        mapswitch.setChecked(userpref.GetGoogleMapState());
        mapswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean state) {
                userpref.SetGoogleMapState(state);
            }
        });

        dataswitch.setChecked(userpref.GetReduceDataUsage());
        dataswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean state) {
                userpref.SetReduceDataUsage(state);
            }
        });

        // Applies the stored font size to the label. A stored value other than Small, Medium or
        // Large leaves the layout's own label text.
        ChangeFontSize(userpref.GetFontSize());
        media_download.setOnClickListener(this);
        wallpaper = (TextView)view.findViewById(R.id.wallpaper);
        wallpaper.setOnClickListener(this);
        fontlayout.setOnClickListener(this);
        textChatClear = (TextView) view.findViewById(R.id.textChatClear);
        textChatClear.setOnClickListener(this);

        return  view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.font_layout:
                // A new dialog is built on every tap. Each size option saves at once and dismisses
                // the dialog, while cancel only dismisses.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.font_size_dialog);

                TextView  smallText = (TextView) dialog.findViewById(R.id.small);
                TextView  mediumText = (TextView) dialog.findViewById(R.id.medium);
                TextView  largeText = (TextView) dialog.findViewById(R.id.Large);
                TextView cancelText = (TextView) dialog.findViewById(R.id.cancel);

                smallText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeFontSize("Small");
                        dialog.dismiss();
                    }
                });

                mediumText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeFontSize("Medium");
                        dialog.dismiss();
                    }
                });


                largeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeFontSize("Large");
                        dialog.dismiss();
                    }
                });

                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.media_download:

                AliasMediaDownload anyName = new AliasMediaDownload();
                // Using replace with addToBackStack lets home or back return to this screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout,anyName)
                        .addToBackStack(null).commit();
                break;

            case R.id.textChatClear:
                AliasClearHistoryFragment clearAll = new AliasClearHistoryFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout,clearAll)
                        .addToBackStack(null).commit();
                break;

            case R.id.wallpaper:

                // Default and No Wallpaper are stored as those literal strings. The gallery option
                // saves nothing here and leaves it to the picker result.
                new BottomSheet.Builder(getActivity(),R.style.BottomSheet_Dialog).title("Wallpaper").grid().sheet(R.menu.menu_bottom_sheet).listener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.defalt:
                                userpref.SetWallpaper("Default");
                                break;
                            case R.id.gallery:
                                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(i, RESULT_LOAD_IMAGE);
                                break;
                            case R.id.no_wallpaper:
                                userpref.SetWallpaper("No Wallpaper");
                                break;
                        }
                        // Returning false reports the item as not consumed, as the
                        // OnMenuItemClickListener contract defines.
                        return false;
                    }
                }).show();
                break;
        }
    }


    /**
     * Matches the three names without regard to case, then updates the label and stores the
     * capitalised form; for example, "small" is stored as "Small". Any other value changes
     * nothing.
     */
    private void ChangeFontSize(String flag){

        if(flag.equalsIgnoreCase("Small")){
            fontsize.setText("Font Size: Small");
            userpref.SetFontSize("Small");
        }
        else if(flag.equalsIgnoreCase("Medium")){
            fontsize.setText("Font Size: Medium");
            userpref.SetFontSize("Medium");
        }
        else if(flag.equalsIgnoreCase("Large")){
            fontsize.setText("Font Size: Large");
            userpref.SetFontSize("Large");
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick that carries data is handled. A cancelled picker arrives here
        // with RESULT_CANCELED and is dropped.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {

            Uri selectedImage = data.getData();

            // Asks the media provider for the DATA column, which holds the file path of the picked
            // image.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);

            Bundle bundle=new Bundle();
            try {
                // If the query returns null or no rows, the bundle stays empty and the wallpaper
                // screen still opens, with no pathName argument.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String pathName = cursor.getString(columnIndex);
                    bundle.putString("pathName",pathName);
                }
            } finally {
                // The close sits in finally, so the cursor is closed even if reading the column
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            AliasSetWallpaperFragment anyName=new AliasSetWallpaperFragment();
            anyName.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout,anyName)
                    .addToBackStack(null).commit();
        }
    }
}
