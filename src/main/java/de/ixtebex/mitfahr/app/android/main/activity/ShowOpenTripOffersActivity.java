/*
 * Shows the open trip offers from the passenger facade and lets the user pick one. The list is
 * rebuilt in onStart, so it is refreshed each time the screen becomes visible again. Tapping an
 * entry resets the shared trip request conversation singleton, stores the chosen offer in it and
 * opens OpenTripOfferActivity for a result. That result goes to the passenger facade along with
 * both request conversations, and then this screen closes.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.list.DashboardItemAdapter;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripOfferItem;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.dao.DriverFacade;
import de.ixtebex.mitfahr.app.android.main.dao.PassengerFacade;

import java.util.List;

public class ShowOpenTripOffersActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    DriverFacade          driverFacade;
    PassengerFacade       passengerFacade;
    TripRequestConversation tripRequestConversation;
    ListView              listView;
    /**
     * Holds only TripOfferItem entries, which onItemClick relies on when it casts the item at the
     * tapped position.
     */
    DashboardItemAdapter  adapter;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_open_trip_offers);
        setTitle(getString(R.string.dashboard_show_trip_offers));
        driverFacade = getFactory().getDriverFacade();
        passengerFacade = getFactory().getPassengerFacade();
        tripRequestConversation = TripRequestConversation.getInstance();

        listView = (ListView) findViewById(R.id.listView);
        adapter = new DashboardItemAdapter(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override public void onStart()
    {
        super.onStart();
        updateView();
    }

    private void updateView()
    {
        // Clearing first stops entries from piling up, since onStart runs again whenever the user
        // returns to this screen.
        adapter.clear();

        List<TripOffer> openTripOffers = getOpenTripOffers();
        // Null here covers both a null and an empty result from the facade, so in either case the
        // list stays empty.
        if (openTripOffers != null)
        {
            for (TripOffer offer : openTripOffers)
                adapter.addItem(new TripOfferItem(offer, ListItem.ItemType.openTripOffer));
        }
    }

    @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        TripOfferItem currentlySelectedOffer = (TripOfferItem) adapter.getItem(position);

        // Reset runs before the offer is set, so the offer lands in a conversation that was just
        // reset.
        tripRequestConversation.reset();
        tripRequestConversation.setAcceptedOffer(currentlySelectedOffer.getOffer());

        Intent intent = new Intent(this, OpenTripOfferActivity.class);
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, AppConstants.SELECT_OPEN_TRIP_OFFER);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == AppConstants.SELECT_OPEN_TRIP_OFFER)
        {
            // The result code is passed on without a check, so the facade decides how to treat a
            // cancel or a success. The screen finishes in every case.
            passengerFacade.processActivityResult(this, resultCode, requestCode, tripRequestConversation, RegularTripRequestConversation.getInstance());
            finish();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }

        // Returning true marks every menu item as handled, not only the home button.
        return true;
    }


    private List<TripOffer> getOpenTripOffers()
    {
        List<TripOffer> openTripOffers = passengerFacade.listOpenTripOffers();

        // Turns an empty list into null so updateView needs only one check.
        if (openTripOffers == null || openTripOffers.isEmpty())
            return null;

        return openTripOffers;
    }
}
