/*
 * Shows three range-based message feeds in a swipeable pager and keeps the user's push
 * subscriptions in step with their Parse record. Location arrives from the Play Services client on
 * connect or through updates, and each arrival calls updateMessages. That method waits until a fix
 * exists and all three pages are built. It asks for fresh updates when the fix is too coarse or
 * too old, and otherwise runs one geo-box query per page. Each result is matched to its page's
 * list through a view tag of MESSAGE_FEED_ID_BASE plus the page index. Selecting a page sets
 * mCurrentRange and recolours the new-message button.
 */
package com.ralveto.lexicast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.PushService;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;
import com.ralveto.lexicast.views.MessageArrayAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class MessagesActivity extends Activity
{
	PagerSlidingTabStrip mTabs;
	ViewPager mPager;
	Button mNewMessageButton;

	/**
	 * Indexed by page, so page 0 gets green, page 1 yellow and page 2 red.
	 */
	private static final int[] NEW_MESSAGE_BUTTON_BGS = {
			R.drawable.new_message_green, R.drawable.new_message_yellow, R.drawable.new_message_red
	};

	private static final int MAX_LOCATION_RANGE = 100; // max accuracy of location in meters
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	private static final int MAX_LOCATION_AGE = 60 * 60 * 1000; // max age in milliseconds

	/**
	 * Page i's list view is tagged 3000 + i, for example page 2 becomes 3002, and the query
	 * callback finds the list by that tag.
	 */
	private static final int MESSAGE_FEED_ID_BASE = 3000;

	/**
	 * Set once the adapter has built every page; until then updateMessages sets spinners but loads
	 * nothing.
	 */
	boolean mPagerLoaded;
	LocationClient mLocationClient;
	LocationRequest mLocationRequest;
	LocationListener mLocationListener;
	/**
	 * Latest fix from getLastLocation or the listener; null until one arrives, and read without a
	 * null check by clickNewMessage.
	 */
	Location mCurrentLocation;

	/**
	 * Starts at the first page's range, 10 miles. Selecting a page replaces it with that page's
	 * range.
	 */
	int mCurrentRange = Toolbox.RANGE_RANGES[0];

	/**
	 * One refresh layout per page, stored at the page index by instantiateItem; slots stay null
	 * until their page is built.
	 */
	SwipeRefreshLayout swipers[] = new SwipeRefreshLayout[3];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Criteria parseLocationCriteria = new Criteria();
		parseLocationCriteria.setAccuracy(Criteria.ACCURACY_FINE);

		// Asks Parse for a fine fix with a 5000 ms timeout but passes no callback, so this
		// activity does not use the result.
		ParseGeoPoint.getCurrentLocationInBackground(5000, parseLocationCriteria, null);

		setContentView(R.layout.activity_messages);

		mNewMessageButton = (Button) findViewById(R.id.newMessageButton);
		mNewMessageButton.setTypeface(Toolbox.LexiTypeface);
		mNewMessageButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// The client exists only when Play Services is available; otherwise mLocationClient stays
		// null, onStart and onStop skip it, and requestLocationUpdate does nothing.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
		{
			mLocationClient = new LocationClient(this, new GooglePlayServicesClient.ConnectionCallbacks()
			{
				@Override
				public void onConnected(Bundle bundle)
				{
					// The last known location may be null; updateMessages handles that case.
					mCurrentLocation = mLocationClient.getLastLocation();
					updateMessages();
				}

				@Override
				public void onDisconnected()
				{

				}
			}, new GooglePlayServicesClient.OnConnectionFailedListener()
			{
				@Override
				public void onConnectionFailed(ConnectionResult connectionResult)
				{

				}
			});
		}
		else
		{
			AlertDialog.Builder gpsError = new AlertDialog.Builder(this);
			gpsError.setTitle("Error");
			String errorMessage =
					"Please install Google Play Services!";
			gpsError.setMessage(errorMessage);
			gpsError.setNeutralButton("Okay", null);
			gpsError.show();
		}

		// Built even without a client; it is only used by requestLocationUpdate.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		mLocationListener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				// Every update replaces the fix and reruns the load, so a coarse fix is retried
				// each time a new one arrives.
				mCurrentLocation = location;
				updateMessages();
			}
		};

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new MyPagerAdapter(this));
		// With three pages, a limit of two keeps every page alive, so the adapter builds each page
		// once and all three list tags stay findable.
		mPager.setOffscreenPageLimit(2);

		// Bind the tabs to the ViewPager
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// Indicator height and text size are given in dp and converted to pixels.
		mTabs.setIndicatorHeight(Math.round(Toolbox.pxFromDp(6)));
		mTabs.setIndicatorColor(Color.argb(255, 50, 67, 78));
		mTabs.setTextSize(Math.round(Toolbox.pxFromDp(50)));
		mTabs.setTextColor(Color.WHITE);
		mTabs.setTypeface(Toolbox.LexiTypeface, Typeface.NORMAL);
		mTabs.setViewPager(mPager);
		mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int i, float v, int i2)
			{
				Toolbox.hideKeyboardFromEditable(MessagesActivity.this);
			}

			@Override
			public void onPageSelected(int i)
			{
				// The selected page index picks both the range value and the button colour, so
				// both arrays must stay in page order.
				mCurrentRange = Toolbox.RANGE_RANGES[i];

				mNewMessageButton.setBackgroundResource(NEW_MESSAGE_BUTTON_BGS[i]);
			}

			@Override
			public void onPageScrollStateChanged(int i)
			{
			}
		});

		// The current user must be a MyParseUser; after fetching it, the stored channels are
		// subscribed.
		MyParseUser currentUser = (MyParseUser) ParseUser.getCurrentUser();
		currentUser.fetchIfNeededInBackground(new GetCallback<MyParseUser>()
		{
			@Override
			public void done(MyParseUser myParseUser, ParseException e)
			{
				if (e != null)
					Log.e("Messages", "Failed to update user: " + e.getMessage());
				else
				{
					Set<String> allSubs = PushService.getSubscriptions(MessagesActivity.this);
					// Each user has a private chat channel, "userChat_" plus the object id, which
					// opens ChatActivity; it is subscribed only if missing.
					if (!allSubs.contains("userChat_" + myParseUser.getObjectId()))
						PushService.subscribe(MessagesActivity.this, "userChat_" + myParseUser.getObjectId(), ChatActivity.class);

					JSONArray subs = myParseUser.getSubscriptions();
					String sub;
					// A null subscriptions array skips the loop; channels already subscribed are
					// left alone.
					for (int i = 0; subs != null && i < subs.length(); i++)
					{
						sub = subs.optString(i);
						if (sub != null && !allSubs.contains(sub))
						{
							// Channels starting with "comment" open CommentActivity; all others
							// open this feed.
							if (sub.startsWith("comment"))
								PushService.subscribe(MessagesActivity.this, sub, CommentActivity.class);
							else
								PushService.subscribe(MessagesActivity.this, sub, MessagesActivity.class);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (mLocationClient != null)
			mLocationClient.connect();
	}

	@Override
	protected void onStop()
	{
		// Disconnects only when connected, which covers a client that never finished connecting.
		if (mLocationClient != null && mLocationClient.isConnected())
			mLocationClient.disconnect();

		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		MyParseUser currentUser = (MyParseUser) ParseUser.getCurrentUser();
		// Checked on every resume, so the profile editor keeps opening until both avatar fields
		// are set.
		if (currentUser.get("avatar") == null || currentUser.get("avatarColor") == null)
		{
			Intent i = new Intent(this, EditProfileActivity.class);
			i.putExtra("isIncomplete", true);
			startActivity(i);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// Back sends the whole task to the background instead of finishing this screen.
		moveTaskToBack(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.messages_menu, menu);

		return true;
	}

	private void updateMessages()
	{
		Log.d("Messages", "Starting updateMessages()");
		// -42 means no timer is running; the first call after a good fix or an alert starts the 8
		// second window.
		if (startUpdateTime == -42)
			startUpdateTime = new Date().getTime();

		// Starts every page's spinner; the loop stops at the first slot whose page is not built
		// yet.
		for (SwipeRefreshLayout s : swipers)
		{
			if (s == null)
				break;

			s.setRefreshing(true);
		}

		// Hidden while loading; it returns only when a query succeeds.
		mNewMessageButton.setVisibility(View.GONE);

		if (mCurrentLocation != null && mPagerLoaded)
		{
			float accuracy = mCurrentLocation.getAccuracy();
			long age = (new Date().getTime()) - mCurrentLocation.getTime();
			Log.d("Messages", "Should load locations for " + mCurrentLocation.getLatitude()
							+ ", " + mCurrentLocation.getLongitude() + ", " + accuracy + ", age: " + (age / 1000) + "s");

			// Worked cases: accuracy 150 m fails because it is at least 100, and a fix two hours
			// old fails the age check. An accuracy of 0 means the fix reports no accuracy and is
			// also rejected.
			if (accuracy <= 0 || accuracy >= MAX_LOCATION_RANGE || age >= MAX_LOCATION_AGE)
			{
				// After more than 8000 ms of rejected fixes, the user is alerted and the timer is
				// reset, so the next rejected fix opens a new 8 second window.
				if (new Date().getTime() - startUpdateTime > 1000 * 8)
				{
					// We hit 8 seconds of time in this function. Notify the user that something might be wrong
					startUpdateTime = -42;
					AlertDialog.Builder error = new AlertDialog.Builder(this);
					error.setMessage("We're having trouble acquiring an accurate location for your messages, please open Google Maps and verify your phone has an accurate fix on your current location");
					error.setNeutralButton("Okay", null);
					error.show();
				}

				mNewMessageButton.setVisibility(View.GONE);
				requestLocationUpdate();
			}
			else
			{
				startUpdateTime = -42; // location is good, reset timer
				Log.d("Messages", "--- ACTUALLY LOADING!!!");
				final ParseGeoPoint myLocation = new ParseGeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

				// Three independent queries, one per page, run at once; each callback fills only
				// its own page.
				for (int i = 0; i < 3; i++)
				{
					// A fresh query for each range
					ParseQuery<MyParseMessage> messageQuery = ParseQuery.getQuery(MyParseMessage.class);

					double miles = Toolbox.RANGE_MILES[i];

					// Approximate the box from the point and miles, 69 ~= miles per degree from equator
					double eastBound = myLocation.getLongitude() + miles / (69.172 * Math.cos(myLocation.getLatitude() * (Math.PI / 180)));
					double westBound = myLocation.getLongitude() - miles / (69.172 * Math.cos(myLocation.getLatitude() * (Math.PI / 180)));
					double southBound = myLocation.getLatitude() - miles / 69;
					double northBound = myLocation.getLatitude() + miles / 69;
					Log.d("Messages", "southwest: " + southBound + ", " + westBound);
					Log.d("Messages", "northeast: " + northBound + ", " + eastBound);

					ParseGeoPoint southWest = new ParseGeoPoint(southBound, westBound);
					ParseGeoPoint northEast = new ParseGeoPoint(northBound, eastBound);

					messageQuery.whereWithinGeoBox("location", southWest, northEast);
					// Messages must also carry this page's range value, so a message shows only on
					// the page matching its range even when it falls inside a wider box.
					messageQuery.whereEqualTo("range", Toolbox.RANGE_RANGES[i]);
					messageQuery.orderByDescending("createdAt");
					// Fetches each message's user with it, so the adapter has the author in the
					// same response.
					messageQuery.include("user");

					final int index = i;
					messageQuery.findInBackground(new FindCallback<MyParseMessage>()
					{
						@Override
						public void done(List<MyParseMessage> myParseObjects, ParseException e)
						{
							// Any single callback stops all three spinners, so the first query to
							// finish clears them.
							for (SwipeRefreshLayout s : swipers)
								s.setRefreshing(false);

							if (e != null)
							{
								mNewMessageButton.setVisibility(View.GONE);

								Log.e("Messages", e.getMessage());

								Toast.makeText(MessagesActivity.this, "Failed to update messages", Toast.LENGTH_SHORT).show();
							}
							else
							{
								ArrayList<MyParseMessage> messageList = new ArrayList<MyParseMessage>();
								for (MyParseMessage newMessage : myParseObjects)
								{
									messageList.add(newMessage);
								}

								MessageArrayAdapter myAdapter = new MessageArrayAdapter(MessagesActivity.this, messageList);

								// The page index captured at query time gives this page's tag, for
								// example index 1 becomes 3001.
								int listId = index + MESSAGE_FEED_ID_BASE;
								ListView messageListView = (ListView) mPager.findViewWithTag(listId);

								messageListView.setAdapter(myAdapter);

								mNewMessageButton.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		}
		else if (mCurrentLocation == null)
		{
			Toolbox.isLocationEnabled(this);
		}
	}

	long startUpdateTime = -42;
	private void requestLocationUpdate()
	{
		Log.d("Messages", "Requesting an update...?");
		if (mLocationClient != null && mLocationClient.isConnected())
			mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);
	}

	public void clickNewMessage(View v)
	{
		// Only go on with a recent, accurate location
		if (mCurrentLocation.getAccuracy() == 0.0f || (mCurrentLocation.getAccuracy() > MAX_LOCATION_RANGE) || ((new Date().getTime()) - mCurrentLocation.getTime() > MAX_LOCATION_AGE))
		{
			AlertDialog.Builder setLocationReminder = new AlertDialog.Builder(this);
			setLocationReminder.setMessage("Please update your location");
			setLocationReminder.setNeutralButton("Okay", null);
			setLocationReminder.show();
		}
		else
		{
			Intent i = new Intent(this, NewMessageActivity.class);
			// The current page index is passed as the selected range.
			i.putExtra("selectedRange", mPager.getCurrentItem());
			i.putExtra("currentLatitude", mCurrentLocation.getLatitude());
			i.putExtra("currentLongitude", mCurrentLocation.getLongitude());
			// 9090 is the request code that onActivityResult checks for.
			startActivityForResult(i, 9090);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result codes above 8999 carry a page: 9002 - 9000 selects page 2.
		if (requestCode == 9090 && resultCode > 8999)
		{
			mPager.setCurrentItem(resultCode - 9000);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void clickRefresh(MenuItem v)
	{
		updateMessages();
	}

	public void clickProfile(MenuItem v)
	{
		startActivity(new Intent(this, EditProfileActivity.class));
	}

	public void clickHelp(MenuItem v)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@mail.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Lexi help");
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	public void clickFeedback(MenuItem m)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@mail.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Lexi feedback");
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	public void clickNewFeatures(MenuItem m)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://board.example/lexi-features")));
	}

	public void clickAbout(MenuItem v)
	{

		AlertDialog.Builder about = new AlertDialog.Builder(this);
		about.setNeutralButton("Okay", null);
		about.setMessage("Lexi!\n\n" +
				"An anonymous, ranged-based messaging app designed to bring people together.\n\n" +
				"Alex Doe\n" +
				"Sam Roe\n\n" +
				"(c) 2014 - Example Studio");

		about.show();
	}

	public void clickLogout(MenuItem v)
	{
		// Ends the Parse session and closes this screen; push subscriptions are not changed here.
		ParseUser.logOut();
		finish();
	}

	/**
	 * Builds the three feed pages, registers each page's refresh layout and list tag, and starts
	 * the first load once the third page exists.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		/**
		 * Tab titles are single characters drawn in the tab typeface, in page order.
		 */
		private final String TAB_GLYPHS[] = {"\ue61e", "\ue61a", "\ue61d"};

		/**
		 * Counts calls to instantiateItem; reaching getCount marks the pager ready.
		 */
		private int mPagesLoaded = 0;

		private LayoutInflater mInflater;
		private Context mContext;

		public MyPagerAdapter(Context context)
		{
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return 3;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj)
		{
			// Each page's key object is its own root view, as returned by instantiateItem.
			return v == obj;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return TAB_GLYPHS[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			// Inflated without a parent and then added, so the pager owns the view.
			View v = mInflater.inflate(R.layout.messages_feed, null);
			container.addView(v);

			SwipeRefreshLayout swiper = (SwipeRefreshLayout) v.findViewById(R.id.swiper);
			swipers[position] = swiper;
			swiper.setColorSchemeColors(Toolbox.REFRESH_COLOR1, Toolbox.REFRESH_COLOR2, Toolbox.REFRESH_COLOR3, Toolbox.REFRESH_COLOR4);
			swiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					// Pull-to-refresh on any page reloads all three feeds.
					clickRefresh(null);
				}
			});

			ListView listView = (ListView) v.findViewById(R.id.messageFeed);
			listView.setTag(position + MESSAGE_FEED_ID_BASE);

			// Padding for button at bottom
			View footer = new View(mContext);
			int footerHeight = Math.round(Toolbox.pxFromDp(92));
			footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
			// A 92 dp footer that cannot be selected keeps the last message clear of the bottom
			// button.
			listView.addFooterView(footer, null, false);

			mPagesLoaded++;
			// The third build flags the pager as loaded and runs the first load, which may still
			// wait for a location.
			if (mPagesLoaded == getCount())
			{
				// Start the updates
				mPagerLoaded = true;
				updateMessages();
			}

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj)
		{
			View v = (View) obj;
			// Only detaches the view; its swipers slot and the page counter are left unchanged.
			container.removeView(v);
		}
	}
}
