package de.ixtebex.mitfahr.app.android.main.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.conversation.ShowTripConversation;

/**
 * Shows the departure and destination from ShowTripConversation as markers on a map. It also turns
 * on the user's own location layer once fine location permission is granted.
 */
public class ShowTripActivity extends BaseActivity implements OnMapReadyCallback {
    private static final String TAG = ShowTripActivity.class.getSimpleName();

    private ShowTripConversation showTripConversation;

    private GoogleMap googleMap;
    private boolean mapRequested;
    private FrameLayout contentLayout;

    /**
     * onRequestPermissionsResult only acts on results that carry this request code.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_trip);
        setTitle(R.string.activity_show_trip_title);

        // The camera is moved in a layout listener on this root view (see updateCamera).
        contentLayout = (FrameLayout) findViewById(android.R.id.content);

        showTripConversation = ShowTripConversation.getInstance();

        // initialize google map
        initMap(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.showtrip, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ids not checked below.
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_mapview_normal) {
            setMapViewType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (itemId == R.id.menu_mapview_satellite) {
            setMapViewType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        return true;
    }

    /**
     * Sets map type for {@link #googleMap}.
     *
     * @param mapViewType map display type, one of the GoogleMap.MAP_TYPE_* values (NONE, NORMAL, SATELLITE, TERRAIN, HYBRID)
     */
    private void setMapViewType(int mapViewType) {
        // Stays null until onMapReady. A map type picked before then is ignored, and onMapReady
        // sets NORMAL anyway.
        if (googleMap != null)
            googleMap.setMapType(mapViewType);
    }

    /**
     * Initialize map fragment and register callback.
     *
     * @param callback callback for map ready
     */
    private void initMap(OnMapReadyCallback callback) {
        // Obtain the map from the MapFragment.
        if (googleMap == null && !mapRequested) {
            mapRequested = true;
            // The layout must contain a MapFragment with id map, or the cast or the call below
            // fails.
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // Both onCreate and onResume call this. The guard lets only the first call request the
            // map.
            mapFragment.getMapAsync(callback);
        }
    }

    /**
     * Draw markers for the map.
     */
    private void drawMarkers() {
        // Expects googleMap to be set; only onMapReady calls this.
        Stop departure = showTripConversation.getDeparture();
        Stop destination = showTripConversation.getDestination();

        // Both stops are required. If either is missing, nothing is drawn and the camera keeps its
        // default position.
        if (departure != null && destination != null) {
            googleMap.addMarker(createMarker(departure, R.drawable.ic_departure_blue));
            googleMap.addMarker(createMarker(destination, R.drawable.ic_destination_blue));

            // The bounds span both stops, so the camera can fit both markers.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(departure.getLat(), departure.getLon()));
            builder.include(new LatLng(destination.getLat(), destination.getLon()));
            LatLngBounds bounds = builder.build();

            updateCamera(bounds);
        } else {
            Log.e(TAG, "departure and destination must not be null");
        }
    }

    /**
     * Utility method to create map marker options. Coordinates and title are taken from the {@link Stop},
     * the icon from the given resource.
     *
     * @param stop           source data for coordinates
     * @param iconResourceId resource id
     * @return marker options
     */
    private MarkerOptions createMarker(Stop stop, int iconResourceId) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(stop.getLat(), stop.getLon()));
        markerOptions.title(stop.getName());
        markerOptions.icon(BitmapDescriptorFactory.fromResource(iconResourceId));

        return markerOptions;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initMap(this);
    }

    /**
     * Update camera for {@link #googleMap}. Both markers will be displayed.
     *
     * @param bounds map bounds
     */
    private void updateCamera(final LatLngBounds bounds) {
        // move the camera only once the view has been laid out,
        // newLatLngBounds() needs a map with a size
        ViewTreeObserver vto = contentLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the camera moves only once, not on every later
                // layout pass.
                contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // 80 is the padding in pixels between the bounds and the map edge.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;


        // Each map delivered here starts in normal mode. The menu can switch it afterwards.
        setMapViewType(GoogleMap.MAP_TYPE_NORMAL);

        // draw markers for departure and destination
        drawMarkers();

        // check if the correct permission has already been granted for google map usage
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // setMyLocationEnabled needs the permission, so it is checked before the call.
            enableLocationOnMap();
        } else {
            // Permission to access the location is missing.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            // Only one permission is requested, so only the first entry is read. An empty result
            // means the request was cancelled.
            if (grantResults.length > 0 && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
                // permission has been granted, continue as usual
                if (grantResults[0] == 0) {
                    enableLocationOnMap();
                }

            }
        }
    }

    /**
     * @throws SecurityException Permission granted (ACCESS_FINE_LOCATION) is required
     */
    private void enableLocationOnMap() throws SecurityException {
        // enable my location layer
        googleMap.setMyLocationEnabled(true);

        // enable my location button
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    }
}
