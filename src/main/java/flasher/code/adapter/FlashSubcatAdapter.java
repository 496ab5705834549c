/*
 * A list adapter that shows one row per subcategory, with the subcategory's text and an icon
 * loaded from the app's assets. getView turns the subcategory text into an asset folder name, and
 * loadBitmapFromAssets opens the matching red PNG. getItem returns null and getItemId returns 0
 * for every position, so the list is only reachable through the sub_cat list passed to the
 * constructor.
 */
package flasher.code.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import flasher.code.Subcats;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.util.ArrayList;

import net.calbenor.R;

import util.Logs;

public class FlashSubcatAdapter extends BaseAdapter
{
    Context c;
    /**
     * This list is kept by reference, so changes the caller makes to it show up here once the list
     * is redrawn.
     */
    ArrayList<Subcats> sub_cat;

    public FlashSubcatAdapter(Context context , ArrayList<Subcats> sub_cat)
    {
        c = context;
        this.sub_cat = sub_cat;
    }

    @Override
    public int getCount() {
        return sub_cat.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Crashlytics is set up through Fabric with the adapter's context each time a row is
        // built.
        Fabric.with(c, new Crashlytics());
        LayoutInflater inflater= (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        View v = inflater.inflate(R.layout.flasher_category_spinner_adapter, parent, false);
        TextView txt_cat = (TextView) v.findViewById(R.id.cat);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        txt_cat.setText(sub_cat.get(position).getSubcat());
        Logs.e("icon" , sub_cat.get(position).getSubcat() + "," + sub_cat.get(position).getSubcat().length());


        // With a hyphen, hyphens become spaces before lowercasing, trimming and turning spaces
        // into underscores, so "Home-Decor" gives "home_decor". Without one, "Home Decor" gives
        // the same "home_decor".
        if(sub_cat.get(position).getSubcat().contains("-")) {
            String folder = sub_cat.get(position).getSubcat().replace("-", " ").toLowerCase().trim().replace(" ", "_");
            Bitmap bm = loadBitmapFromAssets(c, folder);
            image.setImageBitmap(bm);


        }else {
            String folder = sub_cat.get(position).getSubcat().toLowerCase().trim().replace(" ", "_");
            Bitmap bm = loadBitmapFromAssets(c, folder);
            image.setImageBitmap(bm);
        }
        return v;
    }



    /**
     * Opens "icons/<folder>_red.png", for example icons/home_decor_red.png, and decodes it. Any
     * exception, such as a missing asset, is logged and gives null, and the ImageView then gets a
     * null bitmap.
     */
    public Bitmap loadBitmapFromAssets(Context ctx,String folder)
    {
        InputStream stream = null;
        try
        {
            stream = ctx.getAssets().open("icons/"+folder+"_red.png");
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            return bitmap;
        }
        catch(Exception e)
        {
            Logs.e("e","e",e);
            return null;
        }
        finally
        {
            // The stream is closed on both the success and the failure path, and any error from
            // close is ignored.
            if(stream!=null)
                try{ stream.close(); } catch(Exception ex){}
        }
    }
}
