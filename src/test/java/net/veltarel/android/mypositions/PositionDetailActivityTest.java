/*
 * Reaches PositionDetailActivity as the app does: open saves a row with MainActivityTest.save,
 * clicks row 0 in a real MainActivity and builds the detail screen from the intent that click
 * started. It keeps main so a test can bring the list back. value reads the detail list's rows,
 * which are maps. The tests cover the shown fields, renaming, deleting, the share text, the map
 * intent and going up or back.
 */
package net.veltarel.android.mypositions;

import static net.veltarel.android.mypositions.MainActivityTest.message;
import static net.veltarel.android.mypositions.MainActivityTest.press;
import static net.veltarel.android.mypositions.MainActivityTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.NavUtils;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PositionDetailActivityTest {
	private ActivityController<MainActivity> main;
	private PositionDetailActivity detail;
	private long id;

	/** Saves a position and opens it by a click on its row in the main list. */
	private void open(String description) {
		id = save(description);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		((ListView) main.get().findViewById(R.id.listViewDetail)).performItemClick(null, 0, 0);
		// The started intent carries the row's id, so the detail loads the row just saved.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Stopping main now lets restart().resume() later show whether the list reloads from the
		// database.
		main.pause().stop();
		detail = Robolectric.buildActivity(PositionDetailActivity.class, intent).setup().get();
	}

	private String value(int row) {
		ListView list = (ListView) detail.findViewById(R.id.listViewDetail);
		// Each row is a map whose "value" entry is the text shown; rows go description, latitude,
		// longitude, accuracy, provider, date.
		return ((Map<?, ?>) list.getItemAtPosition(row)).get("value").toString();
	}

	/** Robolectric records no start for a navigation up: the parent it goes to is checked instead. */
	private static String parent(Activity activity) {
		return NavUtils.getParentActivityIntent(activity).getComponent().getClassName();
	}

	@Test
	public void showsEveryFieldOfThePosition() {
		open("Lake");
		assertEquals("Lake", value(0));
		assertEquals("46.520000\u00B0 N", value(1));
		assertEquals("6.630000\u00B0 E", value(2));
		assertEquals("12.5 m", value(3));
		assertEquals("GPS", value(4));
		// The date text hangs on locale and zone, so the test checks only that it is there.
		assertTrue(value(5).length() > 0);
	}

	@Test
	public void editsTheDescriptionFromItsRowOrTheMenu() {
		open("Lake");
		((ListView) detail.findViewById(R.id.listViewDetail)).performItemClick(null, 0, 0);
		// Clicking row 0 opens the same dialog as the menu item, prefilled with the current
		// description, which rename checks.
		rename("Lake", "Shore");
		shadowOf(detail).clickMenuItem(R.id.action_edit_description);
		rename("Shore", "Beach");
		assertEquals("Beach", value(0));

		// main was only stopped, so it resumes and must show the renamed row from the database.
		main.restart().resume();
		ListView list = (ListView) main.get().findViewById(R.id.listViewDetail);
		assertEquals("Beach", ((Position) list.getItemAtPosition(0)).getDescription());
	}

	private void rename(String shown, String typed) {
		EditText edit = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(shown, edit.getText().toString());
		edit.setText(typed);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void deleteAsksThenReturnsToTheList() {
		open("Lake");
		PositionDataSource dataSource = new PositionDataSource(detail);
		shadowOf(detail).clickMenuItem(R.id.action_delete);
		press(DialogInterface.BUTTON_NEGATIVE);
		// The data source is opened after the cancelled delete and reads the same database file
		// the detail writes to.
		dataSource.open();
		assertNotNull(dataSource.getPosition(id));
		shadowOf(detail).clickMenuItem(R.id.action_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(dataSource.getPosition(id));
		dataSource.close();
		// Once the delete is confirmed the detail goes up, so its parent shows where the user
		// lands.
		assertEquals(MainActivity.class.getName(), parent(detail));
	}

	/** Opens the share item's menu and picks the one app that takes text. */
	private String shared() {
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		// One app answers text/plain ACTION_SEND, so the share submenu's first entry is that app.
		target.activityInfo.packageName = "org.example.notes";
		target.activityInfo.name = "org.example.notes.NewNote";
		shadowOf(detail.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
		MenuBuilder menu = new MenuBuilder(detail);
		detail.onCreateOptionsMenu(menu);
		MenuItem share = menu.findItem(R.id.action_share);
		// The first action opens the share submenu, and the second picks its entry, which starts
		// the send intent read below.
		menu.performItemAction(share, 0);
		menu.performItemAction(share.getSubMenu().getItem(0), 0);
		Intent sent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareSendsTheTextWithOrWithoutADescription() {
		String links = "\nGoogle Maps: http://maps.google.com/maps?q=46.520000,6.630000"
				+ "\nOpenStreetMap: http://www.openstreetmap.org/#map=17/46.520000/6.630000";
		open("Lake");
		String text = shared();
		assertTrue(text, text.startsWith("My position: 46.520000\u00B0 N, 6.630000\u00B0 E, Lake (accuracy 12.5 m, "));
		assertTrue(text, text.endsWith(links));

		// The new empty row is the newest, so open's click on row 0 picks it, and the text then
		// has no ", Lake" part.
		open("");
		text = shared();
		assertTrue(text, text.startsWith("My position: 46.520000\u00B0 N, 6.630000\u00B0 E (accuracy 12.5 m, "));
		assertTrue(text, text.endsWith(links));
	}

	@Test
	public void showOnMapSendsAGeoUriOrTellsThatNoAppTakesIt() {
		open("Lake");
		shadowOf(detail).clickMenuItem(R.id.action_show_on_map);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("geo:46.520000,6.630000?q=46.520000,6.630000 (Lake)", intent.getData().toString());

		// With activity checks on, startActivity fails for the geo intent since no activity is
		// registered for it, and the error dialog is shown instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(detail).clickMenuItem(R.id.action_show_on_map);
		assertEquals(detail.getString(R.string.error_map_activity_not_found), message());
	}

	@Test
	public void upAndBackReturnToTheList() {
		open("Lake");
		// clickMenuItem returns whether the activity handled the item.
		assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), parent(detail));

		shadowOf(main.get()).clickMenuItem(R.id.action_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), parent(about));
		// Back finishes About.
		about.onBackPressed();
		assertTrue(about.isFinishing());
	}
}
