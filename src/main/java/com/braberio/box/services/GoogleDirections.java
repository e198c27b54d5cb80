/*
 * Fetches a driving route between two coordinates from a Google Maps endpoint and decodes its
 * encoded polyline. getLine returns the raw points string of the first polyline, and
 * decodePolyLine expands it into latitude/longitude pairs.
 */
package com.braberio.box.services;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class GoogleDirections {
	public static String getLine(double startLatitude, double startLongtitude,
			double distLatitude, double distLongtitude) throws Exception {

		URL url;
		HttpURLConnection conn;
		InputStream in;
		BufferedReader rd;

		// Coordinates are appended in Double's default string form, latitude before longitude for
		// both ends.
		url = new URL("http://maps.google.com/maps?output=dragdir&saddr="
				+ startLatitude + "," + startLongtitude + "&daddr="
				+ distLatitude + "," + distLongtitude);

		conn = (HttpURLConnection) url.openConnection();

		conn.connect();
		in = conn.getInputStream();
		rd = new BufferedReader(new InputStreamReader(in, "utf-8"));
		String tempLine = rd.readLine();
		StringBuffer tempStr = new StringBuffer();
		String crlf = System.getProperty("line.separator");
		while (tempLine != null) {
			tempStr.append(tempLine);
			tempStr.append(crlf);
			tempLine = rd.readLine();

		}
		String result = tempStr.toString();
		rd.close();
		in.close();
		conn.disconnect();
		// The whole body must be JSON with a non-empty polylines array; otherwise a JSONException
		// propagates to the caller.
		JSONObject jsonObject = new JSONObject(result);
		return jsonObject.getJSONArray("polylines").getJSONObject(0).getString(
				"points");
	}

	
	// 解码折线
	public static ArrayList <double[]> decodePolyLine(final String encodedPath) throws Exception{
		// Each value is a run of characters. Subtracting 63 from each character gives 5 data bits
		// plus a 0x20 continuation bit, and the bits are assembled low first. Values are deltas
		// from the previous point, so lat and lng accumulate. The input must hold whole pairs, or
		// charAt throws.
		int len = encodedPath.length();
		final ArrayList <double[]> path = new ArrayList<double[]>();
		int index = 0;
		int lat = 0, lng = 0;
		
		while (index < len) {
			int result = 0;
			int shift = 0;
			int b;
			
			do {
				b = encodedPath.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			
			// The lowest bit marks a negative value. '@' gives b=1 and result 1, so dlat = ~0 =
			// -1, while 'A' gives 2, which decodes to +1. "A@" therefore decodes to one point
			// (0.00001, -0.00001).
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;
			shift = 0;
			result = 0;
			
			do {
				b = encodedPath.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;
			
			double latitude = lat * 1E-5;
			double longitude = lng * 1E-5;
			
			path.add(new double[]{latitude, longitude});
		}
		
		return path;
	}
}
