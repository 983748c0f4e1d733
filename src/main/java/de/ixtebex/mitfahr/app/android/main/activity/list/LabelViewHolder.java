/*
 * Shows a LabelItem's text in the view with id label, which is found once at construction and
 * reused on every setData call.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.view.View;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.R;

public class LabelViewHolder implements IViewHolder<LabelItem> {

	TextView textView;

	public LabelViewHolder(View aView) {
		textView = (TextView)aView.findViewById(R.id.label);
	}

	@Override
	public void setData(LabelItem data) {
		// The displayed text is the item's toString result.
		textView.setText((data.toString()));
	}
}
