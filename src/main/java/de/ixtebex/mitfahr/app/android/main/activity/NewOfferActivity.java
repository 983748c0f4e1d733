/*
 * Lets the user create a ride offer, either one-time or regular, using a shared
 * departure/destination fragment and two detail fragments switched by action bar tabs. Both
 * conversation objects, obtained through getInstance, get the same departure, destination and
 * message, so either tab can be submitted with the shared fields already set. The selected tab
 * position is stored in the regular conversation and restored in onStart. Send asks for a message
 * in a dialog and then returns RESULT_OK with the current tab key. The fragments call back through
 * the interface methods to trigger validation and to enable or disable the send button.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.DepartureAndDestinationFragment;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.OnceOfferFragment;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.RegularOfferFragment;
import de.ixtebex.mitfahr.app.android.main.conversation.NewRegularTripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.NewTripConversation;
import de.ixtebex.mitfahr.app.android.main.util.EditTextDialogListener;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

public class NewOfferActivity extends BaseActivity implements RegularTripOfferActivityInterface {

    public static final String ONCE_TAB = "once";
    public static final String REGULAR_TAB = "regular";

    /**
     * Filled from resources in onCreate; the tab listener tells tabs apart by comparing their text
     * with this value and REGULAR_TEXT, so the two strings must differ and be set before onStart
     * builds the tabs.
     */
    private static String ONCE_TEXT;

    private static String REGULAR_TEXT;

    public static final int ONCE_TAB_POSITION = 0;
    public static final int REGULAR_TAB_POSITION = 1;

    private Button btnSend;

    private Button btnReset;

    DepartureAndDestinationFragment departureAndDestinationFragment;

    OnceOfferFragment onceOfferFragment;

    RegularOfferFragment regularOfferFragment;

    /**
     * Set by the tab listener to ONCE_TAB or REGULAR_TAB; read by isConversationValid and sent
     * back as the activity result, and stays null until a tab has been selected.
     */
    String currentTabString;

    private NewTripConversation newOnceTripOfferConversation;

    private NewRegularTripOfferConversation newRegularTripOfferConversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_offer);

        setTitle(R.string.activity_new_offer_title);

        ONCE_TEXT = getString(R.string.activity_new_offer_tab_once);
        REGULAR_TEXT = getString(R.string.activity_new_offer_tab_regular);

        newOnceTripOfferConversation = NewTripConversation.getInstance();
        newRegularTripOfferConversation = NewRegularTripOfferConversation.getInstance();
        // Conversations are cleared only on a fresh start, so entries survive recreation such as a
        // rotation, where savedInstanceState is non-null.
        if (savedInstanceState == null) {
            newOnceTripOfferConversation.reset();
            newRegularTripOfferConversation.reset();
        }
        // The fragments are looked up by id, so they must be declared in activity_new_offer; the
        // casts fail if those ids hold other fragment types.
        departureAndDestinationFragment =
            (DepartureAndDestinationFragment) getFragmentManager().findFragmentById(R.id.chooseDepDes);
        onceOfferFragment = (OnceOfferFragment) getFragmentManager().findFragmentById(R.id.chooseOnceInfo);
        regularOfferFragment = (RegularOfferFragment) getFragmentManager().findFragmentById(R.id.chooseRegularInfo);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnReset = (Button) findViewById(R.id.btnReset);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewOfferActivity.this.alert(
                    R.string.activity_new_offer_alert_title, R.string.activity_new_offer_alert_msg,
                    new EditTextDialogListener(NewOfferActivity.this, NewOfferActivity.this
                        .getString(R.string.activity_new_trip_offer_default_message)) {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            super.onClick(dialog, which);
                            // An empty message falls back to the default text, so both
                            // conversations always get a non-empty message.
                            if (!Strings.isEmpty(getMessage())) {
                                newOnceTripOfferConversation.setMessage(getMessage());
                                newRegularTripOfferConversation.setMessage(getMessage());
                            } else {
                                newOnceTripOfferConversation.setMessage(NewOfferActivity.this
                                    .getString(R.string.activity_new_trip_offer_default_message));
                                newRegularTripOfferConversation.setMessage(NewOfferActivity.this
                                    .getString(R.string.activity_new_trip_offer_default_message));
                            }
                            // The caller learns which kind of offer was created: EXTRA_TEXT holds
                            // "once" or "regular".
                            final Intent data = new Intent();
                            data.putExtra(Intent.EXTRA_TEXT, currentTabString);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
            }

        });

        // Clears both conversations first, then re-reads them into all three fragments, so the
        // form shows the reset state.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newOnceTripOfferConversation.reset();
                newRegularTripOfferConversation.reset();
                initFields();
                hideSoftKeyboard();
            }

        });

        // Only the regular fragment is hidden here, so the one-time fragment is visible until a
        // tab listener hides it.
        getFragmentManager().beginTransaction().hide(regularOfferFragment).commit();

    }

    private void initFields() {
        departureAndDestinationFragment.initFields();
        onceOfferFragment.initFields();
        regularOfferFragment.initFields();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after each restart; this guard adds the tabs only once per activity
        // instance.
        if (getActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
            final ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            ActionBar.TabListener tabListener = new ActionBar.TabListener() {

                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

                    if (tab.getText().equals(ONCE_TEXT)) {
                        currentTabString = ONCE_TAB;
                        // Keeping the position in the regular conversation lets the selection
                        // outlive this activity instance, for example position 1 reopens the
                        // regular tab.
                        getNewRegularTripOfferConversation().selectedTabPosition = ONCE_TAB_POSITION;
                        // Asks the fragment to re-check its conversation before it is shown,
                        // because the shared departure and destination may have changed while the
                        // other tab was active.
                        onceOfferFragment.isConversationValid();
                        getFragmentManager().beginTransaction().show(onceOfferFragment).commit();
                    } else if (tab.getText().equals(REGULAR_TEXT)) {
                        currentTabString = REGULAR_TAB;
                        getNewRegularTripOfferConversation().selectedTabPosition = REGULAR_TAB_POSITION;
                        regularOfferFragment.isConversationValid();
                        getFragmentManager().beginTransaction().show(regularOfferFragment).commit();
                    }
                }

                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                    // do nothing

                }

                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                    // Hiding on unselect and showing on select keeps exactly one detail fragment
                    // visible at a time.
                    if (tab.getText().equals(ONCE_TEXT)) {
                        getFragmentManager().beginTransaction().hide(onceOfferFragment).commit();
                    } else if (tab.getText().equals(REGULAR_TEXT)) {
                        getFragmentManager().beginTransaction().hide(regularOfferFragment).commit();
                    }

                }
            };
            ActionBar.Tab once = actionBar.newTab().setText(ONCE_TEXT).setTabListener(tabListener);
            // The second argument of addTab marks whichever tab matches the stored position as
            // selected.
            actionBar.addTab(once, getNewRegularTripOfferConversation().selectedTabPosition == ONCE_TAB_POSITION);
            ActionBar.Tab regular = actionBar.newTab().setText(REGULAR_TEXT).setTabListener(tabListener);
            actionBar.addTab(regular, getNewRegularTripOfferConversation().selectedTabPosition == REGULAR_TAB_POSITION);

        }
        // Runs on every start, also when the tabs already exist, so the stored position always
        // wins; e.g. position 1 selects the regular tab.
        getActionBar().setSelectedNavigationItem(getNewRegularTripOfferConversation().selectedTabPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, whether or not it was the home button.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case android.R.id.home:
            hideSoftKeyboard();
            finish();
            return true;
        default:
            break;
        }
        return true;
    }

    /**
     * set the departure stop to the conversation objects
     * 
     * @param departure
     */
    @Override
    public void setDeparture(Stop departure) {
        newOnceTripOfferConversation.setDeparture(departure);
        newRegularTripOfferConversation.setDeparture(departure);
    }

    /**
     * set the destination stop to the conversation objects
     * 
     * @param destination
     */
    @Override
    public void setDestination(Stop destination) {
        newOnceTripOfferConversation.setDestination(destination);
        newRegularTripOfferConversation.setDestination(destination);

    }

    public Button getBtnSend() {
        return btnSend;
    }

    public void setBtnSend(Button btnSend) {
        this.btnSend = btnSend;
    }

    /**
     * returns the singleton instance of NewRegularTripOfferConversation
     * 
     * @return the singleton instance of NewRegularTripOfferConversation
     */
    @Override
    public NewRegularTripOfferConversation getNewRegularTripOfferConversation() {
        return newRegularTripOfferConversation;
    }

    public void setNewRegularTripOfferConversation(NewRegularTripOfferConversation newRegularTripOfferConversation) {
        this.newRegularTripOfferConversation = newRegularTripOfferConversation;
    }

    /**
     * returns the singleton instance of NewOnceTripOfferConversation
     * 
     * @return the singleton instance of NewOnceTripOfferConversation
     */
    public NewTripConversation getNewOnceTripOfferConversation() {
        return newOnceTripOfferConversation;
    }

    public void setNewOnceTripOfferConversation(NewTripConversation newOnceTripOfferConversation) {
        this.newOnceTripOfferConversation = newOnceTripOfferConversation;
    }

    /**
     * Routes validation to the fragment of the current tab; any value other than ONCE_TAB is
     * treated as the regular tab.
     */
    @Override
    public void isConversationValid() {
        if (currentTabString.equals(ONCE_TAB)) {
            onceOfferFragment.isConversationValid();
        } else {
            regularOfferFragment.isConversationValid();
        }

    }

    /**
     * Fragments call this with their validation result to enable or disable sending.
     */
    @Override
    public void setButtonEnabled(boolean enabled) {
        getBtnSend().setEnabled(enabled);
    }

}
