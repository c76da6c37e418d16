/*
 * Base for screens with a navigation drawer: it lays out the toolbar, drawer list and content
 * frame, builds the drawer rows and passes row clicks on to subclasses. A row click marks the row
 * selected, stores its id in currentClickedId and closes the drawer; only when the drawer has
 * finished closing does onSideItemClick run with that id, after which the id resets to -1.
 * Subclasses must call setNavigationAdapterValues to fill the list and swap screens into the
 * content frame through setCurrentFragment. onUpdateCurrentTitle gets true on open and false on
 * close.
 */
package kk.securenote.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.inno.securenote.R;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

import kk.securenote.utility.TypefaceHelper;

public abstract class BaseActivityWithDrawer extends BaseActivity {
	private static final String TAG = "BaseActivityWithDrawer";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private FrameLayout content_frame;
	private DarawerListChildAdapter darawerListChildAdapter;
	private ArrayList<DrawerChildItems> drawerChildItems = new ArrayList<DrawerChildItems>();
	private Handler handler = new Handler();
	/**
	 * -1 means no row click is pending; ListItemClick sets it and onDrawerClosed consumes it.
	 */
	private int currentClickedId = -1;
	private Typeface robotoRegular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);

		robotoRegular = TypefaceHelper.getRobotoRegular(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		content_frame = (FrameLayout) findViewById(R.id.content_frame);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// Handle clicks on the drawer items
		mDrawerList.setOnItemClickListener(new ListItemClick());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		// The two string resources serve as the accessibility descriptions for the open and close
		// actions.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open,
				R.string.cancel) {
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				getSupportActionBar().setTitle("Menu");
				onUpdateCurrentTitle(true);
			}

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

				// Deferring the click to here runs the subclass action only after the close
				// animation ends; a drawer closed by swipe with no row click passes nothing on.
				if (currentClickedId != -1) {
					onSideItemClick(currentClickedId);
				}
				currentClickedId = -1;
				onUpdateCurrentTitle(false);
			}
		};
		mDrawerToggle.syncState();
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		// Force the overflow menu even on devices with a hardware menu key
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Forcing this private static field to false makes ViewConfiguration report no menu
			// key, so the action bar shows an overflow button; if the field does not exist,
			// getDeclaredField throws and the catch keeps the default behaviour.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle's indicator updates after rotation and other changes.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives a DrawerChildItems id such as 5 for Settings, not a list position.
	 */
	public abstract void onSideItemClick(int id);

	public abstract void onUpdateCurrentTitle(boolean isOpen);

	/**
	 * Rebuilds the rows, highlights the first and creates a new adapter on every call;
	 * isActiveSubscription decides whether the remove-ads row appears.
	 */
	public void setNavigationAdapterValues(boolean isActiveSubscription) {
		addDataToDrawer(isActiveSubscription);
		setSelectedListItem(0);
		darawerListChildAdapter = new DarawerListChildAdapter(this, drawerChildItems);
		mDrawerList.setAdapter(darawerListChildAdapter);
	}

	/**
	 * The argument is a list position, and only positions 0 to 2 take a highlight; clicking
	 * Settings at position 4 leaves the previous highlight in place.
	 */
	public void setSelectedListItem(int id) {
		if (id == 0 || id == 1 || id == 2) {
			for (DrawerChildItems item : drawerChildItems) {
				item.selected = false;
			}
			// Needs at least three rows, which addDataToDrawer always adds first.
			drawerChildItems.get(id).selected = true;
			if (darawerListChildAdapter != null) {
				darawerListChildAdapter.notifyDataSetChanged();
			}
		}
	}

	protected void showCloseDrawer() {
		// From ListItemClick the drawer is open, so this closes it and triggers onDrawerClosed.
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return mDrawerToggle;
	}

	/**
	 * replace removes whatever fragment the frame holds, and invalidateOptionsMenu rebuilds the
	 * menu for the new one.
	 */
	public void setCurrentFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
				.commit();
		invalidateOptionsMenu();
	}

	// ////////// SLIDER /// LIST /// DATA////////
	class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the same list the adapter shows, so it maps straight to the clicked
			// row.
			DrawerChildItems clickedItem = drawerChildItems.get(position);

			setSelectedListItem(position);
			currentClickedId = clickedItem.id;
			showCloseDrawer();
		}
	}

	/**
	 * Insertion order fixes the positions: 0 all notes, 1 starred, 2 manage labels, 3 sync, 4
	 * settings, 5 separator, then the optional remove-ads row, info, rate and share. Ids differ
	 * from positions, for example settings sits at 4 with id 5.
	 */
	private void addDataToDrawer(boolean isActiveSubscription) {

		// Clearing first stops repeated calls from duplicating rows.
		drawerChildItems.clear();

		drawerChildItems.add(new DrawerChildItems(1, getString(R.string.all_notes),
				R.drawable.menu_all_notes));

		drawerChildItems.add(new DrawerChildItems(2, getString(R.string.starred),
				R.drawable.menu_favorite));



		{
			// add labels
			drawerChildItems.add(new DrawerChildItems(3, getString(R.string.manage_labels),
					R.drawable.menu_edit_label));

		}

		drawerChildItems.add(new DrawerChildItems(11, getString(R.string.innobox_sync),
				R.drawable.menu_innobox));

		drawerChildItems.add(new DrawerChildItems(5, getString(R.string.settings),
				R.drawable.menu_settings));

		// lineBreak
		drawerChildItems.add(new DrawerChildItems(6, "", 0));


		// When this row is added, info, rate and share each move down one position, from 6 to 8 up
		// to 7 to 9.
		if (isActiveSubscription) {
			drawerChildItems.add(new DrawerChildItems(10, getString(R.string.remove_ads),
					R.drawable.menu_get_premiem));

		}

		{
			drawerChildItems.add(new DrawerChildItems(7, getString(R.string.info),
					R.drawable.menu_info));

			drawerChildItems.add(new DrawerChildItems(8, getString(R.string.rate_this_app),
					R.drawable.menu_rate));

			drawerChildItems.add(new DrawerChildItems(9, getString(R.string.share_this_app),
					R.drawable.menu_share));
		}

	}

	/**
	 * Holds the same list instance as drawerChildItems, so selection changes show once
	 * notifyDataSetChanged is called.
	 */
	private class DarawerListChildAdapter extends BaseAdapter {
		ArrayList<DrawerChildItems> itemList;
		public LayoutInflater inflater = null;

		public DarawerListChildAdapter(Context context,
				ArrayList<DrawerChildItems> itemList) {
			this.itemList = itemList;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		/**
		 * Every row reports id 0; clicks are resolved by position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vi = convertView;
			// Only new rows inflate and cache their child views; recycled rows reuse the holder,
			// so both branches below must reset every visibility.
			if (convertView == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.base_activity_drawer_list_item, null);

				holder.selectedImage = (ImageView) vi.findViewById(R.id.selectedImage);
				holder.menuImage = (ImageView) vi.findViewById(R.id.menuImage);
				holder.title = (TextView) vi.findViewById(R.id.slidingTitle);
				holder.separator = (TextView) vi.findViewById(R.id.bottomLine);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			DrawerChildItems childItem = itemList.get(position);

			// An empty or null title marks the separator row.
			if (!TextUtils.isEmpty(childItem.title)) {

				holder.selectedImage.setVisibility(View.VISIBLE);
				holder.menuImage.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
				holder.separator.setVisibility(View.GONE);
				holder.title.setText(childItem.title);
				holder.title.setTypeface(robotoRegular);

				holder.menuImage.setImageResource(childItem.resourceId);

				// selected Image
				if (childItem.selected) {
					// Overrides the VISIBLE set above, so only the selected row shows the marker.
					holder.selectedImage.setVisibility(View.VISIBLE);
				} else {
					holder.selectedImage.setVisibility(View.GONE);
				}

			} else {
				// separator row
				holder.selectedImage.setVisibility(View.GONE);
				holder.menuImage.setVisibility(View.GONE);
				holder.title.setVisibility(View.GONE);
				holder.separator.setVisibility(View.VISIBLE);
			}

			return vi;
		}

		private class ViewHolder {
			TextView title;

			ImageView selectedImage;
			ImageView menuImage;
			TextView separator;
		}

	}

	/**
	 * id is the value passed to onSideItemClick. resourceId is 0 only for the separator, which
	 * shows no icon.
	 */
	class DrawerChildItems implements Serializable {

		/**
		 * The default title is always overwritten by the constructor.
		 */
		private String title = "Title 1";
		private int resourceId = 0;
		/**
		 * Written by setSelectedListItem and read by getView.
		 */
		private boolean selected;
		private int id;

		public DrawerChildItems(int id, String title, int resourceId) {
			this.id = id;
			this.title = title;
			this.resourceId = resourceId;
		}

	}

}
