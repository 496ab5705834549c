package normalmode.code.custom_gallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;

import net.calbenor.R;

import normalmode.code.custom_gallery.adapters.CustomImageSelectAdapter;
import normalmode.code.custom_gallery.model.Image;

/**
 * Images tab of the gallery: taps pick and unpick pictures, and Send returns "DATA" = "image"
 * to the chat window, which reads the picks from selectedImages.
 */
public class image_frag extends Fragment {
    public static ArrayList<Image> selectedImages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_grid, container, false);
        Bind((GridView) view.findViewById(R.id.gallery_grid), (Button) view.findViewById(R.id.gallery_send), Paths(getActivity(), MediaUri()));
        return view;
    }

    protected Uri MediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    protected void Bind(GridView grid, Button send, ArrayList<String> paths) {
        selectedImages.clear();
        final ArrayList<Image> images = new ArrayList<>();
        for (String path : paths) {
            images.add(new Image(path, false));
        }
        final CustomImageSelectAdapter adapter = new CustomImageSelectAdapter(getActivity(), images);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image image = images.get(position);
                image.isSelected = !image.isSelected;
                if (image.isSelected) {
                    selectedImages.add(image);
                } else {
                    selectedImages.remove(image);
                }
                adapter.notifyDataSetChanged();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedImages.isEmpty()) {
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("DATA", "image"));
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * File paths of the device's pictures or videos, newest first.
     */
    static ArrayList<String> Paths(Context context, Uri uri) {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        try {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }
}
