package util;

import com.android.volley.Response;

/**
 * The request the code uses for replies that hold a JSON array. The body and the reply are
 * handled as in CustomJSONObjectRequest: the caller parses the String it gets.
 */
public class CustomJSONArrayRequest extends CustomJSONObjectRequest {

    public CustomJSONArrayRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
