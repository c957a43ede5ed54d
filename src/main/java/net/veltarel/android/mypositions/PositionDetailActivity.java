/*
 * Shows one saved position, looked up by the "id" long extra, as a key/value list. The user can
 * edit its description, share it, open it in a map app or delete it. onCreate loads the Position
 * once through PositionDataSource and keeps it in the position field. Every other method reads
 * that field, and the description edit writes to it before saving. displayDetail rebuilds the
 * whole list from the field, so it runs again after each edit. The sharing text is built in
 * onCreateOptionsMenu from the field as it is at that moment.
 */
package net.veltarel.android.mypositions;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class PositionDetailActivity extends ActionBarActivity {
	
	private ListView listView;
	private PositionDataSource dataSource;
	private Position position;
	/**
	 * Set in onCreateOptionsMenu, it hands the prepared text intent to whichever app the user
	 * picks.
	 */
	private ShareActionProvider shareActionProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position_detail);
		
		// Get the ID from the intent
		long id = getIntent().getLongExtra("id", 0);

		listView = (ListView)findViewById(R.id.listViewDetail);
		// Row 0 is the description entry, the first one displayDetail adds, and it is the only row
		// that reacts to a click.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int row, long id) {
				// There is only one item that we can change: the description
				// (the rest are immutable)
				if (row == 0){
					processChangeDescription();
				}
			}
		});
		
		// Get the position from the ID
		dataSource = new PositionDataSource(this);
		dataSource.open();
		position = dataSource.getPosition(id);
		// cursorToPosition built a new Position object, so later edits reach the database only
		// through an explicit updatePosition call.
		dataSource.close();
		
		displayDetail();

        // Load AdMob
        AdView adView = (AdView) findViewById(R.id.adViewDetail);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}
	
	private void processChangeDescription(){
		// Create text dialog from AlertDialog
		AlertDialog dialog = new AlertDialog.Builder(this).create();
	    
	    // Configure edit view
	    final EditText edit = new EditText(this);
	    edit.setHint(R.string.description_input);
	    // Prefilling the field with the current description lets the user edit it rather than
	    // retype it.
	    edit.setText(position.getDescription());
	    // Capitalizes the first letter of each sentence typed.
	    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	    
	    // Set dialog
	    dialog.setTitle(R.string.change_description_title);
	    dialog.setView(edit);
	    dialog.setIcon(android.R.drawable.ic_menu_edit);
	    dialog.setMessage(getString(R.string.change_description_message));
	    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
	    		getString(R.string.ok), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				// The in-memory Position is changed first, because both updatePosition and
	    				// displayDetail read from it.
	    				position.setDescription(edit.getText().toString());
	    				dataSource.open();
	    				// updatePosition writes only the description and bumps dataSetVersion, so
	    				// MainActivity reloads its list when it resumes.
	    				dataSource.updatePosition(position);
	    				dataSource.close();
	    				// Redraw the activity
	    				displayDetail();
	    				}
	    		});
	    dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
	    		getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				// Do nothing
	    			}
	    		});
	    dialog.show();
	}
	
	private void displayDetail() {
		// Entries are added in display order, and row 0 must stay the description for the click
		// listener in onCreate.
		ArrayList<HashMap<String, String>> listItem = 
				new ArrayList<HashMap<String,String>>();
		HashMap<String, String> descriptionEntry = new HashMap<String, String>();
		descriptionEntry.put("key", getString(R.string.position_description));
		descriptionEntry.put("value", position.getDescription());
		listItem.add(descriptionEntry);
		
		HashMap<String, String> latitudeEntry = new HashMap<String, String>();
		latitudeEntry.put("key", getString(R.string.position_latitude));
		latitudeEntry.put("value", Position.latitudeToString(position.getLatitude()));
		listItem.add(latitudeEntry);
		
		HashMap<String, String> longitudeEntry = new HashMap<String, String>();
		longitudeEntry.put("key", getString(R.string.position_longitude));
		longitudeEntry.put("value", Position.longitudeToString(position.getLongitude()));
		listItem.add(longitudeEntry);
		
		HashMap<String, String> accuracyEntry = new HashMap<String, String>();
		accuracyEntry.put("key", getString(R.string.position_accuracy));
		// Accuracy is shown with one decimal and a metre unit, so 12.34f becomes "12.3 m". The
		// default locale picks the decimal separator.
		accuracyEntry.put("value", String.format("%.1f m", position.getAccuracy()));
		listItem.add(accuracyEntry);
		
		HashMap<String, String> providerEntry = new HashMap<String, String>();
		providerEntry.put("key", getString(R.string.position_provider));
		providerEntry.put("value", position.getProvider());
		listItem.add(providerEntry);
		
		HashMap<String, String> dateEntry = new HashMap<String, String>();
		dateEntry.put("key", getString(R.string.position_date));
		// This date uses the locale's default date-time style, which is longer than the short
		// style of the list rows.
		dateEntry.put("value", getDate(position.getCreationTimestamp()));
		listItem.add(dateEntry);
		
        // Create list adapter in order to have distinct columns
        SimpleAdapter adapter = new SimpleAdapter(this, listItem, R.layout.detail_row,
        		new String[] {"key", "value"}, 
        		new int[] {R.id.textViewRowKey, R.id.textViewRowValue});
		// SimpleAdapter maps each entry's "key" and "value" strings to the two TextViews of
		// detail_row.
		listView.setAdapter(adapter);
	}
	
	private String getDate(Timestamp timestamp){
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.setTimeInMillis(timestamp.getTime());
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        // getDateTimeInstance with no arguments uses DateFormat.DEFAULT for both the date and the
        // time.
        SimpleDateFormat sdf =  (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
        Date localTime = calendar.getTime();
        String date = sdf.format(localTime);
        return date;
	}
	
	private String coordinatesToString(Double latitude, Double longitude){
		// Locale.US keeps '.' as the decimal separator, and %f prints six decimals. The letter
		// depends only on the sign.
		return String.format(Locale.US, "%f\u00B0 %s, %f\u00B0 %s", latitude, 
				(latitude >= 0 ? "N" : "S"), longitude, (longitude >= 0 ? "E" : "W"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.position_detail, menu);
		
		// Set up the ShareActionProvider
		MenuItem shareItem = menu.findItem(R.id.action_share);
		// The provider comes from the action_share item declared in the position_detail menu.
		shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
		
        // Collect share information
        // Using Locale.US to avoid different formats like 1,500 or 1.500
		String latitude = String.format(Locale.US, "%f", position.getLatitude());
		// These six-decimal strings go straight into both map URLs, for example 48.858370 and
		// 2.294481.
		String longitude = String.format(Locale.US, "%f", position.getLongitude());
		// Unlike the coordinates, accuracy follows the default locale, as it does on the detail
		// screen.
		String accuracy = String.format("%.1f m", position.getAccuracy());
        // Google Maps takes the point as the q query parameter.
        String googleMapsUri = "http://maps.google.com/maps?q=" + latitude + "," + longitude;
        // The OpenStreetMap URL puts zoom 17 and the coordinates in its fragment.
        String osmUri = "http://www.openstreetmap.org/#map=17/" + latitude + "/" + longitude;
        
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// An empty description picks share_content, whose format takes one argument fewer than
		// share_content_with_description.
		if (position.getDescription().equals("")){
			intent.putExtra(Intent.EXTRA_TEXT, String.format(
					getString(R.string.share_content), 
					coordinatesToString(position.getLatitude(), position.getLongitude()), 
					accuracy, getDate(position.getCreationTimestamp()),
					googleMapsUri, osmUri));
		}
		else{
			// The arguments are coordinates, description, accuracy, date and the two URLs, in this
			// order.
			intent.putExtra(Intent.EXTRA_TEXT, String.format(
					getString(R.string.share_content_with_description), 
					coordinatesToString(position.getLatitude(), position.getLongitude()), 
					position.getDescription(), accuracy, getDate(position.getCreationTimestamp()),
					googleMapsUri, osmUri));
		}
	    
	    shareActionProvider.setShareIntent(intent);
		
		// Returning true makes the menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_show_on_map){
			processShowOnMap();
		}
		else if (id == R.id.action_delete){
			// Display confirmation dialog
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.delete_item_title);
			dialog.setMessage(R.string.delete_item_message);
			dialog.setIcon(android.R.drawable.ic_menu_delete);
			dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// processDelete runs only after the user confirms with yes, and no leaves the
					// position untouched.
					processDelete();
				}
			});
			dialog.setNegativeButton(R.string.no, null);
			dialog.show();
		}
		else{
			// Edit description opens the dialog and still passes the item to the superclass, whose
			// result is returned.
			if (id == R.id.action_edit_description){
				processChangeDescription();
			}
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	private void processShowOnMap() {
		// Locale.ENGLISH keeps '.' in the geo URI. The description becomes the label in
		// parentheses, encoded so that reserved characters stay in it.
		String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f (%s)",
				position.getLatitude(), position.getLongitude(), position.getLatitude(), 
				position.getLongitude(), Uri.encode(position.getDescription()));
		// The resulting URI looks like geo:48.858370,2.294481?q=48.858370,2.294481 (Home), and any
		// installed app that handles geo URIs may open it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Without an app that handles geo URIs, startActivity throws, and the user gets an
			// error dialog instead of a crash.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.error_title);
			dialog.setMessage(R.string.error_map_activity_not_found);
			dialog.setPositiveButton(R.string.ok, null);
			dialog.show();
		}
	}

	/**
	 * Deletes the shown position, then leaves for the parent activity because nothing remains to
	 * display.
	 */
	private void processDelete() {
		dataSource.open();
		// deletePosition bumps dataSetVersion, so MainActivity drops the row from its list when it
		// resumes.
		dataSource.deletePosition(position);
		dataSource.close();
		// Return to the main activity
		NavUtils.navigateUpFromSameTask(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
