/*
 * Shows the passenger's current trip request, taken from the shared TripRequestConversation, as a
 * list that is rebuilt on each start and after each sync. When the request has no related offer,
 * the list holds the request plus any offers the passenger facade finds for it. Otherwise it shows
 * the request with its single related offer and that offer's conversation. Tapping an offer
 * toggles its check mark, and tapping the request opens ShowTripActivity after copying departure
 * and destination into ShowTripConversation. onCreateView must run before onStart, because it
 * creates the adapter and facade that updateView relies on.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.ShowTripActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.InfoItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.LabelItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.SpaceItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripOfferItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripRequestItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripRequestItemAdapter;
import de.ixtebex.mitfahr.app.android.main.conversation.ShowTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.dao.PassengerFacade;

import java.util.List;

public class MyTripRequestFragment extends BaseListFragment {

    TripRequestItemAdapter adapter;
    PassengerFacade passengerFacade;
    TripRequestConversation tripRequestConversation;
    ShowTripConversation showTripConversation;
    /**
     * Holds the last conversation looked up; addOffers reassigns it for every offer, so after that
     * loop it belongs to the last offer listed.
     */
    private Conversation conversation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_my_trip_request, container,
                false);
        // Registering here lets sync completions reach onSyncFinished, which rebuilds the list
        // from the latest data.
        registerSyncServiceReceiver();
        this.tripRequestConversation = TripRequestConversation.getInstance();
        this.showTripConversation = ShowTripConversation.getInstance();
        this.adapter = new TripRequestItemAdapter((BaseActivity) this.getActivity());

        this.passengerFacade = ((BaseActivity)this.getActivity()).getFactory().getPassengerFacade();
        this.setListAdapter(adapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment handles item taps itself in onItemClick; the listener is attached only once
        // the list view exists.
        this.getListView().setOnItemClickListener(this);
        updateView();
    }

    /**
     * With no request the adapter is not cleared and keeps whatever it showed before. Without
     * offers the order is info, space, request, space; with offers it is request, space, label,
     * then one item per offer.
     */
    private void updateView() {
        getListView().setItemsCanFocus(true);
        TripRequest request = this.tripRequestConversation.getTripRequest();
        if(request != null) {
            adapter.clear();
            if(request.relatedOffer==null) {
                List<TripOffer> offers = this.passengerFacade.listOffersForTripRequest(request);
                boolean hasOffers = offers!=null && !offers.isEmpty();
                if(!hasOffers) {
                    adapter.addItem(new InfoItem(getString(R.string.activity_my_trip_request_no_offers_yet)));
                    adapter.addItem(new SpaceItem());
                }
                adapter.addItem(new TripRequestItem(request, ListItem.ItemType.tripRequest));
                adapter.addItem(new SpaceItem());
                if(hasOffers) {
                    // Quantity 0 always picks the zero-count plural form of the label, whatever
                    // the actual number of offers.
                    adapter.addItem(new LabelItem(getResources().getQuantityString(R.plurals.offers, 0), ListItem.ItemType.label));
                    addOffers(offers);
                }

            } else {
                // A request with a related offer shows only that offer, typed tripAcceptedOffer,
                // together with its stored conversation.
                this.conversation = this.passengerFacade.findConversation(request.relatedOffer, request);
                adapter.addItem(new InfoItem(getString(R.string.activity_my_trip_request_request_sent_toast_text, request.relatedOffer.driver.name)));
                adapter.addItem(new SpaceItem());
                adapter.addItem(new TripRequestItem(request, ListItem.ItemType.tripRequest));
                adapter.addItem(new SpaceItem());
                adapter.addItem(new LabelItem(getString(R.string.driver), ListItem.ItemType.label));
                TripOfferItem tripOfferItem = new TripOfferItem(request.relatedOffer, ListItem.ItemType.tripAcceptedOffer);
                tripOfferItem.setConversation(this.conversation);
                adapter.addItem(tripOfferItem);
            }
        }
    }

    private void addOffers(List<TripOffer> offers) {
        if(offers != null && !offers.isEmpty()) {
            for(TripOffer offer : offers) {
                // Each offer's conversation is looked up with the offer's own relatedRequest, not
                // with the request shown above it.
                this.conversation = this.passengerFacade.findConversation(offer, offer.relatedRequest);
                TripOfferItem tripOfferItem = new TripOfferItem(offer);
                tripOfferItem.setConversation(this.conversation);
                // Every listed offer starts checked; onItemClick flips the flag on each tap.
                tripOfferItem.setChecked(true);
                adapter.addItem(tripOfferItem);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mytriprequest, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the menu event counts as handled even for ids other than
        // delete.
        super.onOptionsItemSelected(item);
        switch(item.getItemId()) {
            case R.id.action_delete_trip:
                onDeleteTripRequest();
                break;
        }
        return true;
    }

    private void onDeleteTripRequest() {
        ((BaseActivity)getActivity()).alert(R.string.activity_my_trip_request_delete_trip_request_alert_title, R.string.activity_my_trip_request_delete_trip_request_alert_msg,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes whatever request the conversation holds at the moment of
                        // confirmation, then closes the hosting activity.
                        passengerFacade.deleteTripRequest(getBaseActivity(), tripRequestConversation.getTripRequest());
                        getActivity().finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
    }

    @Override
    public void onSyncFinished(Intent intent) {
        this.updateView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only tripOffer and tripRequest items react; labels, info and space items are ignored.
        // notifyDataSetChanged redraws the toggled check state.
        ListItem item = adapter.getItem(i);
        if (ListItem.ItemType.tripOffer.equals(item.getType())) {
            if(item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }
            adapter.notifyDataSetChanged();
        }
        if (ListItem.ItemType.tripRequest.equals(item.getType())) {
            TripRequest tripRequest = this.tripRequestConversation.getTripRequest();
            if(tripRequest != null) {
                // Reset first so values left over from an earlier trip view don't carry into the
                // new one.
                showTripConversation.reset();
                showTripConversation.setDeparture(tripRequest.departure);
                showTripConversation.setDestination(tripRequest.destination);
                startActivity(new Intent(getActivity(), ShowTripActivity.class));
            }
        }
    }
}
