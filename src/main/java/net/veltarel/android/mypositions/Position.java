/*
 * Holds one saved position as a plain bean whose setters check nothing; PositionDataSource returns
 * it from reads and takes it back for updates. The two static helpers turn a signed coordinate
 * into an unsigned one with a hemisphere letter.
 */
package net.veltarel.android.mypositions;

import java.sql.Timestamp;
import java.util.Locale;

/**
 * One saved position, as stored in the "positions" table.
 */
public class Position {
	private long id;
	private String description;
	private double latitude;
	private double longitude;
	/**
	 * Radius in metres, shown as "12.5 m" on the detail screen.
	 */
	private float accuracy;
	private String provider;
	private Timestamp creationTimestamp;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	/**
	 * Six decimals and N or S by the sign, e.g. "46.500000° N".
	 */
	public static String latitudeToString(double latitude) {
		// %f always gives six decimals, and Locale.US keeps the separator a dot whatever the
		// device locale; zero counts as N, so -46.52 gives "46.520000° S" and 0 gives "0.000000°
		// N".
		return String.format(Locale.US, "%f\u00B0 %s", Math.abs(latitude), (latitude >= 0 ? "N" : "S"));
	}

	/**
	 * Six decimals and E or W by the sign, e.g. "6.630000° E".
	 */
	public static String longitudeToString(double longitude) {
		return String.format(Locale.US, "%f\u00B0 %s", Math.abs(longitude), (longitude >= 0 ? "E" : "W"));
	}
}
