/*
 * Computes the great-circle distance between two latitude/longitude points in degrees with the
 * haversine formula, and turns it into display text in metres or kilometres.
 */
package cz.mivovik.campcz.utils;

public class GPS {

	/**
	 * Haversine distance in meters
	 */
	public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {

		double dLat = Math.toRadians(lat_b - lat_a);
		double dLng = Math.toRadians(lng_b - lng_a);

		double halfLat = dLat / 2.0;
		double halfLng = dLng / 2.0;
		double a = Math.sin(halfLat) * Math.sin(halfLat)
				+ Math.cos(Math.toRadians(lat_a)) * Math.cos(Math.toRadians(lat_b)) * Math.sin(halfLng) * Math.sin(halfLng);

		// Earth radius in miles
		double distance = Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 3958.75;

		// The distance is in miles, so multiplying by 1609 metres per mile gives metres, narrowed
		// to float precision.
		return (float) (distance * 1609);
	}

	public static String getDistanceWithMetric(double latA, double lonA, double latBWithoutTrailing, double lonB) {
		long distanceLong = Math.round(gps2m(latA, lonA, latBWithoutTrailing, lonB));

		String distanceText;
		if (distanceLong >= 1000) {
			// Kilometers with two truncated decimal digits
			String distanceStr = String.valueOf(distanceLong);
			// Splits the whole metres as text and drops the last digit, so 12345 gives 12 + , +
			// 34, that is 12,34 km.
			distanceText = distanceStr.substring(0, distanceStr.length() - 3) + ","
					+ distanceStr.substring(distanceStr.length() - 3, distanceStr.length() - 1) + " km";
		} else {
			distanceText = distanceLong + " m";
		}
		
		return distanceText;
	}
	
}
