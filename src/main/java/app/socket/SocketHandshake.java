/*
 * Parses a handshake JSON object into a session id, the names of the upgrades, and two ping
 * timings in milliseconds.
 */
package app.socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketHandshake
{
	public String sessionId;
	public String[] upgrades;
	public long pingIntervalMs;
	public long pingTimeoutMs;


	/**
	 * Malformed text throws JSONException before any field is read.
	 */
	SocketHandshake(String data) throws JSONException
	{
		this(new JSONObject(data));
	}

	SocketHandshake(JSONObject json) throws JSONException
	{
		// A missing or mistyped key throws JSONException, so construction fails.
		JSONArray jsonUpgrades = json.getJSONArray("upgrades");
		String[] upgrades = new String[jsonUpgrades.length()];
		int length = upgrades.length;
		for (int c=0; c<length; c++)
			upgrades[c] = jsonUpgrades.getString(c);

		this.sessionId = json.getString("sid");
		this.upgrades = upgrades;
		this.pingIntervalMs = json.getLong("pingInterval");
		this.pingTimeoutMs = json.getLong("pingTimeout");
	}
}
