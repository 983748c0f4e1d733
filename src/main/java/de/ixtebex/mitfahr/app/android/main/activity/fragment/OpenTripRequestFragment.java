/*
 * Shows the trip request held by the shared TripOfferConversation singleton as four rows: the
 * request, a spacer, a "Mitfahrer" label and an open-request row. onCreateView fetches the
 * singletons and attaches a TripRequestItemAdapter. onStart wires item clicks and rebuilds the
 * rows on every start. Tapping the request row copies its departure and destination into
 * ShowTripConversation and opens ShowTripActivity.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.ShowTripActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.LabelItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.SpaceItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripRequestItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripRequestItemAdapter;
import de.ixtebex.mitfahr.app.android.main.conversation.ShowTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;

public class OpenTripRequestFragment extends ListFragment {
	
	TripOfferConversation tripOfferConversation;
	ShowTripConversation showTripConversation;
	
	TripRequestItemAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_my_trip_request, container, false);
		tripOfferConversation = TripOfferConversation.getInstance();
		showTripConversation = ShowTripConversation.getInstance();
		
		// The cast requires the host activity to be a BaseActivity.
		adapter = new TripRequestItemAdapter((BaseActivity)getActivity());
		setListAdapter(adapter); 

		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				ListItem item = adapter.getItem(position);
				
				// Only the tripRequest row reacts; the other rows ignore taps.
				if(ListItem.ItemType.tripRequest.equals(item.getType())) {
					// Read at click time, so the route comes from the request currently in the
					// singleton; a null request does nothing.
					TripRequest tripRequest = tripOfferConversation.getTripRequest();
					
					if(tripRequest != null) {
						showTripConversation.reset();
						showTripConversation.setDeparture(tripRequest.departure);
						showTripConversation.setDestination(tripRequest.destination);
						startActivity(new Intent(getActivity(), ShowTripActivity.class));
					}
				}
			}
			
		});
		
		TripRequest request = TripOfferConversation.getInstance().getTripRequest();
		
		// Clearing first keeps repeated starts from duplicating rows; without a request the
		// adapter keeps its earlier rows.
		if(request != null) {
			adapter.clear();
			adapter.addItem(new TripRequestItem(request, ListItem.ItemType.tripRequest)); //request
			adapter.addItem(new SpaceItem()); 
			adapter.addItem(new LabelItem("Mitfahrer", ListItem.ItemType.label)); //passengers
			adapter.addItem(new TripRequestItem(request, ListItem.ItemType.openTripRequest)); //open request
		}
	}
}
