/*
 * Lists the trip requests returned by the driver facade and lets the driver choose one. onStart
 * clears and refills the list, so it reflects the facade's current data each time the screen is
 * shown. Selecting an entry resets the shared trip offer conversation singleton, stores the chosen
 * request in it and starts OpenTripRequestActivity for a result. The result code and returned
 * intent go to the driver facade with that conversation, and then this screen closes.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.list.DashboardItemAdapter;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripRequestItem;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.dao.DriverFacade;
import de.ixtebex.mitfahr.app.android.main.dao.PassengerFacade;

import java.util.List;

public class ShowOpenTripRequestsActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    DriverFacade          driverFacade;
    PassengerFacade       passengerFacade;
    TripOfferConversation tripOfferConversation;
    ListView              listView;
    /**
     * Holds only TripRequestItem entries, so the cast in onItemClick holds for any tapped
     * position.
     */
    DashboardItemAdapter  adapter;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_open_trip_requests);
        setTitle(getString(R.string.dashboard_show_trip_requests));
        driverFacade = getFactory().getDriverFacade();
        passengerFacade = getFactory().getPassengerFacade();
        tripOfferConversation = TripOfferConversation.getInstance();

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
        // Without the clear, each return to this screen would append a second copy of every
        // request.
        adapter.clear();

        List<TripRequest> openTripRequests = getOpenTripRequests();
        // getOpenTripRequests gives null for both a null and an empty list, and in both cases
        // nothing is added.
        if (openTripRequests != null)
        {
            for (TripRequest request : openTripRequests)
                adapter.addItem(new TripRequestItem(request, ListItem.ItemType.openTripRequest));
        }
    }

    @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        TripRequestItem currentlySelectedRequest = (TripRequestItem) adapter.getItem(position);

        // The reset has to come first, otherwise it would also clear the request that is set on
        // the next line.
        tripOfferConversation.reset();
        tripOfferConversation.setTripRequest(currentlySelectedRequest.getRequest());

        Intent intent = new Intent(this, OpenTripRequestActivity.class);
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, AppConstants.SELECT_OPEN_TRIP_REQUEST);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == AppConstants.SELECT_OPEN_TRIP_REQUEST)
        {
            // Unlike the offers screen, the returned intent is passed along as well. The screen
            // closes whatever the result code was.
            driverFacade.processActivityResult(this, resultCode, requestCode, tripOfferConversation, data);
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

        // Every menu item counts as handled, but only home closes the screen.
        return true;
    }


    private List<TripRequest> getOpenTripRequests()
    {
        List<TripRequest> openTripRequests = driverFacade.listTripRequests();

        // Collapses the empty case into null so the caller has a single check.
        if (openTripRequests == null || openTripRequests.isEmpty())
            return null;

        return openTripRequests;
    }
}
