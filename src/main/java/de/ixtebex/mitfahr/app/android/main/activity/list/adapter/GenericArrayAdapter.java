/*
 * Renders each item of an ArrayAdapter as one line of text through the subclass's drawText, and
 * uses the same view for both the list and its dropdown.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Suggestion list of an auto-complete field. Subclasses decide what text each item shows; the
 * filter matches the items' toString.
 */
public abstract class GenericArrayAdapter<T> extends ArrayAdapter<T> {

    private LayoutInflater inflater;

    public GenericArrayAdapter(Context context, List<T> objects) {
        // Resource id 0 is passed because getView below inflates its own layout and never uses one
        // from the superclass.
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
    }

    public abstract void drawText(TextView textView, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of the platform one-line dropdown layout is a TextView, which the cast
            // below needs. Passing the parent with attachToRoot false applies the parent's layout
            // params without adding the view to it.
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        drawText((TextView) convertView, getItem(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Delegating means the dropdown rows look exactly like the list rows.
        return getView(position, convertView, parent);
    }
}
