package de.ixtebex.mitfahr.app.android.main.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.RegularTripOfferItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripOfferItemAdapter;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripOfferConversation;

/**
 * The driver's regular offer, held by RegularTripOfferConversation: its route, weekdays and time,
 * and its deletion.
 */
public class MyRegularTripOfferActivity extends BaseActivity {

    private RegularTripOfferConversation regularTripOfferConversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_regular_trip_offer);
        regularTripOfferConversation = RegularTripOfferConversation.getInstance();
        TripOfferItemAdapter adapter = new TripOfferItemAdapter(this);
        adapter.addItem(new RegularTripOfferItem(regularTripOfferConversation.getRegularOffer(), ListItem.ItemType.regularOffer));
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.myregulartripoffer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_delete_regular_trip_offer) {
            onDeleteRegularTripOffer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onDeleteRegularTripOffer() {
        alert(R.string.activity_my_trip_offer_delete_trip_offer_alert_title, R.string.activity_my_trip_offer_delete_trip_offer_alert_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getFactory().getDriverFacade().deleteRegularTripOffer(MyRegularTripOfferActivity.this, regularTripOfferConversation.getRegularOffer());
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }
}
