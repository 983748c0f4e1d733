/*
 * List item that holds a display name, an icon resource id and a click listener, plus a checked
 * flag. Its toString returns the name, which is what label holders put on screen.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.view.View;

public class LabelWithIconItem implements ListItem {

	private int iconResId;

	private View.OnClickListener onClickListener;

	String name;
	/**
	 * Starts false and changes only through setChecked.
	 */
	private boolean checked;

	public LabelWithIconItem(String aName, int aIconResId, View.OnClickListener aOnClickListener) {
		name = aName;
		iconResId = aIconResId;
		onClickListener = aOnClickListener;
	}

	@Override
	public ItemType getType() {
		return ItemType.label_with_icon;
	}

	@Override
	public String toString() {
		// Returns the name unchanged, so a null name gives null text in the holder.
		return name;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean aChecked) {
		checked = aChecked;
	}

	public int getIconResId() {
		return iconResId;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}
}
