/*
 * Supplies the navigation drawer's rows from the nav_drawer_items array resource. createListItems
 * reads each entry as a nested text array: the first element is the label, and an optional second
 * element is a drawable resource name. getItemViewType splits the items by whether that name is
 * present. getView then inflates either a plain layout or an icon layout, and stores the looked-up
 * views in a ViewHolder tag, so recycled rows skip findViewById. update writes the label and, for
 * icon rows, turns the drawable name into a resource id at bind time.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerListAdapter extends ArrayAdapter<NavigationDrawerListAdapter.NavigationItem> {
    private Context context;
    private LayoutInflater mInflater;


    public NavigationDrawerListAdapter(Context context) {
        // createListItems is static because it runs before super returns, when the instance fields
        // cannot be used yet. init fills them afterwards. The layout id 0 is never inflated,
        // because getView is overridden.
        super(context, 0, createListItems(context));
        init(context);
    }

    private static List<NavigationItem> createListItems(Context context) {
        List<NavigationItem> result = new ArrayList<>();
        TypedArray items = context.getResources().obtainTypedArray(R.array.nav_drawer_items);
        for (int i = 0; i < items.length(); i++) {
            NavigationItem navigationItem = new NavigationItem();
            // Each entry of the outer array refers to another array, and getTextArray returns its
            // strings. Element 0 must exist, because it becomes the label.
            CharSequence[] textArray = items.getTextArray(i);
            navigationItem.label = textArray[0].toString();
            if (textArray.length > 1) {
                navigationItem.drawableResName = textArray[1].toString();
            }
            result.add(navigationItem);
        }
        // recycle hands the TypedArray back to the resources system, so it must come after the
        // last read.
        items.recycle();
        return result;
    }

    private void init(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // The type chooses the layout. The ListView only passes a convertView that was built for
        // the same type, so the cast tag always matches that layout.
        int type = getItemViewType(position);
        NavigationItem navigationItem = getItem(position);
        if (convertView == null) {
            if (type == 0) {
                convertView = mInflater.inflate(R.layout.list_navigation_item_simple, parent, false);
                vh = new ViewHolder((TextView) convertView.findViewById(R.id.label), null);
            } else if (type == 1) {
                convertView = mInflater.inflate(R.layout.list_navigation_item, parent, false);
                vh = new ViewHolder((TextView) convertView.findViewById(R.id.label), (ImageView) convertView.findViewById(R.id.imageView));
            }
            if (convertView != null) {
                convertView.setTag(vh);
            }
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        update(vh, navigationItem);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        NavigationItem navigationItem = getItem(position);
        // Type 0 (no drawable name) gets the text-only layout, and type 1 gets the icon layout.
        // Every value returned here must be below getViewTypeCount.
        return navigationItem.drawableResName == null ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns, because the
        // ListView keeps one recycle pool per type.
        return 2;
    }

    private void update(ViewHolder viewHolder, NavigationItem item) {
        viewHolder.textView.setText(item.label);
        // Simple rows have a null imageView, so both checks are needed before the icon is set.
        if (item.drawableResName != null && viewHolder.imageView != null) {
            viewHolder.imageView.setImageResource(ActivityUtil.getDrawableResourceIdByName(context, item.drawableResName));
        }
    }

    /**
     * Caches a row's views in the row's tag. imageView is null for type-0 rows.
     */
    static class ViewHolder {
        TextView textView;
        ImageView imageView;

        private ViewHolder(final TextView textView, ImageView imageView) {
            this.textView = textView;
            this.imageView = imageView;
        }
    }

    static class NavigationItem {
        public String label;
        public String drawableResName;

    }


}
