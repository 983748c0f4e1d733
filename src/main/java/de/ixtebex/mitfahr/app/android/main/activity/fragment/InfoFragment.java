/*
 * Shows an about dialog. onCreateView inflates the info layout, makes the developer and owner
 * contact texts follow links when tapped, and fills the version view from the package manager.
 * onActivityCreated then puts the launcher icon and the app name into the dialog's title. The
 * left-icon window feature is requested in onCreateView so that the later
 * setFeatureDrawableResource call has a feature to draw into.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.R;

public class InfoFragment extends DialogFragment {

    /**
     * Log tag, taken from the class's simple name.
     */
    private static final String TAG = InfoFragment.class.getSimpleName();

	/**
	 * These views are bound in onCreateView and stay null until it runs.
	 */
	TextView tTelephoneDeveloper;
    TextView tMailToDeveloper;
    TextView tWebsiteDeveloper;
    TextView tTelephoneOwner;
    TextView tMailToOwner;
    TextView tWebsiteOwner;
    TextView tVersion;

	/**
	 * Returns a fresh instance with no arguments bundle set.
	 */
	public static InfoFragment newInstance() {
		return new InfoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

		tTelephoneDeveloper = (TextView) view.findViewById(R.id.text_info_telephone);
        tMailToDeveloper = (TextView) view.findViewById(R.id.text_info_mailto);
        tWebsiteDeveloper = (TextView) view.findViewById(R.id.text_info_website);

        tTelephoneOwner = (TextView) view.findViewById(R.id.text_info_telephone_owner);
        tMailToOwner = (TextView) view.findViewById(R.id.text_info_mailto_owner);
        tWebsiteOwner = (TextView) view.findViewById(R.id.text_info_website_owner);
		
        tVersion = (TextView) view.findViewById(R.id.text_info_app_version);

		// LinkMovementMethod makes the link spans in these texts clickable, so a tap on a phone,
		// mail or web link follows it.
		tTelephoneDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
		tMailToDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
		tWebsiteDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
		
		tTelephoneOwner.setMovementMethod(LinkMovementMethod.getInstance());
		tMailToOwner.setMovementMethod(LinkMovementMethod.getInstance());		
		tWebsiteOwner.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Starts empty, so the version view shows blank text if the package lookup below fails.
		String version = "";
		try {
            Activity activity = getActivity();
            // Looks up this app's own package with no extra flags; versionName is read from the
            // returned info.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.w(TAG, "could not find version info", e);
	    }
	    tVersion.setText(version);
		
		// Window features have to be requested before the dialog's content is set, so this is done
		// here; onActivityCreated only supplies the drawable for the feature.
		getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);

		return view;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
	    super.onActivityCreated(savedInstanceState);
	    Dialog dialog = getDialog();
	    // Fills the left-icon feature requested in onCreateView with the launcher icon.
	    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
	    dialog.setTitle(R.string.app_name);
	 }

}
