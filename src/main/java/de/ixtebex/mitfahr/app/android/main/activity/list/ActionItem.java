package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.view.View;

/**
 * Row with a button; the button's listener does the action.
 */
public class ActionItem implements ListItem {
	private final int buttonLabelResId;
	private final View.OnClickListener onClickListener;
	private boolean checked;

	public ActionItem(int buttonLabelResId, View.OnClickListener onClickListener) {
		this.buttonLabelResId = buttonLabelResId;
		this.onClickListener = onClickListener;
	}

	public int getButtonLabelResId() {
		return buttonLabelResId;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	@Override
	public ItemType getType() {
		return ItemType.action;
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
