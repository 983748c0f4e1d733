/*
 * Lets the user pick a stop in one of two ways: by tapping a stop marker on a Google map, or by
 * switching to a custom-location mode where the map centre is turned into an address. onCreate
 * wires the views and asks for the map asynchronously. onMapReady stores the map, installs the
 * click listeners and draws every stop from the StopDAO, keeping a marker-to-stop map that the
 * marker listener reads. Typing in the action-bar SearchView moves the camera to the matching
 * stops. In custom-location mode each camera change starts a background reverse-geocode, and its
 * address becomes a new Stop. The select button writes the chosen stop into both trip
 * conversations, returns the stop type in the result intent and finishes.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.conversation.NewRegularTripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.NewTripConversation;
import de.ixtebex.mitfahr.app.android.main.dao.StopDAO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/*
 * Activity to search for stops.
 * When Activity finishes, module variable STOP_TYPE contains;
 * NewTripConversation.DEPARTURE_STOP, if selected stop was as departure or
 * NewTripConversation.DESTINATION_STOP, if selected stop was as destination.
 *
 * A map is shown with markers for each stop location.
 */
public class SearchStopActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Request code used when onMapReady asks for fine location, and checked again in
     * onRequestPermissionsResult to recognise the answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
    public static final String TAG = SearchStopActivity.class.getSimpleName();
    /**
     * Used both as the extra key read in onCreate and as the key of the stop type put back into
     * the result intent.
     */
    public static String STOP_TYPE = "departue_type"; // holds, if selected stop is departure or destination (or other)

    private StopDAO stopDAO;
    private SearchView searchView;           // the search query
    private Button btnSelectStop;            // Button to add new transportOption; only active, if data are entered
    private GoogleMap googleMap;             // Maps object
    private Stop selectedStop;               // remember the selected stop
    /**
     * Any value other than NewTripConversation.DEPARTURE_STOP is handled as destination, both in
     * the title and in the select button.
     */
    private int selectedStopType;            // remember, if stop is departure or destination
    private Button btnDeleteAddressField;
    private LocationManager mLocationManager;
    /**
     * Rebuilt by drawMarkers() on each call and read by the marker click listener to turn a tapped
     * marker back into its Stop.
     */
    private HashMap<Marker, Stop> stopMarkerMap;
    private LatLngBounds currentCameraBounds;
    private FrameLayout contentLayout;
    private EditText currentAddressET;
    private FrameLayout addressInputLayout;
    private ImageView positionIcon;
    private Menu optionsMenu;
    /**
     * Flipped by setupCustomLocation; while true the address bar and centre icon are shown and
     * camera moves trigger reverse-geocoding.
     */
    private boolean showAddressAndLocation = false;

    /**
     * Set to false after one completion so the rewritten query does not complete again. It is set
     * back to true once a query matches stops in more than one city.
     */
    private boolean doAutoComplete = true;  // complete the search query with the city name, if all results share it

    /**
     * Outer instance for the anonymous listeners in setupCustomLocation, where this refers to the
     * listener.
     */
    private SearchStopActivity searchStopActivity = this;

    // save the task we started in the Activity
    private LoadNewAddressForPosition newAddress = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_stop);
        contentLayout = (FrameLayout) findViewById(android.R.id.content);

        // store stop type
        selectedStopType = getIntent().getIntExtra(STOP_TYPE, NewTripConversation.DEPARTURE_STOP);

        // update title bar
        if (NewTripConversation.DEPARTURE_STOP == selectedStopType) {
            setTitle(R.string.activity_search_stop_title_departure);
        } else {
            setTitle(R.string.activity_search_stop_title_destination);
        }

        // set view
        btnSelectStop = (Button) findViewById(R.id.btnSelectStop);
        // Stays disabled until selectedStop is set, either by a marker tap or by
        // setNewAddressAndStop.
        btnSelectStop.setEnabled(false);

        // setup DAO
        stopDAO = getFactory().getStopDAO();

        // setup views
        positionIcon = (ImageView) findViewById(R.id.currentLocationIcon);
        currentAddressET = (EditText) findViewById(R.id.currentLocationAddressField);
        addressInputLayout = (FrameLayout) findViewById(R.id.currentLocationAddressFieldLayout);
        btnDeleteAddressField = (Button) findViewById(R.id.delete_address_btn);

        btnDeleteAddressField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAddressET.setText(null, null);
            }
        });
        addAddressDeleteButtonListener();
        addListeners();
        // googleMap is null until onMapReady runs. setMapViewType checks for that, while
        // setupCustomLocation and drawMarkers use the map directly.
        initMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.searchstop, menu);
        optionsMenu = menu;

        // Binds the SearchView to this activity's searchable configuration from the SearchManager.
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();

        if (null != searchView) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
            // Keeps the query field expanded instead of collapsing it to an icon.
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint(getString(R.string.map_find_location));

            setSearchTextColour(searchView);
        }

        // react on events related to search text
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does not start a lookup. It only hides the keyboard and shows the
                // not-found toast, since the stops are already filtered on every text change.
                hideSoftKeyboard();
                Toast.makeText(getApplicationContext(), R.string.activity_search_stop_toast_stop_not_found,
                        Toast.LENGTH_LONG).show();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // filter the stops while typing
                drawMarkers(s);
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        int i = item.getItemId();

        // The Home arrow closes the activity without setting a result.
        if (i == android.R.id.home) {
            hideSoftKeyboard();
            finish();

        } else if (i == R.id.menu_search) {
            // setupCustomLocation toggles the mode, so tapping the search item while custom
            // location is on switches it off.
            if (showAddressAndLocation)
                setupCustomLocation();

        } else if (i == R.id.menu_mapview_normal) {
            setMapViewType(GoogleMap.MAP_TYPE_NORMAL);

        } else if (i == R.id.menu_mapview_satellite) {
            setMapViewType(GoogleMap.MAP_TYPE_SATELLITE);

        } else if (i == R.id.menu_mapsview_custom_location) {
            // Collapses the open search action view before the mode is toggled.
            if (!searchView.isIconified()) {
                // clear input field
                MenuItem currentSearch = optionsMenu.findItem(R.id.menu_search);
                currentSearch.collapseActionView();
            }
            setupCustomLocation();
        }

        // Every item, known or not, is reported as handled.
        return true;
    }

    /**
     * On the first call it installs the camera-change and address-entry listeners,
     * reverse-geocodes the current centre and shows the address bar. The next call removes only
     * the camera listener and hides the bar; the editor listener stays in place.
     */
    private void setupCustomLocation() {
        if (!showAddressAndLocation) {

            // register listener for location changes
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Cancels the previous lookup so only the newest camera position produces an
                    // address. doInBackground checks isCancelled before and after the geocoder
                    // call, and a cancelled AsyncTask skips onPostExecute.
                    if (null != newAddress)
                        newAddress.cancel(true);
                    newAddress = new LoadNewAddressForPosition(searchStopActivity, cameraPosition);
                    newAddress.execute();
                }
            });

            // register listener for Address change
            currentAddressET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String address = currentAddressET.getText().toString();
                    List list = Arrays.asList(EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE);

                    // Fires on the IME search or done action even with empty text, or on a
                    // hardware Enter key-down when the field is not empty. For example, Enter with
                    // "" does nothing, but the IME done action with "" still runs a lookup.
                    if (list.contains(actionId) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !address.isEmpty())) {

                        hideSoftKeyboard();
                        // The geocoder blocks, so it runs in the background.
                        new AsyncTask<String, Void, LatLng>() {
                            @Override
                            protected LatLng doInBackground(String... addresses) {
                                // getLocationFromAddress blocks on the geocoder, so it is called
                                // only here, on the background thread.
                                return getLocationFromAddress(addresses[0]);
                            }

                            @Override
                            protected void onPostExecute(LatLng locationFromAddress) {
                                // Moving the camera fires the camera-change listener installed
                                // above, so the new centre is reverse-geocoded into the field and
                                // into selectedStop.
                                if (null != locationFromAddress)
                                    moveCameraTo(locationFromAddress);
                                else
                                    Toast.makeText(getApplicationContext(), R.string.text_search_address_not_found,
                                            Toast.LENGTH_SHORT).show();
                            }
                        }.execute(currentAddressET.getText().toString());
                    }
                    // The editor action counts as consumed even when no lookup was started.
                    return true;
                }
            });


            // look up address of current camera position
            LoadNewAddressForPosition newAddress = new LoadNewAddressForPosition(searchStopActivity,
                    googleMap.getCameraPosition());
            // Geocodes the current centre right away, so the field is filled before the user moves
            // the map.
            newAddress.execute();
            showAddressAndLocation = true;
            showAddressBarAndLocationIcon(showAddressAndLocation);
        } else {
            // Without the listener, camera moves no longer change selectedStop. The last stop and
            // the enabled button remain as they were.
            googleMap.setOnCameraChangeListener(null);
            showAddressAndLocation = false;
            showAddressBarAndLocationIcon(showAddressAndLocation);
        }
    }

    /*
     * Moves the camera to the specified location
     */
    private void moveCameraTo(LatLng locationFromAddress) {

        // moveCamera jumps without animation, and in custom-location mode this still fires the
        // camera-change listener.
        CameraUpdate newPosition = CameraUpdateFactory.newLatLng(locationFromAddress);
        googleMap.moveCamera(newPosition);
    }

    private void setMapViewType(int viewType) {
        // Menu items can be chosen before onMapReady has stored the map.
        if(googleMap != null){
            googleMap.setMapType(viewType);
        }
    }

    /**
     * Forward-geocodes free text to the first match's coordinates. It returns null when the
     * geocoder returns null or anything throws, for example an IOException from the lookup, or
     * get(0) on an empty list.
     */
    private LatLng getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 1);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);

            p1 = new LatLng(location.getLatitude(), location.getLongitude() );

        } catch (Exception ex) {

            Log.w(TAG, "getLocationFromAddress: ", ex);
        }

        return p1;
    }

    private void showAddressBarAndLocationIcon(boolean show) {

        if (show) {
            // add view to manipulate position and detect, when position stops animating
            googleMap.setPadding(0, dpToPixels(50), 0, 0);
            positionIcon.setVisibility(View.VISIBLE);

            addressInputLayout.setVisibility(View.VISIBLE);
            // Slides the bar down 50 dp and fades it to full opacity over 300 ms.
            addressInputLayout.animate()
                    .translationY(dpToPixels(50))
                    .alpha(1.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            addressInputLayout.setVisibility(View.VISIBLE);
                        }
                    });
            // jump to last known position
            Location lastKnownLocation = getLastKnownLocation();
            if (null != lastKnownLocation) {
                LatLng latlng = new LatLng(lastKnownLocation.getLatitude(),
                        lastKnownLocation.getLongitude());
                moveCameraTo(latlng);
            }

        } else {

            googleMap.setPadding(0, 0, 0, 0);
            positionIcon.setVisibility(View.GONE);

            // API 21 and above slide and fade the bar back and hide it when the animation ends.
            // Older versions hide it at once.
            if (Build.VERSION.SDK_INT >= 21) {   // Lollipop
                addressInputLayout.animate()
                        .translationY(0)
                        .alpha(0.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                addressInputLayout.setVisibility(View.GONE);
                            }
                        });
            } else {
                addressInputLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent pixels equivalent to dp depending on device density
     */
    private int dpToPixels(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 50 dp at
        // density 2.0 gives 100.5 and becomes 100, and 25 dp at density 1.5 gives 38.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Binds the delete button to clear the text of the address field.
     */
    private void addAddressDeleteButtonListener() {

        btnDeleteAddressField = (Button) findViewById(R.id.delete_address_btn);
        btnDeleteAddressField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAddressET.setText(null, null);
            }
        });
    }

    private void addListeners() {

        btnSelectStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Writes the stop into both conversation singletons, so either the one-off or the
                // regular offer flow can read it.
                if (NewTripConversation.DEPARTURE_STOP == selectedStopType) {
                    NewTripConversation.getInstance().setDeparture(selectedStop);
                    NewRegularTripOfferConversation.getInstance().setDeparture(selectedStop);
                } else {
                    NewTripConversation.getInstance().setDestination(selectedStop);
                    NewRegularTripOfferConversation.getInstance().setDestination(selectedStop);
                }
                // returns selected STOP to caller
                Intent returnIntent = new Intent();
                // Only the stop type travels back in the intent; the caller reads the stop itself
                // from the conversations.
                returnIntent.putExtra(SearchStopActivity.STOP_TYPE, selectedStopType);
                setResult(RESULT_OK, returnIntent);
                finish(); // closes this activity
            }
        });
    }

    private void initMap() {
        // Until onMapReady stores the map, each call from onCreate or onResume asks the fragment
        // again.
        if (googleMap == null) {
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Returns the most accurate cached fix among enabled providers. It returns null without
     * fine-location permission, with GPS disabled, or when no provider has a fix.
     */
    private Location getLastKnownLocation() {

        Location bestLocation = null;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && checkIfLocationIsActive()) {

            mLocationManager = (LocationManager) getApplicationContext()
                    .getSystemService(LOCATION_SERVICE);
            List<String> providers = mLocationManager.getProviders(true);

            for (String provider : providers) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {    // this provider did not return a location for the current user
                    continue;
                }
                // else, if no position was previously found, assign it to this one;
                // if one was found, then only reset, if its accuracy is better
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }

        return bestLocation;
    }

    /**
     * Check, if the GPS location provider is enabled
     * @return true, if location is active
     */
    private boolean checkIfLocationIsActive() {
        // Only the GPS provider is checked, so with GPS off no last known location is used even if
        // other providers are enabled. Any exception yields false.
        LocationManager lm = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.i(TAG, "checkIfLocationIsActive: ", ex);
        }

        return gps_enabled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // If request is cancelled, the result arrays are empty.
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {

            // An empty grantResults array means the request was cancelled. The extra
            // checkSelfPermission confirms the grant before the my-location layer is enabled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            }
        }
    }

    /**
     * Adds a marker for every stop, records each in stopMarkerMap and fits the camera to all of
     * them once the layout is done.
     */
    private void drawMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // A fresh map replaces the old one on each call. Markers from earlier calls stop resolving
        // to a stop.
        stopMarkerMap = new HashMap<>();
        List<Stop> allStops = stopDAO.getAllStops();
        // Returning here also avoids building LatLngBounds from zero points, which the builder
        // rejects.
        if (allStops == null || allStops.isEmpty()) {
            return;
        }
        // loop over all stops
        for (Stop s : stopDAO.getAllStops()) {
            // map all stops
            LatLng location = new LatLng(s.getLat(), s.getLon());
            builder.include(location);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(location);
            markerOptions.title(s.getName());

            // Adding a marker to the map
            Marker marker = googleMap.addMarker(markerOptions);
            stopMarkerMap.put(marker, s);
        }
        LatLngBounds bounds = builder.build();
        // Deferred to the next layout pass, because newLatLngBounds needs the map view's size.
        updateMapsCameraLocation(bounds);
    }

    /**
     * Does not change the markers. It moves the camera to the stops matching the query and may
     * replace the query with the shared city name.
     */
    private void drawMarkers(String village) {
        boolean showTypeAheadText = true; // true, while all found stops belong to only one city

        String tempVillageName = "";

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The stops are matched against the raw query text.
        List<Stop> stops = stopDAO.getStopsForString(village);

        // With no matches the camera stays where it is.
        if (stops == null || stops.isEmpty()) {
            return;
        }
        // loop over all stops
        for (Stop s : stops) {
            // check, if stops are only for one village
            if (tempVillageName != "" && !tempVillageName.equals(s.getCity())) {
                showTypeAheadText = false;
                doAutoComplete = true;

            }
            tempVillageName = s.getCity();

            // map all stops
            LatLng location = new LatLng(s.getLat(), s.getLon());
            builder.include(location);
        }

        // For example, typing "Ber" where all matches share one city replaces the query with that
        // city name plus a space. The resulting text change calls this method again, but
        // doAutoComplete is now false, so it does not repeat.
        if (showTypeAheadText && doAutoComplete) {
            hideSoftKeyboard();
            searchView.setQuery(tempVillageName + " ", false);
            doAutoComplete = false;
        }
        LatLngBounds bounds = builder.build();
        // 80 is the padding in pixels kept between the bounds and the map edges.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the map request if onMapReady has not yet stored a map.
        initMap();
    }

    /*
     * Update map camera to bounds
     */
    private void updateMapsCameraLocation(final LatLngBounds bounds) {
        ViewTreeObserver vto = contentLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the camera is fitted only once, on the first
                // layout after this call.
                contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
            }
        });
    }

    private void setSearchTextColour(SearchView searchView) {

        // Looks up the framework's internal search_plate view by resource name. If it is not
        // found, nothing changes.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * When position is changing, call this method to pass calculated address to screen enties
     *
     * @param address to pass to screen entry
     */
    private void setNewAddressAndStop(Address address) {
        // Needs both the first address line and the locality. Otherwise the field, selectedStop
        // and the button stay unchanged.
        if (address == null || address.getAddressLine(0) == null || address.getLocality() == null)
            return;

        // store new stop
        String newAddress = address.getAddressLine(0) + ", " + address.getLocality();
        currentAddressET.setText(newAddress);

        // update gloabal stop
        selectedStop = new Stop(newAddress, address.getLocality(), address.getAddressLine(0),
                address.getLongitude(), address.getLatitude());

        // A geocoded address is enough to enable selection, just like a marker tap.
        btnSelectStop.setEnabled(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if(googleMap == null) {
            Toast.makeText(getApplicationContext(),
                    "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Changing map type
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // When the system says a rationale should be shown, no request is made and the
            // my-location layer stays off.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // request the permission only, if no explanation is needed
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // The answer arrives in onRequestPermissionsResult with this request code.
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                }
            } else {// Show the current location in Google Map
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            }

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    // A marker not in stopMarkerMap gives null, and returning true consumes the
                    // tap. Known stops return false, so the map's default tap handling still runs.
                    selectedStop = stopMarkerMap.get(marker);
                    if (null == selectedStop) {
                        return true;
                    }
                    btnSelectStop.setEnabled(true);
                    return false;
                }
            });
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    hideSoftKeyboard();
                }
            });

            // Stored only after setup; drawMarkers() below reads this field.
            this.googleMap = googleMap;

            drawMarkers();
        }
    }

    /**
     * Looks up the address of a camera position in the background and passes it to the activity.
     */
    private class LoadNewAddressForPosition extends AsyncTask<Void, Void, Address> {

        private SearchStopActivity activity;
        private CameraPosition cameraPosition;

        public LoadNewAddressForPosition (SearchStopActivity activity, CameraPosition cameraPosition) {
            this.activity = activity;
            this.cameraPosition = cameraPosition;
        }

        @Override
        protected Address doInBackground(Void... params) {
            try {

                // Skips the blocking lookup when a newer camera change cancelled this task before
                // it began.
                if (isCancelled())
                    return null;

                Geocoder geo = new Geocoder(activity, Locale.getDefault());
                List<Address> addresses = geo.getFromLocation(cameraPosition.target.latitude, cameraPosition.target.longitude, 1);
                // Checked again after the blocking call, so a result for a stale camera position
                // is dropped.
                if (isCancelled() || addresses.isEmpty()) {
                    return null;
                }

                // just take first, if there are several anyway
                if (!addresses.isEmpty()) {
                    return addresses.get(0);
                }
            } catch (Exception e) {
                Log.w(TAG, "doInBackground: ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address result) {
            super.onPostExecute(result);
            // pass address to the activity
            if (null != result) {
                // The address becomes the new selectedStop through the outer activity.
                activity.setNewAddressAndStop(result);
            }
        }
    }
}
