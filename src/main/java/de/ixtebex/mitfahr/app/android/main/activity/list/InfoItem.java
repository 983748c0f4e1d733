/*
 * Wraps a fixed text as a row of type info whose toString supplies the shown text; the checked
 * flag starts false and only stores what is set.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

/**
 * Row with an informational text.
 */
public class InfoItem implements ListItem {
	private final String text;
	private boolean checked;

	public InfoItem(String text) {
		this.text = text;
	}

	@Override
	public ItemType getType() {
		return ItemType.info;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String toString() {
		return text;
	}
}
