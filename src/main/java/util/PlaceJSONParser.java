package util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A class to parse places in JSON format */
public class PlaceJSONParser {

	/** Receives a JSONObject and returns a list */
	public List<HashMap<String, String>> parse(JSONObject jObject) {

		// If "results" is missing or not an array, this stays empty and getPlaces returns an
		// empty list.
		JSONArray jPlaces = new JSONArray();
		try {
			/** Retrieves all the elements in the 'results' array */
			jPlaces = jObject.getJSONArray("results");
		}
		 catch (JSONException e) { }
		
		/** Invoking getPlaces with the array of json object
		 * where each json object represent a place
		 */
		return getPlaces(jPlaces);
	}
	
	
	
	
	private List<HashMap<String, String>> getPlaces(JSONArray jPlaces){
		int placesCount = jPlaces.length();
		List<HashMap<String, String>> placesList = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> place = null;

		/** Taking each place, parses and adds to list object */
		for(int i=0; i<placesCount;i++){
			try {
				/** Call getPlace with place JSON object to parse the place */
				place = getPlace((JSONObject)jPlaces.get(i));
				// The place is added even when getPlace returned an empty map.
				placesList.add(place);
			} catch (JSONException e) {
			}
		}
		return placesList;
	}
	
	
	
	
	/** Parsing the Place JSON object */
	private HashMap<String, String> getPlace(JSONObject jPlace){

		HashMap<String, String> place = new HashMap<String, String>();
		// These placeholders are used when the key is absent or JSON null.
		String name = "-NA-";
		String vicinity="-NA-";
		String latitude="";
		String longitude="";

		try {
			// Extracting Place name, if available
			if(!jPlace.isNull("name")){
				name = jPlace.getString("name");
			}
			// Extracting Place Vicinity, if available
			if(!jPlace.isNull("vicinity")){
				vicinity = jPlace.getString("vicinity");
			}


			// A missing geometry, location, lat or lng jumps to the catch before any put, so the
			// map comes back empty rather than partly filled.
			latitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lat");
			longitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lng");

			place.put("place_name", name);
			place.put("vicinity", vicinity);
			place.put("lat", latitude);
			place.put("lng", longitude);
			

		} catch (JSONException e) {			
		}
		return place;
	}
}
