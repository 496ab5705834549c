/*
 * Previews the image whose path comes in the "pathName" argument in a zoomable view, scaled to the
 * screen and allowing up to 4x zoom. Tapping Set takes the view as currently zoomed and panned,
 * saves it as a Base64 PNG in AliasNotificationsPreferences with the wallpaper source set to
 * "Gallery", and goes back; Cancel just goes back.
 */
package alias.code.fragment;

import alias.code.preferences.AliasNotificationsPreferences;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import customWidget.TouchImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.calbenor.R;
import util.CommonMethods;

/**
 * Alias Set Wallpaper Fragment Class
 * Displays chosen image to wallpaper in preview mode
 */

public class AliasSetWallpaperFragment extends Fragment implements View.OnClickListener {

    View view;
    TouchImageView imageFragment;
    TextView cancel,set;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view=inflater.inflate(R.layout.set_wallpaper_fragment,container,false);
        imageFragment=(TouchImageView)view.findViewById(R.id.imageFragment);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Wallpaper Preview");
        // The arguments must hold "pathName"; if it is null, the File constructor throws. A
        // missing file leaves the preview empty.
        File f=new File(getArguments().getString("pathName"));
        if(f.exists()) {
            Bitmap myBitmap = CommonMethods.DecodeFileForScreen(f, getResources().getDisplayMetrics());
            imageFragment.setImageBitmap(myBitmap);
            imageFragment.setMaxZoom(4f);
        }
        cancel=(TextView)view.findViewById(R.id.cancel);
        set=(TextView)view.findViewById(R.id.set);
        set.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return view;
    }
    /**
     * Handle toolbar buttons action
     * */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.cancel:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.set:
                ConvertImagePath();
                break;
        }
    }
    void ConvertImagePath(){
        File f=new File(getArguments().getString("pathName"));
        if(f.exists()) {
            // The drawing cache holds what the view shows right now, so any zoom or pan the user
            // applied is what gets saved.
            imageFragment.setDrawingCacheEnabled(true);
            imageFragment.buildDrawingCache(true);
            // The capture is scaled to the view's own width and height.
            Bitmap bmap = Bitmap.createScaledBitmap(imageFragment.getDrawingCache(true),imageFragment.getWidth(),imageFragment.getHeight(),true);

            AliasNotificationsPreferences notificationsPreferences = new AliasNotificationsPreferences(getActivity());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            bmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            notificationsPreferences.SetWallpaper("Gallery");
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded string.
            notificationsPreferences.SetEncodeWallpaper(Base64.encodeToString(byteArray,0));
            getActivity().getSupportFragmentManager().popBackStack();

        }
    }
}
