// Stand-in for the Baidu map SDK (not the real SDK): looks places up in the table places.txt
// next to this class (lines "latitude,longitude,city,address") and answers at once.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	/** A position farther than this from every place has no address. */
	private static final double MAX_KM = 3;
	private static final List<String[]> places = new ArrayList<String[]>();
	private OnGetGeoCoderResultListener listener;

	static {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					GeoCoder.class.getResourceAsStream("places.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				places.add(line.split(",", 4));
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	private static LatLng position(String[] place) {
		return new LatLng(Double.parseDouble(place[0]), Double.parseDouble(place[1]));
	}

	/** Finds the first place whose city and address together contain both the city and the address. */
	public void geocode(GeoCodeOption option) {
		GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (String[] place : places) {
			String text = place[2] + place[3];
			if (option.address.length() > 0 && text.contains(option.city) && text.contains(option.address)) {
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.location = position(place);
				result.address = place[3];
				break;
			}
		}
		listener.onGetGeoCodeResult(result);
	}

	/** Gives the address of the nearest place within MAX_KM. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		double nearest = MAX_KM;
		for (String[] place : places) {
			LatLng p = position(place);
			double dy = (p.latitude - option.location.latitude) * 111.2;
			double dx = (p.longitude - option.location.longitude) * 111.2
					* Math.cos(Math.toRadians(p.latitude));
			double km = Math.sqrt(dx * dx + dy * dy);
			if (km <= nearest) {
				nearest = km;
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.address = place[3];
			}
		}
		listener.onGetReverseGeoCodeResult(result);
	}

	public void destroy() {
		listener = null;
	}
}
