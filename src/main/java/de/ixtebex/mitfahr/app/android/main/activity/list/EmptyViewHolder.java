/*
 * Binds SpaceItem rows: the constructor ignores its view and setData changes nothing.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.view.View;

public class EmptyViewHolder implements IViewHolder<SpaceItem> {

	public EmptyViewHolder(View aView) {
	}

	@Override
	public void setData(SpaceItem data) {
	}
}
