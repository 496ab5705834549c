package util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import net.calbenor.R;

public class VolleyErrorHelper {


	/**
	 * Returns a user-readable message for the given error.
	 * @param error
	 * @param context
	 * @return
	 */
	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return context.getResources().getString(R.string.timeout);
		}
		else if (isServerProblem(error)) {
			// AuthFailureError counts as a server problem, so it also gets the server's own
			// message when one can be parsed.
			return handleServerError(error, context);
		}
		else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.no_internet);
		}
		return context.getResources().getString(R.string.error_network_unreachable);
	}

	/**
	 * Determines whether the error is related to network
	 * @param error
	 * @return
	 */
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	}
	/**
	 * Determines whether the error is related to server
	 * @param error
	 * @return
	 */
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}
	/**
	 * Handles the server error, tries to determine whether to show a stock message or to 
	 * show a message retrieved from the server.
	 * 
	 * @param err
	 * @param context
	 * @return
	 */
	private static String handleServerError(Object err, Context context) {

		// This is only reached through isServerProblem, so err is a ServerError or
		// AuthFailureError and the cast holds.
		VolleyError error = (VolleyError) err;

		NetworkResponse response = error.networkResponse;

		if (response != null) {
			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:				
				// Only 404, 422 and 401 read the body, expecting a flat JSON object whose "error"
				// string is returned as is. A body that does not parse falls through to the
				// exception's own message, or to the unreachable text when it has none.
				try {
					// server might return error like this { "error": "Some error occured" }
					// Use "Gson" to parse the result
					Map<String, String> result = new Gson().fromJson(new String(response.data),
							new TypeToken<Map<String, String>>() {
					}.getType());

					if (result != null && result.containsKey("error")) {
						return result.get("error");
					}

				} catch (Exception e) {
				}
				// invalid request
				String message = error.getMessage();
				return  message != null ? message : context.getResources().getString(R.string.error_network_unreachable);
			// Any other status code shows the timeout text.
			default:
				return  context.getResources().getString(R.string.timeout);
			}

		}
		else {
			// An error that carries no response gets the unreachable text.
			return context.getResources().getString(R.string.error_network_unreachable);
		}

	}
}
