/*
 * Supplies a custom Google Maps info window built from the around_me_custom_info_window_red
 * layout. The layout is inflated only by the void method that shares the class name, which Java
 * treats as a plain method rather than a constructor, so it must be called first. Until then
 * getInfoWindow returns null, and because getInfoContents also returns null, the map shows its
 * default window.
 */
package alias.code.Adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.calbenor.R;

public class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    TextView TextUsername, Textdistance, TextTime, TextHashTag;
    ImageView profile;
    private View myContentsView;

    void MyInfoWindowAdapter(AppCompatActivity appCompatActivity, Marker marker) {
        myContentsView = appCompatActivity.getLayoutInflater().inflate(R.layout.around_me_custom_info_window_red, null);
    }


    @Override
    public View getInfoWindow(Marker marker) {

        if (myContentsView == null) {
            return null;
        }

        TextUsername = (TextView) myContentsView.findViewById(R.id.TextUsername);
        Textdistance = (TextView) myContentsView.findViewById(R.id.Textdistance);
        TextTime = (TextView) myContentsView.findViewById(R.id.TextTime);
        TextHashTag = (TextView) myContentsView.findViewById(R.id.TextHashTag);


        return myContentsView;
    }

    @Override
    public View getInfoContents(Marker marker) {

        return null;
    }


}
