/*
 * Lists the open regular trip offers from the PassengerFacade and lets a passenger pick one.
 * onStart rebuilds the list each time the screen becomes visible. A click resets the regular trip
 * request conversation, stores the chosen offer and starts OpenRegularTripOfferActivity for a
 * result. That result goes to passengerFacade.processActivityResult together with both request
 * conversations, after which this activity finishes.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.list.DashboardItemAdapter;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.RegularTripOfferItem;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.dao.DriverFacade;
import de.ixtebex.mitfahr.app.android.main.dao.PassengerFacade;

import java.util.List;

public class ShowOpenRegularTripOffersActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    DriverFacade driverFacade;
    PassengerFacade passengerFacade;
    ListView listView;
    DashboardItemAdapter adapter;
    /**
     * The same singleton instance is filled in onItemClick and passed to the facade in
     * onActivityResult.
     */
    RegularTripRequestConversation regularTripRequestConversation;


    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_open_trip_offers);
        setTitle(getString(R.string.dashboard_show_trip_offers));

        // setup model
        driverFacade = getFactory().getDriverFacade();
        passengerFacade = getFactory().getPassengerFacade();
        regularTripRequestConversation = RegularTripRequestConversation.getInstance();

        // setup screen
        listView = (ListView) findViewById(R.id.listView);

        // setup custom adapter
        adapter = new DashboardItemAdapter(this);
        listView.setAdapter(adapter);

        // place listeners
        listView.setOnItemClickListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreate, so returning from another screen shows the current
        // offers.
        updateView();
    }

    /**
     * Displays all RegularTripOffers in listView
     */
    private void updateView() {

        // clear any old ListItems
        adapter.clear();

        // get List of RegularTripOffers via Facade and create ListItems for each iteam
        List<RegularTripOfferTemplate> openRegularTripOffers = getOpenRegularTripOffers();

        // if there are no open regular offers, tats ok!
        if (null != openRegularTripOffers) {
            // A null list stands for no open offers; see getOpenRegularTripOffers.
            for (RegularTripOfferTemplate regularOffer : openRegularTripOffers) {
                adapter.addItem(new RegularTripOfferItem(regularOffer, ListItem.ItemType.openRegularOffer));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // pass relevant data to OpenRegularTripOfferActivity
        RegularTripOfferItem item = (RegularTripOfferItem) adapter.getItem(position);

        // Resets before storing the offer, so nothing from an earlier request remains in the
        // conversation.
        regularTripRequestConversation.reset();
        regularTripRequestConversation.setAcceptedRegularTripOffer(item.getRegularOffer());

        Intent intent = new Intent(this, OpenRegularTripOfferActivity.class);
        // The request code must match the case handled in onActivityResult.
        startActivityForResult(intent, AppConstants.SELECT_OPEN_REGULAR_OFFER);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        switch (requestCode) {

            case AppConstants.SELECT_OPEN_REGULAR_OFFER: // request code of OpenRegularTripOfferActivity
                // The facade receives the result code as it is, including a cancel. This activity
                // finishes in every case.
                passengerFacade.processActivityResult(this, resultCode, requestCode,
                        TripRequestConversation.getInstance(), regularTripRequestConversation);
                finish();
                break;
                
            default: break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every item is reported as handled, whether or not it is Home.
        return true;
    }

    private List<RegularTripOfferTemplate> getOpenRegularTripOffers() {

        List<RegularTripOfferTemplate> regularOffers = passengerFacade.listOpenRegularTripOffers();

        // An empty list is turned into null, which updateView treats as nothing to show.
        if (regularOffers == null || regularOffers.isEmpty()) {
            return null;
        }

        return regularOffers;
    }
}
