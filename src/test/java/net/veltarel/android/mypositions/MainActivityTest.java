/*
 * Drives MainActivity in Robolectric: rows are seeded through PositionDataSource before start, and
 * start builds the screen. Fixes are pushed through the shadow LocationManager, after which the
 * main looper is idled so work posted to the main thread has run before anything is checked. start
 * leaves only gps enabled, so tests switch providers themselves to reach the network or
 * no-provider cases. The static press, message and save helpers are also used by
 * PositionDetailActivityTest.
 */
package net.veltarel.android.mypositions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ShadowLocationManager locationManager;
	private ListView list;

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listViewDetail);
		locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// All three providers are set, passive included, so gps is the only one enabled.
		for (String provider : new String[] { "gps", "network", "passive" }) {
			locationManager.setProviderEnabled(provider, provider.equals("gps"));
		}
	}

	/**
	 * Every fix is at the same point, so tests tell them apart by provider and accuracy; ageMillis
	 * backdates the time, e.g. 20000 makes a fix 20 s old.
	 */
	private static Location fix(String provider, float accuracy, long ageMillis) {
		Location location = new Location(provider);
		location.setLatitude(46.52);
		location.setLongitude(6.63);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis() - ageMillis);
		return location;
	}

	/** Menu "Add", types the description and presses OK. */
	private void add(String description) {
		// Add opens a dialog whose view is the EditText filled in on the next line.
		shadowOf(activity).clickMenuItem(R.id.action_add);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(description);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Presses a button of the latest dialog. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs whatever the click posted to the main thread before the test reads the list
		// or the next dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the latest dialog. */
	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void deliver(Location location) {
		locationManager.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Position row(int index) {
		return (Position) list.getItemAtPosition(index);
	}

	private boolean progressShowing() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is looked at, so any dialog shown after a progress dialog makes
		// this false, whatever became of that progress dialog.
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	static long save(String description) {
		PositionDataSource dataSource = new PositionDataSource(RuntimeEnvironment.getApplication());
		dataSource.open();
		// The provider goes in lowercase; rows read back give "GPS", as the tests below check.
		long id = dataSource.createPosition("gps", 46.52, 6.63, 12.5f, description);
		dataSource.close();
		return id;
	}

	@Test
	public void startListsSavedPositionsNewestFirstWithLocalDates() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Tokyo is hours off UTC, so a date shown without converting the database's UTC stamp
		// would miss the two-minute check below.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			save("Old");
			// Sleep so the two stamps differ by at least a few milliseconds and "New" sorts first.
			Thread.sleep(5);
			save("New");
			start();
			assertEquals(2, list.getCount());
			View view = list.getAdapter().getView(0, null, list);
			assertEquals("New", text(view, R.id.textViewRowDescription));
			// The row shows three decimals, not the six of Position.latitudeToString.
			assertEquals("46.520\u00B0 N, 6.630\u00B0 E", text(view, R.id.textViewRowCoordinates));
			// The database stamps in UTC; the row shows the local time
			Date shown = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
					.parse(text(view, R.id.textViewRowDate));
			// 120000 ms is two minutes, room for the SHORT format dropping seconds and for a slow
			// run.
			assertTrue(Math.abs(shown.getTime() - System.currentTimeMillis()) < 120000);
			assertEquals("Old", row(1).getDescription());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void addSavesARecentPreciseLastKnownFixAtOnce() {
		start();
		// 20 m and 20 s old is saved without waiting; the next test shows that 150 m, or 31 s old,
		// is not.
		locationManager.setLastKnownLocation("gps", fix("gps", 20, 20000));
		add("Summit");
		assertFalse(progressShowing());
		assertEquals(1, list.getCount());
		assertEquals("Summit", row(0).getDescription());
		assertEquals("GPS", row(0).getProvider());
		assertEquals(activity.getString(R.string.toast_position_added), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addWaitsForAFixWhenTheLastKnownOneIsTooCoarseOrTooOld() {
		start();
		locationManager.setLastKnownLocation("gps", fix("gps", 150, 0));
		add("Coarse");
		assertTrue(progressShowing());
		assertEquals(0, list.getCount());
		// A 30 m fix ends the wait and is saved under the description typed before.
		deliver(fix("gps", 30, 0));
		assertFalse(progressShowing());
		assertEquals(1, list.getCount());
		assertEquals("Coarse", row(0).getDescription());

		// At 20 m but 31 s old the fix is still refused, so age is checked apart from accuracy.
		locationManager.setLastKnownLocation("gps", fix("gps", 20, 31000));
		add("Old");
		assertTrue(progressShowing());
		assertEquals(1, list.getCount());
	}

	@Test
	public void aFixWorseThan100mIsSavedWithAWarningByProvider() {
		start();
		add("Valley");
		// Precise mode is off here, so the first fix is saved even at 150 m and a warning follows;
		// its text depends on whether gps is enabled.
		deliver(fix("gps", 150, 0));
		assertEquals("Valley", row(0).getDescription());
		assertEquals(String.format(activity.getString(R.string.bad_accuracy_message_with_gps), 150f),
				message());

		locationManager.setProviderEnabled("gps", false);
		locationManager.setProviderEnabled("network", true);
		add("Town");
		deliver(fix("network", 500, 0));
		assertEquals(2, list.getCount());
		assertEquals(String.format(activity.getString(R.string.bad_accuracy_message_without_gps), 500f),
				message());
	}

	@Test
	public void cancelStopsTheUpdatesAndSavesNothing() {
		start();
		add("Cancelled");
		// Negative is the cancel button of the progress dialog opened by add.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(progressShowing());
		deliver(fix("gps", 10, 0));
		assertEquals(0, list.getCount());

		// Nor does a screen that is gone
		locationManager.setLastKnownLocation("gps", null);
		add("Rotated");
		// The activity is destroyed while it waits; the fix that follows must save nothing.
		controller.pause().stop().destroy();
		deliver(fix("gps", 10, 0));
		// The detached list no longer follows its adapter, which reloads after each save
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void addWithoutAnEnabledProviderShowsAnError() {
		start();
		locationManager.setProviderEnabled("gps", false);
		add("Nowhere");
		assertEquals(activity.getString(R.string.error_no_provider_found),
				message());
		assertEquals(0, list.getCount());
	}

	@Test
	public void preciseModeKeepsTheMostAccurateFix() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("preciseMode", true).commit();
		start();
		// Saved after MAX_TRIES fixes, none under 100 m
		add("Forest");
		// Five fixes are allowed here; after four over 100 m nothing is saved, and the fifth ends
		// the search with the best of all five, 200 m.
		for (float accuracy : new float[] { 300, 200, 250, 400 }) {
			deliver(fix("gps", accuracy, 0));
		}
		assertEquals(0, list.getCount());
		deliver(fix("gps", 350, 0));
		assertEquals(1, list.getCount());
		assertEquals(200f, row(0).getAccuracy(), 0);

		// Saved as soon as one is under 100 m
		add("Field");
		// 150 m is not under 100 m, so the search goes on; 80 m then saves at once.
		deliver(fix("gps", 150, 0));
		assertEquals(1, list.getCount());
		deliver(fix("gps", 80, 0));
		assertEquals(2, list.getCount());
		assertEquals("Field", row(0).getDescription());
		assertEquals(80f, row(0).getAccuracy(), 0);

		// A cancelled search leaves neither its tries nor its best fix to the next one
		locationManager.setLastKnownLocation("gps", null);
		add("Lost");
		// Lost cancels after one try with a 120 m best; if either carried over, Lake would end
		// after four fixes or be saved at 120 m instead of 300.
		deliver(fix("gps", 120, 0));
		press(DialogInterface.BUTTON_NEGATIVE);
		add("Lake");
		for (int i = 0; i < 4; i++) {
			deliver(fix("gps", 300, 0));
		}
		assertEquals(2, list.getCount());
		deliver(fix("gps", 300, 0));
		assertEquals(300f, row(0).getAccuracy(), 0);
	}

	@Test
	public void longClickDeletesARowOnlyOnceConfirmed() {
		save("Bridge");
		start();
		// The listener is called directly with position 0; no row view is passed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, list.getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void clickOpensTheDetailOfThatRow() {
		long id = save("Harbour");
		save("Station");
		start();
		// Rows are newest first, so position 1 is Harbour, whose id must arrive as the "id" extra.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PositionDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getLongExtra("id", 0));
	}

	@Test
	public void aboutOpensFromTheMenu() {
		start();
		shadowOf(activity).clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
