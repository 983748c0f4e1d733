/*
 * Feeds a ListView with a flat list of mixed rows about trip offers, choosing one of twelve
 * layouts and view holders for each row from the item's type. Items are appended with addItem, and
 * each append redraws the list. View holders get the inner NotifyDataSetChanged object, so a row
 * can remove itself, move itself to the end or force a redraw. Rows for requests on an open offer
 * switch between an expanded and a short layout on their checked flag, so getView rebuilds those
 * rows instead of reusing the recycled view.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem.ItemType;

import java.util.ArrayList;
import java.util.List;

public class TripOfferItemAdapter extends BaseAdapter {

    private List<ListItem> listItems = new ArrayList<ListItem>();
    private LayoutInflater inflater;
    /**
     * Kept as BaseActivity rather than Context because holders such as
     * TripRequestExpandedViewHolder call its alert, hideSoftKeyboard and finish methods.
     */
    private BaseActivity context;
    /**
     * One shared instance is handed to every holder that takes a notifier, so all their callbacks
     * edit this adapter's listItems.
     */
    private NotifyDataSetChanged notifyDataSetChanged = new NotifyDataSetChanged();

    public TripOfferItemAdapter(BaseActivity context) {
	this.context = context;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	int type = getItemViewType(position);
	IViewHolder viewHolder = null;
	ListItem item = getItem(position);

	// A null convertView means nothing can be recycled: inflate the layout for the view type,
	// build its holder and store the holder as the view's tag so later recycles can find it.
	if (convertView == null) {
	    switch (type) {
	    case 0:
		convertView = inflater.inflate(R.layout.trip_offer_list_header, null);
		viewHolder = new MyTripOfferViewHolder(context, convertView);
		break;
	    case 1:
		convertView = inflater.inflate(R.layout.list_label, null);
		viewHolder = new LabelViewHolder(convertView);
		break;
	    // Open-offer requests (case 6) pick the expanded or short layout on their checked flag, as
	    // the redraw below does; TripOfferPassengerViewHolder serves the passenger rows only.
	    case 2:
		convertView = inflater.inflate(R.layout.my_trip_offer_list_passenger, null);
		viewHolder = new TripOfferPassengerViewHolder(context, convertView, notifyDataSetChanged,
			inflater);
		break;
	    case 3:
		convertView = inflater.inflate(R.layout.my_trip_offer_list_request_accepted, null);
		viewHolder = new TripAcceptedOfferViewHolder(context, convertView, notifyDataSetChanged, inflater);
		break;
	    case 4:
		convertView = inflater.inflate(R.layout.open_trip_offer_list_driver, null);
		viewHolder = new OpenTripOfferViewHolder(context, convertView);
		break;
	    case 5:
		convertView = inflater.inflate(R.layout.list_info, null);
		viewHolder = new InfoViewHolder(convertView);
		break;
	    case 6:
		convertView = inflater.inflate(item.isChecked() ? R.layout.my_trip_offer_list_request_expanded : R.layout.my_trip_request_list_offer, null);
		viewHolder = item.isChecked() ? new TripRequestExpandedViewHolder(context, convertView, notifyDataSetChanged,
			inflater) : new TripRequestViewHolder(context, convertView);
		break;
	    case 7:
		convertView = inflater.inflate(R.layout.list_label_with_icon, null);
		viewHolder = new LabelWithIconViewHolder(convertView);
		break;
	    case 8:
		convertView = inflater.inflate(R.layout.trip_offer_list_header, null);
		viewHolder = new MyRegularTripOfferViewHolder(context, convertView);
		break;
	    case 9:
		convertView = inflater.inflate(R.layout.open_trip_offer_list_driver, null);
		viewHolder = new OpenRegularTripOfferViewHolder(context, convertView);
		break;
	    case 10:
		convertView = inflater.inflate(R.layout.regular_trip_offer_list_select_date, null);
		viewHolder = new RegularTripOfferDateSelectionViewHolder(context, convertView);
		break;
	    case 11:
		convertView = inflater.inflate(R.layout.list_space, null);
		viewHolder = new EmptyViewHolder(convertView);
	    }
	    // Each case from 0 to 11 assigns a holder, and getItemViewType returns only those codes,
	    // so viewHolder is set by this point.
	    viewHolder.setData(item);
	    convertView.setTag(viewHolder);
	} else {
	    // ListView recycles only views of the same view type, but type 6 covers both the expanded
	    // and the short request layout, and the checked flag may have changed since this view was
	    // built. So a fresh view and holder are made each time. For example, a tap that collapses
	    // an expanded row calls refresh(), and this branch then inflates the short layout.
	    if (ItemType.openTripOfferTripRequest.equals(item.getType())) {
		// need to change the view - not possible only via the setData() method
		if (item.isChecked()) {
		    convertView = inflater.inflate(R.layout.my_trip_offer_list_request_expanded, null);
		    viewHolder = new TripRequestExpandedViewHolder(context, convertView, notifyDataSetChanged,
			    inflater);
		} else {
		    convertView = inflater.inflate(R.layout.my_trip_request_list_offer, null);
		    viewHolder = new TripRequestViewHolder(context, convertView);
		}
		viewHolder.setData(item);
	    } else {
		// Every other type keeps its layout, so the holder stored by the creation branch is reused
		// and only rebound to the new item.
		viewHolder = (IViewHolder) convertView.getTag();
		viewHolder.setData(item);
	    }
	}

	return convertView;
    }

    /**
     * Each append triggers its own redraw, so adding n items calls notifyDataSetChanged n times.
     */
    public void addItem(ListItem item) {
	listItems.add(item);
	notifyDataSetChanged();
    }

    /**
     * Does not notify the list; the redraw follows with the next addItem or refresh().
     */
    public void clear() {
	listItems.clear();
    }

    @Override
    public int getItemViewType(int position) {
	ListItem listItem = listItems.get(position);
	return ItemType.tripOffer.equals(listItem.getType()) ? 0
		: ItemType.passenger.equals(listItem.getType()) ? 1 :
			ItemType.tripRequest.equals(listItem.getType()) ? 2 :
				ItemType.tripAcceptedOffer.equals(listItem.getType()) ? 3 :
					ItemType.openTripOffer.equals(listItem.getType()) ? 4 :
						ItemType.info.equals(listItem.getType()) ? 5 :
								ItemType.openTripOfferTripRequest.equals(listItem.getType()) ? 6 :
										ItemType.label_with_icon.equals(listItem.getType()) ? 7 :
												ItemType.regularOffer.equals(listItem.getType()) ? 8 :
														ItemType.openRegularOffer.equals(listItem.getType()) ? 9 :
																ItemType.action.equals(listItem.getType()) ? 10 :
																		11;
    }

    @Override
    public int getViewTypeCount() {
	// Must stay one more than the highest code from getItemViewType (11), since ListView keeps a
	// recycle bin for each view type.
	return 12;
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
	// The position serves as the id, so ids shift when items are removed or moved.
	return position;
    }

    @Override
    public boolean isEnabled(int position) {
	ListItem item = listItems.get(position);
	// Label, passenger and driver rows cannot be clicked or selected.
	if (ItemType.label.equals(item.getType()) || ItemType.passenger.equals(item.getType()) ||
		ItemType.driver.equals(item.getType())) {
	    return false;
	}
	return super.isEnabled(position);
    }

    /**
     * As an inner class it is bound to this adapter instance, so its methods change listItems and
     * redraw the ListView using this adapter.
     */
    class NotifyDataSetChanged {
	public void itemRemoved(ListItem listItem){
	    // List.remove matches with equals, which the shown item classes do not override, so only
	    // the same instance is removed.
	    listItems.remove(listItem);
	    notifyDataSetChanged();
	}

	public void itemUpdated(ListItem listItem) {
	    // Moves the item to the end: with [A, B, C], itemUpdated(B) leaves [A, C, B]. If the item
	    // is not in the list, it is simply appended.
	    listItems.remove(listItem);
	    listItems.add(listItem);
	    notifyDataSetChanged();
	}

	public void refresh() {
	    notifyDataSetChanged();
	}
    }
}
