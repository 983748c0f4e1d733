/*
 * Builds a dashboard list of the user's trips, trip requests and offers, plus a short preview of
 * open requests and offers, from the driver and passenger facades. The list is rebuilt whenever
 * the fragment starts and after each sync. Clicking an item resets one of the shared conversation
 * objects, loads it with the chosen item, and starts a detail activity for a result. The intents
 * carry no extras, so the conversation objects are the only route for the selection.
 * onActivityResult sends each result to the passenger or driver facade according to its request
 * code.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ShareActionProvider;

import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.MainActivity;
import de.ixtebex.mitfahr.app.android.main.activity.MyRegularTripOfferActivity;
import de.ixtebex.mitfahr.app.android.main.activity.MyTripActivity;
import de.ixtebex.mitfahr.app.android.main.activity.MyTripOfferActivity;
import de.ixtebex.mitfahr.app.android.main.activity.MyTripRequestActivity;
import de.ixtebex.mitfahr.app.android.main.activity.NewOfferActivity;
import de.ixtebex.mitfahr.app.android.main.activity.NewTripActivity;
import de.ixtebex.mitfahr.app.android.main.activity.OpenRegularTripOfferActivity;
import de.ixtebex.mitfahr.app.android.main.activity.OpenTripOfferActivity;
import de.ixtebex.mitfahr.app.android.main.activity.OpenTripRequestActivity;
import de.ixtebex.mitfahr.app.android.main.activity.ShowOpenRegularTripOffersActivity;
import de.ixtebex.mitfahr.app.android.main.activity.ShowOpenTripOffersActivity;
import de.ixtebex.mitfahr.app.android.main.activity.ShowOpenTripRequestsActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.ActionItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.DashboardItemAdapter;
import de.ixtebex.mitfahr.app.android.main.activity.list.FooterItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.InfoItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.LabelItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.RegularTripOfferItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.SpaceItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripAcceptedOfferItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripOfferItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripRequestItem;
import de.ixtebex.mitfahr.app.android.main.conversation.MyTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.dao.DriverFacade;
import de.ixtebex.mitfahr.app.android.main.dao.PassengerFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the click listener of its own list view, so onItemClick receives every row
 * tap.
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	private static final String TAG = "HomeFragment";
	/**
	 * Set only when the inflated menu contains the share item; until then it stays null.
	 */
	private ShareActionProvider shareActionProvider;
	/**
	 * These five conversations are fetched through getInstance in onCreateView and are reused for
	 * every item click.
	 */
	TripRequestConversation tripRequestConversation;
	RegularTripRequestConversation regularTripRequestConversation;
	MyTripConversation myTripConversation;
	TripOfferConversation tripOfferConversation;
	RegularTripOfferConversation regularTripOfferConversation;
	/**
	 * Both facades come from the factory in onCreateView, and updateView relies on them being set.
	 */
	PassengerFacade passengerFacade;
	DriverFacade driverFacade;
	ListView listView;
	DashboardItemAdapter adapter;

	/**
	 * Each listener is created once per fragment instance and reused by the ActionItem and
	 * FooterItem rows on every rebuild.
	 */
	View.OnClickListener actionNewTripListener = new ActionNewTripListener();
	View.OnClickListener actionNewOfferListener = new ActionNewOfferListener();
	View.OnClickListener actionShowOpenTripRequestsListener = new ActionShowOpenTripRequestsListener();
	View.OnClickListener actionShowOpenTripOffersListener = new ActionShowOpenTripOffersListener();
	View.OnClickListener actionShowOpenRegularTripOffersListener = new ActionShowOpenRegularTripOffersListener();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call the framework never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState)
	{
		setTitle(getString(R.string.app_name));

		// Stops early when the factory or the driver facade is missing; the passenger facade is
		// not checked here.
		if(getFactory() == null)
			throw new RuntimeException();

		if(getFactory().getDriverFacade() == null)
			throw new RuntimeException();

		driverFacade = getFactory().getDriverFacade();
		passengerFacade = getFactory().getPassengerFacade();

		// This pairs with onSyncFinished, which rebuilds the list after a sync.
		registerSyncServiceReceiver();

		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);

		listView = (ListView) rootView.findViewById(R.id.listView);
		// The adapter exists only after this line, so updateView must not run before onCreateView;
		// onStart, which calls it, comes later in the fragment lifecycle.
		adapter = new DashboardItemAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		tripRequestConversation = TripRequestConversation.getInstance();
		regularTripRequestConversation = RegularTripRequestConversation.getInstance();
		tripOfferConversation = TripOfferConversation.getInstance();
		regularTripOfferConversation = RegularTripOfferConversation.getInstance();
		myTripConversation = MyTripConversation.getInstance();

		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, so returning from a detail activity shows fresh data.
		updateView();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
	{
		final MainActivity baseActivity = getMainActivity();

		if(!baseActivity.isDrawerOpen())
		{
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			inflater.inflate(R.menu.main, menu);
			// Runs only when the drawer is closed, right after this screen's menu is inflated.
			baseActivity.restoreActionBar();

			// get the provider and hold onto it to set/change the share intent.
			MenuItem item = menu.findItem(R.id.action_share);
			if(item != null)
			{
				// The menu resource must declare the platform ShareActionProvider for this cast to
				// succeed.
				shareActionProvider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider.setShareIntent(getDefaultIntent());
				shareActionProvider
						.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener()
						{
							@Override
							public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent)
							{
								// Logs the chosen target component, which comes from the intent
								// the provider passes in.
								getFactory().getLogsDAO().log(MsgIDs.SHARING_ACTION_CALLED, "Sharing action called: " + intent.getComponent());
								return false;
							}
						});
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// All menu handling is delegated to the hosting MainActivity.
		return getMainActivity().selectOptionsItem(item);
	}

	@Override
	public void onSyncFinished(Intent intent)
	{
		Log.v(TAG, "onSyncServiceFinished");
		updateView();
	}

	private void updateView()
	{
		// The list is rebuilt from scratch on every call, so its sections always appear in the
		// fixed order below.
		adapter.clear();
		adapter.addItem(new ActionItem(R.string.activity_new_trip_title, actionNewTripListener));
		// The New Offer action is shown only when a current user exists and is a driver. Both
		// branches end with a single SpaceItem, so the spacing after the actions is the same.
		if(AppConstants.currentUser != null && AppConstants.currentUser.driver)
		{
			adapter.addItem(new ActionItem(R.string.activity_new_offer_title, actionNewOfferListener));
			adapter.addItem(new SpaceItem());
		}
		else
		{
			adapter.addItem(new SpaceItem());
		}

		// All eight lists are fetched before any section is built. The three open lists are capped
		// at three entries each by the getters below.
		List<TripOffer> myTrips = getMyTrips();
		List<TripRequest> myTripRequests = getMyTripRequests();
		List<TripOffer> myAcceptedTripOffers = getMyAcceptedTripOffers();
		List<TripOffer> myOpenTripOffers = getMyOpenTripOffers();
		List<RegularTripOfferTemplate> myRegularTripOffers = getMyRegularTripOffers();
		List<TripOffer> openTripOffers = getOpenTripOffers();
		List<RegularTripOfferTemplate> openRegularTripOffers = getOpenRegularTripOffers();
		List<TripRequest> openTripRequests = getOpenTripRequests();

		// A null list counts as not empty, so a null from a facade suppresses this info item and
		// opens that list's section.
		if(allListsEmpty(myTrips, myTripRequests, myOpenTripOffers, myAcceptedTripOffers, openTripOffers, myRegularTripOffers, openRegularTripOffers, openTripRequests))
		{
			adapter.addItem(new InfoItem(getString(R.string.dashboard_header_info_item)));
			adapter.addItem(new SpaceItem());
		}

		// Passenger trips and accepted driver offers share one Planned Trips section, merged and
		// sorted in addPlannedTrips.
		if(!allListsEmpty(myTrips, myAcceptedTripOffers))
		{
			adapter.addItem(new LabelItem(getString(R.string.dashboard_header_planned_trips), ListItem.ItemType.label));
			addPlannedTrips(myTrips, myAcceptedTripOffers);
			adapter.addItem(new SpaceItem());
		}

		if(!allListsEmpty(myTripRequests))
		{
			adapter.addItem(new LabelItem(getString(R.string.dashboard_header_my_trip_requests), ListItem.ItemType.label));
			addMyTripRequests(myTripRequests);
			adapter.addItem(new SpaceItem());
		}

		if(!allListsEmpty(myOpenTripOffers, myRegularTripOffers))
		{
			adapter.addItem(new LabelItem(getString(R.string.dashboard_header_my_trip_offers), ListItem.ItemType.label));
			addMyOpenTripOffers(myOpenTripOffers);
			addMyRegularTripOffers(myRegularTripOffers);
			adapter.addItem(new SpaceItem());
		}

		if(!allListsEmpty(openTripRequests))
		{
			adapter.addItem(new LabelItem(getString(R.string.dashboard_show_trip_requests), ListItem.ItemType.label));
			addOpenTripRequests(openTripRequests);
			// Only three open requests are fetched, so the footer appears when the total exceeds
			// that. For example, a count of 5 shows three rows plus a Show More footer; a count of
			// 3 shows no footer.
			if(driverFacade.getOpenTripRequestsCount() > 3L)
				adapter.addItem(new FooterItem(R.string.dashboard_action_show_more_trip_requests, actionShowOpenTripRequestsListener));
			adapter.addItem(new SpaceItem());
		}

		if(!allListsEmpty(openTripOffers))
		{
			adapter.addItem(new LabelItem(getString(R.string.dashboard_show_trip_offers), ListItem.ItemType.label));
			addOpenTripOffers(openTripOffers);
			// Works like the open requests footer, but uses the passenger facade's total of open
			// offers.
			if(passengerFacade.getOpenTripOffersCount() > 3L)
				adapter.addItem(new FooterItem(R.string.dashboard_action_show_more_trip_offers, actionShowOpenTripOffersListener));
			adapter.addItem(new SpaceItem());
		}
		if(!allListsEmpty(openRegularTripOffers))
		{
			adapter.addItem(new LabelItem(getString(R.string.dashboard_show_regular_trip_offers), ListItem.ItemType.label));
			addOpenRegularTripOffers(openRegularTripOffers);
			// Works like the other footers, but uses the total of open regular offers.
			if(passengerFacade.getOpenRegularTripOffersCount() > 3L)
				adapter.addItem(new FooterItem(R.string.dashboard_action_show_more_regular_trip_offers, actionShowOpenRegularTripOffersListener));
			adapter.addItem(new SpaceItem());
		}
	}

	// A null list counts as not empty
	private boolean allListsEmpty(@NonNull List... lists)
	{
		// Returns false at the first null or non-empty list. For example, ([], [x]) gives false,
		// while ([], []) or no arguments at all give true.
		boolean result = true;
		for(List list: lists)
			if(list == null || !list.isEmpty())
					return false;
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Dispatches on the row's item type. Each cast relies on the adapter storing the matching
		// item class for that type. Label, space, info, action and footer rows match no branch and
		// do nothing here; action and footer rows use their own click listeners.
		ListItem item = adapter.getItem(position);
		if(ListItem.ItemType.tripRequest.equals(item.getType()) ||
			   ListItem.ItemType.openTripOfferTripRequest.equals(item.getType()))
			startMyTripRequestActivity((TripRequestItem) item);
		else if(ListItem.ItemType.openTripRequest.equals(item.getType()))
			startOpenTripRequestActivity((TripRequestItem) item);
		else if(ListItem.ItemType.tripAcceptedOffer.equals(item.getType()) ||
				   ListItem.ItemType.openTripOfferAcceptedRequest.equals(item.getType()))
			startMyAcceptedTripOfferActivity((TripOfferItem) item);
		else if(ListItem.ItemType.trip.equals(item.getType()))
			startTripActivity((TripItem) item);
		else if(ListItem.ItemType.tripOffer.equals(item.getType()) ||
				   ListItem.ItemType.openTripOfferOffer.equals(item.getType()))
			startMyTripOfferActivity((TripOfferItem) item);
		else if(ListItem.ItemType.openTripOffer.equals(item.getType()))
			startOpenTripOfferActivity((TripOfferItem) item);
		else if(ListItem.ItemType.regularOffer.equals(item.getType()))
			startMyRegularTripOfferActivity((RegularTripOfferItem) item);
		else if(ListItem.ItemType.openRegularOffer.equals(item.getType()))
			startOpenRegularTripOfferActivity((RegularTripOfferItem) item);
	}

	private void startTripActivity(TripItem tripItem)
	{
		// Each start method resets its conversation first, so state from an earlier selection
		// cannot carry over into the new activity.
		myTripConversation.reset();
		myTripConversation.setTrip(tripItem.getOffer());
		Intent intent = new Intent(getActivity(), MyTripActivity.class);
		// Results for this request code match no branch in onActivityResult.
		startActivityForResult(intent, AppConstants.SELECT_MY_TRIP);
	}

	public void startMyTripRequestActivity(TripRequestItem tripRequestItem)
	{
		tripRequestConversation.reset();
		tripRequestConversation.setTripRequest(tripRequestItem.getRequest());
		Intent intent = new Intent(getActivity(), MyTripRequestActivity.class);
		startActivityForResult(intent, AppConstants.SELECT_MY_TRIP_REQUEST);
	}

	public void startOpenTripRequestActivity(TripRequestItem tripRequestItem)
	{
		tripOfferConversation.reset();
		// An open request from another user is opened on the driver side: it goes through the trip
		// offer conversation, and its result goes to the driver facade.
		tripOfferConversation.setTripRequest(tripRequestItem.getRequest());
		Intent intent = new Intent(getActivity(), OpenTripRequestActivity.class);
		startActivityForResult(intent, AppConstants.SELECT_OPEN_TRIP_REQUEST);
	}

	private void startMyTripOfferActivity(TripOfferItem tripOfferItem)
	{
		tripOfferConversation.reset();
		tripOfferConversation.setTripOffer(tripOfferItem.getOffer());
		Intent intent = new Intent(getActivity(), MyTripOfferActivity.class);
		startActivityForResult(intent, AppConstants.SELECT_MY_TRIP_OFFER);
	}

	private void startMyAcceptedTripOfferActivity(TripOfferItem tripOfferItem)
	{
		// The same conversation and activity as startMyTripOfferActivity, except that the accepted
		// flag is set after reset.
		tripOfferConversation.reset();
		tripOfferConversation.setTripOffer(tripOfferItem.getOffer());
		// Shares its request code with startMyTripOfferActivity; the accepted flag on the
		// conversation is what tells the two cases apart.
		tripOfferConversation.setAccepted(true);
		Intent intent = new Intent(getActivity(), MyTripOfferActivity.class);
		startActivityForResult(intent, AppConstants.SELECT_MY_TRIP_OFFER);
	}

	private void startOpenTripOfferActivity(TripOfferItem tripOfferItem)
	{
		tripRequestConversation.reset();
		// An open offer is opened on the passenger side: the trip request conversation holds it as
		// the offer to accept, and the result goes to the passenger facade.
		tripRequestConversation.setAcceptedOffer(tripOfferItem.getOffer());
		Intent intent = new Intent(getActivity(), OpenTripOfferActivity.class);
		startActivityForResult(intent, AppConstants.SELECT_OPEN_TRIP_OFFER);
	}

	private void startOpenRegularTripOfferActivity(RegularTripOfferItem regularTripOfferItem)
	{
		regularTripRequestConversation.reset();
		// Regular offers use their own pair of conversations. This request code is routed to the
		// passenger facade together with the regular request conversation.
		regularTripRequestConversation.setAcceptedRegularTripOffer(regularTripOfferItem.getRegularOffer());
		Intent intent = new Intent(getActivity(), OpenRegularTripOfferActivity.class);
		startActivityForResult(intent, AppConstants.SELECT_OPEN_REGULAR_OFFER);
	}

	private void startMyRegularTripOfferActivity(RegularTripOfferItem regularTripOfferItem)
	{
		regularTripOfferConversation.reset();
		regularTripOfferConversation.setRegularOffer(regularTripOfferItem.getRegularOffer());
		Intent intent = new Intent(getActivity(), MyRegularTripOfferActivity.class);
		startActivityForResult(intent, AppConstants.SELECT_MY_REGULAR_TRIP_OFFER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request codes here must match the ones passed to startActivityForResult in this
		// class. Results for SELECT_MY_TRIP and SELECT_MY_REGULAR_TRIP_OFFER match neither branch
		// and are dropped.
		if(   requestCode == AppConstants.SELECT_NEW_TRIP_REQUEST
			 || requestCode == AppConstants.SELECT_MY_TRIP_REQUEST
			 || requestCode == AppConstants.SELECT_OPEN_TRIP_OFFER
			 || requestCode == AppConstants.SELECT_OPEN_REGULAR_OFFER)
		{
			// The passenger facade receives both request conversations but not the result intent.
			passengerFacade.processActivityResult(getBaseActivity(), resultCode, requestCode, tripRequestConversation, regularTripRequestConversation);
		}
		else if(   requestCode == AppConstants.SELECT_NEW_OFFER
					  || requestCode == AppConstants.SELECT_MY_TRIP_OFFER
					  || requestCode == AppConstants.SELECT_OPEN_TRIP_REQUEST)
		{
			// The driver facade receives only the offer conversation plus the returned intent.
			driverFacade.processActivityResult(getBaseActivity(), resultCode, requestCode, tripOfferConversation, data);

		}
	}

	private void addMyTripRequests(List<TripRequest> myTripRequests)
	{
		for(TripRequest request: myTripRequests)
		{
			// A request already tied to an offer is shown without candidate offers. Otherwise the
			// facade is queried for matching offers, which costs one extra facade call per
			// unlinked request.
			if(request.relatedOffer != null)
				adapter.addItem(new TripRequestItem(request, ListItem.ItemType.openTripOfferTripRequest));
			else
				adapter.addItem(new TripRequestItem(request, passengerFacade.listOffersForTripRequest(request), ListItem.ItemType.tripRequest));
		}
	}

	private void addOpenTripRequests(List<TripRequest> openTripRequests)
	{
		// The null check here lets a null list through quietly, although allListsEmpty treats null
		// as not empty.
		if(openTripRequests != null)
			for(TripRequest request: openTripRequests)
			{
				adapter.addItem(new TripRequestItem(request, ListItem.ItemType.openTripRequest));
			}
	}

	private void addMyOpenTripOffers(List<TripOffer> offers)
	{
		if(offers != null)
			for(TripOffer offer: offers)
			{
				// An offer with no linked request gets the requests matching it that have no
				// passengers yet. An offer already linked to a request is shown as a plain trip
				// offer.
				if(offer.relatedRequest == null) // offer waiting for request
					adapter.addItem(new TripOfferItem(offer, driverFacade.listRequestsForTripOfferWithoutPassengers(offer), ListItem.ItemType.openTripOfferOffer));
				else
					adapter.addItem(new TripOfferItem(offer, ListItem.ItemType.tripOffer));
			}
	}

	private void addMyRegularTripOffers(List<RegularTripOfferTemplate> regularOffers)
	{
		if(regularOffers != null)
			for(RegularTripOfferTemplate regularOffer: regularOffers)
			{
				// Every own regular offer template gets a regularOffer row, which opens
				// MyRegularTripOfferActivity on click.
				adapter.addItem(new RegularTripOfferItem(regularOffer, ListItem.ItemType.regularOffer));
			}
	}

	private void addOpenTripOffers(List<TripOffer> offers)
	{
		if(offers != null)
			for(TripOffer offer: offers)
			{
				// Rows of type openTripOffer open the passenger-side OpenTripOfferActivity on
				// click.
				adapter.addItem(new TripOfferItem(offer, ListItem.ItemType.openTripOffer));
			}
	}

	private void addOpenRegularTripOffers(List<RegularTripOfferTemplate> regularOffers)
	{
		if(regularOffers != null)
			for(RegularTripOfferTemplate regularOffer: regularOffers)
			{
				// Rows of type openRegularOffer open OpenRegularTripOfferActivity through the
				// regular request conversation.
				adapter.addItem(new RegularTripOfferItem(regularOffer, ListItem.ItemType.openRegularOffer));
			}
	}

	private void addPlannedTrips(List<TripOffer> myTrips, List<TripOffer> myAcceptedTripOffers)
	{
		// Both lists are copied into a new list, so the lists returned by the facades are not
		// reordered by the sort.
		List<TripOffer> plannedTrips = new ArrayList<>();
		if(myTrips != null)
			plannedTrips.addAll(myTrips);
		if(myAcceptedTripOffers != null)
			plannedTrips.addAll(myAcceptedTripOffers);

		Collections.sort(plannedTrips, new Comparator<TripOffer>()
		{
			@Override
			public int compare(TripOffer tripOffer1, TripOffer tripOffer2)
			{
				// Orders offers by departure time, earliest first. For example, 08:00 comes before
				// 10:00. A null offer or a null departure time compares equal.
				int result = 0;
				if(tripOffer1 != null && tripOffer2 != null)
				{
					Date departureTime1 = tripOffer1.departureTime;
					Date departureTime2 = tripOffer2.departureTime;
					if(departureTime1 != null && departureTime2 != null)
						result = departureTime1.compareTo(departureTime2);
				}
				return result;
			}
		});

		for(TripOffer offer: plannedTrips)
		{
			// Offers where the current user is a passenger become trip rows. Otherwise an offer
			// with a linked request becomes an accepted offer row. An offer without a linked
			// request also gets its passenger-less matching requests and the
			// openTripOfferAcceptedRequest type.
			if(offer.isPassenger(AppConstants.currentUser))
				adapter.addItem(new TripItem(offer, ListItem.ItemType.trip));
			else if(offer.relatedRequest != null)
				adapter.addItem(new TripAcceptedOfferItem(offer));
			else
				adapter.addItem(new TripAcceptedOfferItem(offer, driverFacade.listRequestsForTripOfferWithoutPassengers(offer), ListItem.ItemType.openTripOfferAcceptedRequest));
		}
	}

	private List<TripRequest> getMyTripRequests()
	{
		return passengerFacade.listMyTripRequests();
	}

	private List<TripOffer> getMyTrips()
	{
		return passengerFacade.listMyTrips();
	}

	private List<TripOffer> getMyAcceptedTripOffers()
	{
		return driverFacade.listMyAcceptedOffers();
	}

	private List<TripOffer> getMyOpenTripOffers()
	{
		return driverFacade.listMyOpenOffers();
	}

	private List<RegularTripOfferTemplate> getMyRegularTripOffers()
	{
		return driverFacade.listMyRegularTripOffers();
	}

	private List<TripOffer> getOpenTripOffers()
	{
		// The limit of 3 here matches the > 3L check that decides whether to show the Show More
		// footer.
		return passengerFacade.listOpenTripOffers(3L);
	}

	private List<RegularTripOfferTemplate> getOpenRegularTripOffers()
	{
		// Capped at three entries for the same reason as the open trip offers.
		return passengerFacade.listOpenRegularTripOffers(3L);
	}

	private List<TripRequest> getOpenTripRequests()
	{
		// Capped at three entries; the rest are reached through ShowOpenTripRequestsActivity.
		return driverFacade.listTripRequests(3L);
	}

	/**
	 * Its result comes back with request code SELECT_NEW_TRIP_REQUEST and is handled by the passenger
	 * facade.
	 */
	private class ActionNewTripListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getBaseActivity(), NewTripActivity.class);
			startActivityForResult(intent, AppConstants.SELECT_NEW_TRIP_REQUEST);
		}
	}

	/**
	 * Its result comes back with request code SELECT_NEW_OFFER and is handled by the driver
	 * facade.
	 */
	private class ActionNewOfferListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getBaseActivity(), NewOfferActivity.class);
			startActivityForResult(intent, AppConstants.SELECT_NEW_OFFER);
		}
	}

	private class ActionShowOpenTripRequestsListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getBaseActivity(), ShowOpenTripRequestsActivity.class);
			// Started without a request code, so nothing comes back through onActivityResult.
			startActivity(intent);
		}
	}

	private class ActionShowOpenTripOffersListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getBaseActivity(), ShowOpenTripOffersActivity.class);
			// Also started without a request code, so onActivityResult gets nothing back from the
			// full offer list.
			startActivity(intent);
		}
	}

	private class ActionShowOpenRegularTripOffersListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getBaseActivity(), ShowOpenRegularTripOffersActivity.class);
			// Started without a request code, like the other Show More footers.
			startActivity(intent);
		}
	}

	private MainActivity getMainActivity()
	{
		// The cast requires the hosting activity to be a MainActivity; any other host throws
		// ClassCastException.
		return (MainActivity) getBaseActivity();
	}

	// Builds the default share intent
	private Intent getDefaultIntent()
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The body begins with a newline in front of the share text.
		String shareBody = "\n" + getString(R.string.share_text);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_subject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		return sharingIntent;
	}
}
