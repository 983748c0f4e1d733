/*
 * A row without content of type space; DashboardItemAdapter draws it as a spacer and never enables
 * it. The checked flag only stores what is set.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

/**
 * Spacer row.
 */
public class SpaceItem implements ListItem {
	private boolean checked;

	@Override
	public ItemType getType() {
		return ItemType.space;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
