/*
 * Holds a header text and the ItemType given at construction. DashboardItemAdapter picks the
 * layout from that type, so passing anything other than label changes how the row is drawn.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

/**
 * Section header row; it shows its label.
 */
public class LabelItem implements ListItem {
	private final String label;
	private final ItemType type;
	private boolean checked;

	public LabelItem(String label, ItemType type) {
		this.label = label;
		this.type = type;
	}

	@Override
	public ItemType getType() {
		return type;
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
		return label;
	}
}
