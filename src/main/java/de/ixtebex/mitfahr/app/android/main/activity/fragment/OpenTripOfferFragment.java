/*
 * Shows the one-time trip offer accepted in the shared TripRequestConversation singleton as four
 * rows: the offer, a spacer, a "Fahrer" label and an open-offer row. onCreateView fetches the
 * singletons and attaches the adapter. onStart wires item clicks and rebuilds the rows each time
 * the fragment starts. Tapping the offer row loads its departure and destination into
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

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.ShowTripActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.LabelItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.SpaceItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripOfferItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripOfferItemAdapter;
import de.ixtebex.mitfahr.app.android.main.conversation.ShowTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.dao.PassengerFacade;

public class OpenTripOfferFragment extends ListFragment {

	private final String TAG = this.getClass().getSimpleName();
	
	TripRequestConversation tripRequestConversation;
	ShowTripConversation showTripConversation;
	
	TripOfferItemAdapter adapter;
		
	PassengerFacade passengerFacade;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_open_trip_offer, container, false);
	
		tripRequestConversation = TripRequestConversation.getInstance();
		showTripConversation = ShowTripConversation.getInstance();
		
		// The cast requires the host activity to be a BaseActivity.
		adapter = new TripOfferItemAdapter((BaseActivity)getActivity());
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
				
				// Only the tripOffer row reacts; taps on every other row are ignored.
				if(ListItem.ItemType.tripOffer.equals(item.getType())) {
					
					// Read at click time, so the route comes from the offer currently in the
					// singleton; a null offer does nothing.
					TripOffer tripOffer = tripRequestConversation.getAcceptedOffer();
					
					if(tripOffer != null) {
						showTripConversation.reset();
						showTripConversation.setDeparture(tripOffer.departure);
						showTripConversation.setDestination(tripOffer.destination);
						startActivity(new Intent(getActivity(), ShowTripActivity.class));
					}
				}
			}
			
		});
		
		TripOffer offer = TripRequestConversation.getInstance().getAcceptedOffer();
		
		// Clearing first keeps repeated starts from duplicating rows; with no offer the adapter
		// keeps whatever rows it had before.
		if(offer != null) {
			adapter.clear();
			adapter.addItem(new TripOfferItem(offer, ListItem.ItemType.tripOffer)); //trip offer
			adapter.addItem(new SpaceItem()); 
			adapter.addItem(new LabelItem("Fahrer", ListItem.ItemType.passenger));
			adapter.addItem(new TripOfferItem(offer, ListItem.ItemType.openTripOffer)); //open offer
		}
	}
}
