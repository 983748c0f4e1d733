/*
 * Feeds a ListView with the rows shown for the user's trip requests, picking one of seven layouts
 * and view holders from each item's type. Items arrive through addItem, and holders that take the
 * inner notifier can remove their item or force a redraw. Offer rows have an expanded and a short
 * layout chosen by their checked flag, so getView rebuilds them on every draw instead of reusing
 * the recycled holder.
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

public class TripRequestItemAdapter extends BaseAdapter {

    private List<ListItem> listItems = new ArrayList<ListItem>();
    private LayoutInflater inflater;
    private BaseActivity context;
    /**
     * Shared by the holders of expanded offer rows, so they edit this adapter's list.
     */
    private NotifyDataSetChanged notifyDataSetChanged = new NotifyDataSetChanged();

    public TripRequestItemAdapter(BaseActivity context) {
	this.context = context;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	int type = getItemViewType(position);
	IViewHolder viewHolder = null;
	ListItem item = getItem(position);

	// With no view to recycle, inflate the layout for the view type, bind it, and keep the holder
	// in the tag for later recycling.
	if (convertView == null) {
	    switch (type) {
	    case 0:
		convertView = inflater.inflate(R.layout.trip_request_list_header, null);
		viewHolder = new MyTripRequestViewHolder(context, convertView);
		break;
	    case 1:
		convertView = inflater.inflate(R.layout.list_label, null);
		viewHolder = new LabelViewHolder(convertView);
		break;
	    // A newly created offer row gets the expanded layout when checked and the short one
	    // otherwise, as a recycled view does below.
	    case 2:
		convertView = inflater.inflate(item.isChecked() ? R.layout.my_trip_request_list_offer_expanded : R.layout.my_trip_request_list_offer, null);
		viewHolder = item.isChecked() ? new TripOfferExpandedViewHolder(context, convertView, notifyDataSetChanged,
			inflater) : new TripOfferViewHolder(context, convertView);
		break;
	    case 3:
		convertView = inflater.inflate(R.layout.my_trip_request_list_offer_accepted, null);
		// Accepted-offer rows get no notifier here, unlike in the offer adapter.
		viewHolder = new TripAcceptedOfferViewHolder(context, convertView, null, inflater);
		break;
	    case 4:
		convertView = inflater.inflate(R.layout.open_trip_request_list_passenger, null);
		viewHolder = new OpenTripRequestViewHolder(context, convertView);
		break;
	    case 5:
		convertView = inflater.inflate(R.layout.list_info, null);
		viewHolder = new InfoViewHolder(convertView);
		break;
	    case 6:
		convertView = inflater.inflate(R.layout.list_space, null);
		viewHolder = new EmptyViewHolder(convertView);
	    }
	    // Each case from 0 to 6 assigns a holder, matching the range getItemViewType returns.
	    viewHolder.setData(listItems.get(position));
	    convertView.setTag(viewHolder);
	} else {
	    // Both offer layouts share view type 2, so a recycled view may have the wrong form for the
	    // current checked flag. For example, after an offer is checked and the list refreshed,
	    // this branch inflates the expanded layout.
	    if (ItemType.tripOffer.equals(item.getType())) {
		// need to change the view - not possible only via the setData() method
		if (item.isChecked()) {
		    convertView = inflater.inflate(R.layout.my_trip_request_list_offer_expanded, null);
		    // same viewholder for the expanded trip offer
		    viewHolder = new TripOfferExpandedViewHolder(context, convertView, notifyDataSetChanged,
			    inflater);
		} else {
		    convertView = inflater.inflate(R.layout.my_trip_request_list_offer, null);
		    viewHolder = new TripOfferViewHolder(context, convertView);
		}
		viewHolder.setData(listItems.get(position));
	    } else {
		// Other types keep their layout, so the stored holder is simply rebound.
		viewHolder = (IViewHolder) convertView.getTag();
		viewHolder.setData(listItems.get(position));
	    }
	}

	return convertView;
    }

    public void addItem(ListItem item) {
	listItems.add(item);
	notifyDataSetChanged();
    }

    /**
     * No redraw here; it follows from the next addItem or refresh().
     */
    public void clear() {
	listItems.clear();
    }

    @Override
    public int getItemViewType(int position) {
	ListItem listItem = listItems.get(position);
	// Label maps to 1, the label layout. Types not listed, such as passenger, driver or a null
	// type, fall to 6, an empty-space row.
	return ItemType.tripRequest.equals(listItem.getType()) ? 0
		: ItemType.label.equals(listItem.getType()) ? 1 :
			ItemType.tripOffer.equals(listItem.getType()) ? 2 :
				ItemType.tripAcceptedOffer.equals(listItem.getType()) ? 3 :
					ItemType.openTripRequest.equals(listItem.getType()) ? 4 :
						ItemType.info.equals(listItem.getType()) ? 5 : 6;
    }

    @Override
    public int getViewTypeCount() {
	// One more than the highest code (6) from getItemViewType, since ListView keeps a recycle bin
	// for each view type.
	return 7;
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
	// Positions double as ids, so ids are not stable across removals.
	return position;
    }

    @Override
    public boolean isEnabled(int position) {
	ListItem item = listItems.get(position);
	if (ItemType.label.equals(item.getType()) || ItemType.passenger.equals(item.getType()) ||
		ItemType.driver.equals(item.getType())) {
	    return false;
	}
	return super.isEnabled(position);
    }

    class NotifyDataSetChanged {
	public void itemRemoved(ListItem listItem){
	    // Removes by equals and redraws; an item not in the list leaves the list unchanged but
	    // still triggers the redraw.
	    listItems.remove(listItem);
	    notifyDataSetChanged();
	}

	public void refresh() {
	    notifyDataSetChanged();
	}
    }
}
