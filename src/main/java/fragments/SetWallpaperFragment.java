/*
 * Previews an image file as a wallpaper and saves it when the user confirms. The path comes from
 * the pathName argument, which both onCreateView and ConvertImagePath read. The file is decoded to
 * fit the screen and shown in a zoomable view. Set stores the picture as Base64 PNG text in
 * NotificationsPreferences, while cancel and the home button simply go back.
 */
package fragments;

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

import preferences.NotificationsPreferences;
import util.CommonMethods;

public class SetWallpaperFragment extends Fragment implements View.OnClickListener {
    View view;
    TouchImageView imageFragment;
    TextView cancel, set;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.set_wallpaper_fragment, container, false);
        imageFragment = (TouchImageView) view.findViewById(R.id.imageFragment);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Wallpaper Preview");
        Bundle b = getArguments();
        File imgFile = new File(b.getString("pathName"));
        if (imgFile.exists()) {
            Bitmap myBitmap = CommonMethods.DecodeFileForScreen(imgFile, getResources().getDisplayMetrics());
            imageFragment.setImageBitmap(myBitmap);
            // Allows zoom of up to four times; the saved picture reflects whatever zoom the user
            // has set.
            imageFragment.setMaxZoom(4f);
        }
        cancel = (TextView) view.findViewById(R.id.cancel);
        set = (TextView) view.findViewById(R.id.set);
        set.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.set:
                ConvertImagePath();
                break;
        }
    }

    /**
     * Saves what the view currently shows rather than the whole file: the drawing cache holds the
     * visible, zoomed and panned image, scaled to the view's width and height. If the file no
     * longer exists, nothing is saved and the screen stays open.
     */
    void ConvertImagePath() {
        Bundle b = getArguments();
        File imgFile = new File(b.getString("pathName"));
        if (imgFile.exists()) {
            imageFragment.setDrawingCacheEnabled(true);
            imageFragment.buildDrawingCache(true);
            Bitmap b1 = Bitmap.createScaledBitmap(imageFragment.getDrawingCache(true), imageFragment.getWidth(), imageFragment.getHeight(), true);
            NotificationsPreferences notificationsPreferences = new NotificationsPreferences(getActivity());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b1.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b3 = baos.toByteArray();
            String imageEncoded = Base64.encodeToString(b3, Base64.DEFAULT);
            // The source value Gallery is stored together with the encoded image that follows.
            notificationsPreferences.SetWallpaper("Gallery");
            notificationsPreferences.SetEncodeWallpaper(imageEncoded);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
