/*
 * Binds a flat list of ListItem rows to an Android list view by mapping each item's ItemType to
 * one of eight integer view-type codes. getView inflates the layout for that code and stores a
 * view holder in the view's tag, so a recycled row only rebinds its data. Action rows skip the
 * holder and bind their button directly. addItem appends and notifies the list at once, while
 * clear empties it silently, so callers pair clear with later adds. isEnabled reuses the same
 * codes so that only trip and regular-offer rows react to clicks.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem.ItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the dashboard and the lists of open offers and requests. Each view type has its own
 * layout and view holder.
 */
public class DashboardItemAdapter extends BaseAdapter {

	/**
	 * The codes run from 0 to 7 with no gap, matching the 8 from getViewTypeCount. Android needs
	 * every value that getItemViewType returns to be below that count, so adding a code means
	 * raising the count too.
	 */
	private static final int TYPE_ACTION = 0;
	private static final int TYPE_SPACE = 1;
	private static final int TYPE_INFO = 2;
	private static final int TYPE_LABEL = 3;
	private static final int TYPE_TRIP = 4;
	private static final int TYPE_TRIP_OFFER = 5;
	private static final int TYPE_TRIP_REQUEST = 6;
	private static final int TYPE_REGULAR_OFFER = 7;

	/**
	 * Rows keep insertion order, so a position in getView is an index into this list.
	 */
	private List<ListItem> listItems = new ArrayList<ListItem>();
	private LayoutInflater inflater;
	private Context context;

	public DashboardItemAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = getItem(position);
		int type = getItemViewType(position);
		// Action rows reuse convertView without a tag. This works because the list view only hands
		// back a view of the same type for recycling.
		if (type == TYPE_ACTION) {
			// The action row is bound here: a button with the item's label and listener.
			if (convertView == null) {
				// With a null parent, the layout attributes on the XML root are not applied to the
				// inflated view.
				convertView = inflater.inflate(R.layout.list_action, null);
			}
			// Items of type action or listFooter must be ActionItem instances, or this cast throws
			// ClassCastException.
			ActionItem actionItem = (ActionItem) item;
			Button button = (Button) convertView.findViewById(R.id.button);
			// Passing an int makes the button look the text up as a string resource id.
			button.setText(actionItem.getButtonLabelResId());
			button.setOnClickListener(actionItem.getOnClickListener());
			return convertView;
		}
		IViewHolder viewHolder;
		// A new row gets a layout and holder chosen by its code. TYPE_SPACE and any unmatched code
		// fall to the default spacer.
		if (convertView == null) {
			switch (type) {
			case TYPE_INFO:
				convertView = inflater.inflate(R.layout.list_info, null);
				viewHolder = new InfoViewHolder(convertView);
				break;
			case TYPE_LABEL:
				convertView = inflater.inflate(R.layout.list_label, null);
				viewHolder = new LabelViewHolder(convertView);
				break;
			case TYPE_TRIP:
				convertView = inflater.inflate(R.layout.list_dashboard_trip, null);
				// The three trip codes share one layout and differ only in the holder, which
				// decides how the item fills it.
				viewHolder = new DashboardTripViewHolder(context, convertView);
				break;
			case TYPE_TRIP_OFFER:
				convertView = inflater.inflate(R.layout.list_dashboard_trip, null);
				viewHolder = new DashboardTripOfferViewHolder(context, convertView);
				break;
			case TYPE_TRIP_REQUEST:
				convertView = inflater.inflate(R.layout.list_dashboard_trip, null);
				viewHolder = new DashboardTripRequestViewHolder(context, convertView);
				break;
			case TYPE_REGULAR_OFFER:
				convertView = inflater.inflate(R.layout.trip_offer_list_header, null);
				viewHolder = new MyRegularTripOfferViewHolder(context, convertView);
				break;
			default:
				convertView = inflater.inflate(R.layout.list_space, null);
				viewHolder = new EmptyViewHolder(convertView);
			}
			// Keeping the holder in the tag lets the else branch reuse it without looking the
			// child views up again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (IViewHolder) convertView.getTag();
		}
		// Binding runs for new and reused rows alike, because a recycled view still shows its
		// previous item.
		viewHolder.setData(item);
		return convertView;
	}

	public void addItem(ListItem item) {
		listItems.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list. A later addItem is needed before the rows update.
	 */
	public void clear() {
		listItems.clear();
	}

	@Override
	public int getItemViewType(int position) {
		// Several item types collapse into one code. For example, openTripOfferAcceptedRequest
		// returns 5 just as tripOffer does, so both are drawn by DashboardTripOfferViewHolder. A
		// type not listed, such as space, returns TYPE_SPACE, which is 1.
		switch (listItems.get(position).getType()) {
		case action:
		case listFooter:
			return TYPE_ACTION;
		case info:
			return TYPE_INFO;
		case label:
			return TYPE_LABEL;
		case trip:
			return TYPE_TRIP;
		case tripOffer:
		case tripAcceptedOffer:
		case openTripOffer:
		case openTripOfferOffer:
		case openTripOfferAcceptedRequest:
			return TYPE_TRIP_OFFER;
		case tripRequest:
		case openTripOfferTripRequest:
		case openTripRequest:
			return TYPE_TRIP_REQUEST;
		case regularOffer:
		case openRegularOffer:
			return TYPE_REGULAR_OFFER;
		default:
			return TYPE_SPACE;
		}
	}

	@Override
	public int getViewTypeCount() {
		// This must stay above the largest code, which is 7; a code at or above this count breaks
		// the list view's recycling.
		return 8;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public ListItem getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when rows are inserted before it.
		return position;
	}

	/**
	 * Label, space, info and action rows cannot be clicked; the action rows react through their
	 * button.
	 */
	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		// For example, TYPE_TRIP (4) gives true and TYPE_INFO (2) gives false.
		return type != TYPE_LABEL && type != TYPE_SPACE && type != TYPE_INFO && type != TYPE_ACTION;
	}
}
