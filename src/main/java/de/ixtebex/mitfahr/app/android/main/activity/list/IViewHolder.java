/*
 * Contract for row holders: setData fills the holder's views from one list item of its matching
 * type.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

public interface IViewHolder<T extends ListItem> {
	public void setData(T data);
}
