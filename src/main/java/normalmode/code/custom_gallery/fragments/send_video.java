package normalmode.code.custom_gallery.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.calbenor.R;

/**
 * Shows the video picked in the gallery (argument "video_path"); Send returns its path as
 * "video_path" to the chat window.
 */
public class send_video extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_send_video, container, false);
        final String path = getArguments().getString("video_path");
        ((ImageView) view.findViewById(R.id.video_thumbnail)).setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        view.findViewById(R.id.video_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("DATA", "video").putExtra("video_path", path));
                getActivity().finish();
            }
        });
        return view;
    }
}
