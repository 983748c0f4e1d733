/*
 * Binds a LabelWithIconItem to a row by finding the label and icon views once, then setting text,
 * icon and click handler on each setData call.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.R;

public class LabelWithIconViewHolder implements IViewHolder<LabelWithIconItem> {

	TextView textView;
	ImageView iconView;

	public LabelWithIconViewHolder(View aView) {
		textView = (TextView) aView.findViewById(R.id.label);
		iconView = (ImageView) aView.findViewById(R.id.icon);
	}

	@Override
	public void setData(LabelWithIconItem data) {
		textView.setText((data.toString()));
		iconView.setImageResource(data.getIconResId());
		// The listener goes on the icon, not on the whole row, and passing a null listener removes
		// any listener left from an earlier item.
		iconView.setOnClickListener(data.getOnClickListener());
	}
}
