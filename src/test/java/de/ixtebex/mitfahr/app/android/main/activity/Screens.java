package de.ixtebex.mitfahr.app.android.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.TestSupport;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the user on the screens: rows of a list, dialogs, and the results handed back.
 */
public class Screens {

    /** Signs in, opens the launcher and runs the sync it starts. */
    public static MainActivity main(de.ixtebex.hoerimit.common.service.AuthenticateResponse session) throws Exception {
        TestSupport.signIn(session);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.sync();
        return main;
    }

    public static ListView dashboard(Activity main) {
        return (ListView) main.findViewById(R.id.listView);
    }

    public static ListView list(Activity host) {
        ShadowLooper.idleMainLooper();
        return (ListView) host.findViewById(android.R.id.list);
    }

    public static int position(ListView list, ListItem.ItemType type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).getType() == type) {
                return i;
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    /** The view of the first row of that type, as the list draws it. */
    public static View row(ListView list, ListItem.ItemType type) {
        return list.getAdapter().getView(position(list, type), null, list);
    }

    /** Taps the first row of that type. */
    public static void tap(ListView list, ListItem.ItemType type) {
        int position = position(list, type);
        list.performItemClick(row(list, type), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the positive button of the dialog on top. */
    public static void confirm() {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen that the caller started last. */
    public static <T extends Activity> T opened(Activity caller, Class<T> type) {
        Intent intent = Shadows.shadowOf(caller).peekNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getName() + " but " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Hands the result of a finished screen back to the caller that started it for a result, then
     * runs the sync that the main screen starts when it comes back to the front.
     */
    public static void handBack(Activity caller, Activity finished) throws Exception {
        Intent started = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
        TestSupport.sync();
    }
}
