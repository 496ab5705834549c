package flasher.code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.calbenor.R;

/**
 * Spinner rows for the flash categories read from FlasherCategoryDB. The icon of a category is the
 * drawable of the given array whose name is the category's name in lower case without spaces or
 * hyphens ("Gas Station" shows R.drawable.gasstation), so the row stays right whatever the order
 * or length of the category list; a category with no such drawable (Cryptocurrency) has no icon.
 */
public class FlasherCategoryAdapter extends BaseAdapter {
    Context c;
    ArrayList<String> categories;
    int[] drawables;

    public FlasherCategoryAdapter(Context context, ArrayList<String> categories, int[] drawables) {
        c = context;
        this.categories = categories;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(c).inflate(R.layout.flasher_category_spinner_adapter, parent, false);
        TextView txt_cat = (TextView) v.findViewById(R.id.cat);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        txt_cat.setText(categories.get(position));
        int icon = FindIcon(categories.get(position));
        if (icon != 0)
            image.setImageResource(icon);
        else
            image.setImageDrawable(null);
        return v;
    }

    private int FindIcon(String category) {
        String name = category.toLowerCase().replace(" ", "").replace("-", "");
        for (int drawable : drawables) {
            if (c.getResources().getResourceEntryName(drawable).equals(name))
                return drawable;
        }
        return 0;
    }
}
