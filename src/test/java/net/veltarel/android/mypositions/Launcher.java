/*
 * Builds MainActivity through create, start and resume, then reads each row from a view the
 * adapter inflates afresh. It prints the ad slot's text and fills a detached MenuBuilder through
 * onCreateOptionsMenu to list the menu's titles; nothing is asserted.
 */
package net.veltarel.android.mypositions;

import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as the launcher intent does and prints the main screen: one line a
 * row of the list, then the options menu's titles. Not a test: run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + activity.getTitle() + " ==");
		ListView list = (ListView) activity.findViewById(R.id.listViewDetail);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row, so rows can be read without
			// the list being laid out.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(text(row, R.id.textViewRowDescription) + " | "
					+ text(row, R.id.textViewRowCoordinates) + " | " + text(row, R.id.textViewRowDate));
		}
		// The cast to TextView holds because the ad view here is a TextView showing placeholder
		// text.
		System.out.println("[" + text(activity.getWindow().getDecorView(), R.id.adViewMain) + "]");
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("menu: " + menu.getItem(i).getTitle());
		}
	}

	private static CharSequence text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText();
	}
}
