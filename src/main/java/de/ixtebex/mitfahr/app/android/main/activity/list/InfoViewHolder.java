/*
 * Shows an InfoItem's text in the view with id info, which is looked up once at construction and
 * reused on every bind.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.view.View;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.R;

public class InfoViewHolder implements IViewHolder<InfoItem> {

	TextView textView;

	public InfoViewHolder(View aView) {
		textView = (TextView)aView.findViewById(R.id.info);
	}

	@Override
	public void setData(InfoItem data) {
		// The text shown is whatever the item's toString returns.
		textView.setText((data.toString()));
	}
}
