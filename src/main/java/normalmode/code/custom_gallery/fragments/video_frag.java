package normalmode.code.custom_gallery.fragments;

import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;

import normalmode.code.custom_gallery.adapters.CustomVideoSelectAdapter;
import normalmode.code.custom_gallery.model.Video;

/**
 * Videos tab of the gallery: tapping a video opens send_video for it.
 */
public class video_frag extends image_frag {

    @Override
    protected Uri MediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected void Bind(GridView grid, Button send, ArrayList<String> paths) {
        send.setVisibility(View.GONE);
        ArrayList<Video> videos = new ArrayList<>();
        for (String path : paths) {
            videos.add(new Video(path));
        }
        grid.setAdapter(new CustomVideoSelectAdapter(getActivity(), videos));
    }
}
