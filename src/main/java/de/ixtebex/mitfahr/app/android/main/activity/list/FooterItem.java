/*
 * List item that passes its button label resource and click listener up to ActionItem, and reports
 * itself as the list footer type.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.view.View;

public class FooterItem extends ActionItem {

	private int buttonLabelResId;

	private View.OnClickListener onClickListener;

	public FooterItem(int buttonLabelResId, View.OnClickListener onClickListener) {
		super(buttonLabelResId, onClickListener);
	}

	@Override
	public ItemType getType() {
		return ItemType.listFooter;
	}
}
