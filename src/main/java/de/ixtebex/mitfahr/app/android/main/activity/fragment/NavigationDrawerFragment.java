package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.list.adapter.NavigationDrawerListAdapter;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

/**
 * The drawer: the user's photo and name over the list of R.array.nav_drawer_items. A selection is
 * handed to the host activity, which implements NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks callbacks;
	private DrawerLayout drawerLayout;
	private View fragmentContainerView;
	private ListView drawerListView;
	private ImageView profileImage;
	private int currentSelectedPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		profileImage = (ImageView) view.findViewById(R.id.profileImage);
		if (AppConstants.currentUser != null) {
			((TextView) view.findViewById(R.id.userName)).setText(AppConstants.currentUser.name);
		}
		drawerListView = (ListView) view.findViewById(R.id.drawerList);
		drawerListView.setAdapter(new NavigationDrawerListAdapter(getActivity()));
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		drawerListView.setItemChecked(currentSelectedPosition, true);
		updateProfileImage();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		this.fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		return drawerLayout != null && fragmentContainerView != null && drawerLayout.isDrawerOpen(Gravity.START);
	}

	/**
	 * Tells the host even when the position is unchanged, so the host can refill its content.
	 */
	public void selectItem(int position) {
		currentSelectedPosition = position;
		if (drawerListView != null) {
			drawerListView.setItemChecked(position, true);
		}
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(Gravity.START);
		}
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemSelected(position);
		}
	}

	public int getCurrentSelectedPosition() {
		return currentSelectedPosition;
	}

	/**
	 * Loads the user's photo again, past the cache.
	 */
	public void updateProfileImage() {
		if (AppConstants.currentUser != null && profileImage != null) {
			ActivityUtil.downloadProfilePhoto(getActivity(), profileImage, AppConstants.currentUser.id, true);
		}
	}
}
