/*
 * Turns the saved positions into rows of the position_row layout. Each row shows the description,
 * the coordinates rounded to three decimals with hemisphere letters, and the creation time.
 * MainActivity builds the adapter from PositionDataSource.getAllPositions and later refreshes it
 * through clear, addAll and notifyDataSetChanged. getView inflates a row only when no recycled
 * view is given, and caches its three TextViews in a ViewHolder stored as the view's tag so that
 * later bindings reuse them.
 */
package net.veltarel.android.mypositions;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PositionAdapter extends ArrayAdapter<Position> {
	/**
	 * Kept for the layout inflater that getView needs when it builds a new row.
	 */
	private Context context;
	
	public PositionAdapter(Context context, List<Position> objects) {
		super(context, R.layout.position_row, objects);
		this.context = context;
	}
	
	@Override
	public void addAll(Collection<? extends Position> collection) {
		// ArrayAdapter.addAll exists only from API level 11, so older devices add the items one at
		// a time in the collection's order.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			super.addAll(collection);
		}
		else{
			// For backwards compatibility, doing it manually
			for (Position item : collection){
				super.add(item);
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Do we have to recycle a View?
		if (view == null) {
			// Inflate rows
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.position_row, parent, false);
			
			// Row column
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textViewDescription = (TextView) view.findViewById(R.id.textViewRowDescription);
            viewHolder.textViewCoordinates = (TextView) view.findViewById(R.id.textViewRowCoordinates);
            viewHolder.textViewDate = (TextView) view.findViewById(R.id.textViewRowDate);
            // The tag lets a recycled row hand back its TextViews without further lookups.
            view.setTag(viewHolder);
		}
		
		Position item = getItem(position);
		// Skip null items
		if (item != null){
			// Any view reaching here, new or recycled, was built by this method, so its tag is a
			// ViewHolder.
			ViewHolder holder = (ViewHolder) view.getTag();
			// Set column contents
			holder.textViewDescription.setText(item.getDescription());
			holder.textViewCoordinates.setText(coordinatesToString(
					item.getLatitude(), item.getLongitude()));
			holder.textViewDate.setText(getDate(item.getCreationTimestamp())); 
		}
		
		return view;
	}
	
    private String getDate(Timestamp timestamp){
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.setTimeInMillis(timestamp.getTime());
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        // The short style for both date and time follows the device locale and keeps the row
        // compact.
        SimpleDateFormat sdf =  (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
                SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
        Date localTime = calendar.getTime();
        String date = sdf.format(localTime);
        return date;
    }
	
	private String coordinatesToString(Double latitude, Double longitude){
		// Locale.US keeps '.' as the decimal separator. The letter carries the sign, so -33.8688
		// gives "33.869° S". Zero counts as N or E.
		return String.format(Locale.US, "%.3f\u00B0 %s, %.3f\u00B0 %s", Math.abs(latitude), 
				(latitude >= 0 ? "N" : "S"), Math.abs(longitude), (longitude >= 0 ? "E" : "W"));
	}
	
	static class ViewHolder {
	    public TextView textViewDescription;
	    public TextView textViewCoordinates;
	    public TextView textViewDate;
	}
}
