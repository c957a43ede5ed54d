package net.veltarel.android.mypositions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.List;

/**
 * Lists saved positions and records new ones. Location fixes come in through the LocationListener
 * callbacks, which this activity registers for itself.
 */
public class MainActivity extends ActionBarActivity implements LocationListener {
	
	/**
	 * Request code for results. onActivityResult reloads the settings only for results that come
	 * back with this code.
	 */
	private static final int BACK_CODE = 0xCAFE;
	
	// Precise mode, get up to MAX_TRIES positions and choose the one with the 
	// best accuracy
	private static final int MAX_TRIES = 5;
	
	// Threshold accuracy to accept a position
	private static final float MIN_ACCURACY_NEEDED = 100;
	
	// User prefs
    private boolean preciseMode;
	
	private LocationManager locationManager;
	private Criteria criteria;
	private ProgressDialog progress;
	private ListView listView;
    private PositionAdapter adapter;
    /**
     * PositionDataSource.dataSetVersion as it was at the last list load. reloadAdapter compares
     * the two to skip reloads that are not needed.
     */
    private long dataSetVersion = 0;
	private PositionDataSource dataSource;

	// The description to be submitted with the position
	private String lastDescription;

	// Used in precise mode
	private int tries;
	/**
	 * A null value means no fix has arrived yet in the current precise search.
	 */
	private Location bestLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		loadSettings();
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Create progress dialog
		progress = new ProgressDialog(MainActivity.this);
		progress.setTitle(R.string.progress_request_title);
		progress.setMessage(getString(R.string.progress_request_message));
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, 
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removing updates here stops onLocationChanged from saving a position after the
				// user cancels, and the reset starts the next precise search afresh.
				locationManager.removeUpdates(MainActivity.this);
				progress.dismiss();
				tries = 0;
				bestLocation = null;
			}
		});
		
		// Define provider selection criteria
		defineCriteria();

		// Find ListView and set click listener
		listView = (ListView) findViewById(R.id.listViewDetail);
		// The data source is opened only around each call and closed straight after.
		dataSource = new PositionDataSource(this);
		dataSource.open();
		List<Position> values = dataSource.getAllPositions();
		dataSource.close();
		adapter = new PositionAdapter(this, values);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				// Move to the detailed activity
				Position pos = (Position) listView.getItemAtPosition(position);
				Intent intent = new Intent(MainActivity.this, PositionDetailActivity.class);
                // Key read by PositionDetailActivity, which falls back to 0 when the key is
                // missing.
                intent.putExtra("id", pos.getId());
                startActivity(intent);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				final Position pos = (Position) listView.getItemAtPosition(position);
				// Display a confirmation dialog
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
				dialog.setTitle(R.string.delete_item_title);
				dialog.setMessage(R.string.delete_item_message);
				dialog.setIcon(android.R.drawable.ic_menu_delete);
				dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						processDelete(pos);
					}
				});
				dialog.setNegativeButton(R.string.no, null);
				dialog.show();

				// Returning true consumes the long click, so the item click listener does not also
				// fire.
				return true;
			}
		});

        // Load AdMob
		AdView adView = (AdView) findViewById(R.id.adViewMain);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_add){
			add();
		}
		else if (id == R.id.action_about){
			showAboutActivity();
		}
		else{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void showAboutActivity() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// Reload adapter as the data set might have changed
		reloadAdapter();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A search still running must not outlive this activity
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	private void reloadAdapter() {
		// Refresh list only if data set changed
		if (PositionDataSource.dataSetVersion != dataSetVersion){
			adapter.clear();
			dataSource.open();
			adapter.addAll(dataSource.getAllPositions());
			dataSource.close();
			adapter.notifyDataSetChanged();
			// Recorded only after the reload, so the next call skips the reload until another
			// write happens.
			dataSetVersion = PositionDataSource.dataSetVersion;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BACK_CODE){
			loadSettings();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void loadSettings(){
		SharedPreferences prefs = PreferenceManager.
				getDefaultSharedPreferences(this);
		preciseMode = prefs.getBoolean("preciseMode", false);
	}

	/**
	 * Asks for a fine fix with no cost allowed and high power use accepted.
	 */
	private void defineCriteria() {
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
	}

	private void add() {
		// Create text dialog from AlertDialog
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		
		// Configure edit view
		final EditText edit = new EditText(this);
		edit.setHint(R.string.description_input);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		// Set dialog
		dialog.setTitle(R.string.add_title);
		dialog.setView(edit);
		dialog.setIcon(android.R.drawable.ic_menu_mylocation);
		dialog.setMessage(getString(R.string.add_message));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.menu_add), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Save entered description locally
						lastDescription = edit.getText().toString();
						requestLocation();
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

	private void requestLocation() {
		// Get best provider
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null){
			// Check if last known location is recent and precise enough
			Location location = locationManager.getLastKnownLocation(provider);
			// Reuses the cached fix only when it is under 100 m accuracy and less than 30 s old.
			// For example, a fix at now - 20000 ms is reused, but one at now - 31000 ms is not.
			if (location != null && 
					location.getAccuracy() < MIN_ACCURACY_NEEDED &&
					location.getTime() > 
					(Calendar.getInstance().getTimeInMillis() - 30 * 1000)){
				createNewPosition(location);
			}
			else{
				// A minimum time and distance of 0 deliver every update. The dialog stays up until
				// a fix is accepted or the user cancels.
				locationManager.requestLocationUpdates(provider, 0, 0, this);
				progress.show();
			}
		}
		else{
			// No provider
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.error_title);
			dialog.setPositiveButton(R.string.ok, null);
			dialog.setMessage(R.string.error_no_provider_found);
			dialog.show();
		}
	}

	private void createNewPosition(Location location) {
		Double latitude = location.getLatitude();
		Double longitude = location.getLongitude();
		Float accuracy = location.getAccuracy();
		// Insert position in database
		dataSource.open();
		dataSource.createPosition(location.getProvider(), latitude, longitude,
				accuracy, lastDescription);
		dataSource.close();
		reloadAdapter();
		// Cleared after saving so the next position does not reuse this description.
		lastDescription = "";
		Toast.makeText(this, R.string.toast_position_added, 
				Toast.LENGTH_LONG).show();
	}

	private void processDelete(final Position position) {
		dataSource.open();
		dataSource.deletePosition(position);
		dataSource.close();
		reloadAdapter();
	}

	/**
	 * In precise mode, keeps the most accurate fix seen and stops once that fix is under 100 m or
	 * MAX_TRIES is reached. Otherwise the first fix is saved as it is.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			if (preciseMode){
				// If this first iteration
				if (bestLocation == null){
					bestLocation = location;
				}
				else{
					// If the new position is better than the actual best
					if (location.getAccuracy() < bestLocation.getAccuracy()){
						bestLocation = location;
					}
				}
				// Check if bestLocation is good enough
				if (bestLocation.getAccuracy() < MIN_ACCURACY_NEEDED){
					// Stop searching
					locationManager.removeUpdates(this);
					progress.dismiss();
					createNewPosition(location);
					
					// Reset values
					tries = 0;
					bestLocation = null;
				}
				// Check if we reached our maximum attempts
				else if (tries < MAX_TRIES - 1){
					tries++;
				}
				else{
					// Stop searching
					locationManager.removeUpdates(this);
					progress.dismiss();
					createNewPosition(bestLocation);
					
					// Reset values
					tries = 0;
					bestLocation = null;
				}
			}
			else{
				// This is not precise mode, thus we accept the first location
				// Stop searching
				locationManager.removeUpdates(this);
				progress.dismiss();
				// Insert position in database
				createNewPosition(location);
				// Inform the user that if the received position 
				// is bad or not
				if (location.getAccuracy() > MIN_ACCURACY_NEEDED){
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle(R.string.bad_accuracy_title);
					dialog.setPositiveButton(R.string.ok, null);
					// Any provider name other than "GPS" (in any case) gets the message that
					// assumes GPS is off.
					if (location.getProvider().equalsIgnoreCase("GPS")){
						dialog.setMessage(String.format(
								getString(R.string.bad_accuracy_message_with_gps), 
								location.getAccuracy()));
					}
					else{
						// GPS is disabled
						dialog.setMessage(String.format(
								getString(R.string.bad_accuracy_message_without_gps), 
								location.getAccuracy()));
					}
					dialog.show();
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// TODO Not implemented
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		// TODO Not implemented
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// TODO Not implemented
		
	}
}
