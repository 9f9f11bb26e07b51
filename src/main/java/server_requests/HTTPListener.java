/*
 * Receives the parsed response; the JSON is null when the request failed.
 */
package server_requests;

import org.json.JSONException;
import org.json.JSONObject;

public interface HTTPListener
{
	void callback(JSONObject json) throws JSONException;
}
