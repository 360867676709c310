/*
 * Reports quest progress to a remote service through one shared instance. processQuest reads the
 * quest values from PreferencesManager, Base64-encodes the query onto the service URL, issues a
 * synchronous GET, and reads the body with convertStreamToString before parsing it as JSON.
 */
package com.obtevia.network;

import android.content.Context;
import android.util.Base64;

import com.obtevia.store.PreferencesManager;
import com.obtevia.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class DataConnector {

	private String API_URL = "http://quests.example/service/processQuest.php?";
	private static DataConnector instance = new DataConnector();

	public static DataConnector getInstance() {
		return instance;
	}

	public boolean processQuest(Context context, String device_id,
			String time_stamp) {
		boolean request_done = false;
		try {
			String result = "";

			PreferencesManager pref = new PreferencesManager(context);

			// Keys did, q, p, c and d carry device id, preference ID, points, pay and timestamp,
			// in that order.
			String params = "did=" + device_id + "&q=" + pref.getID() + "&p="
					+ pref.getPoints() + "&c=" + pref.getPay() + "&d="
					+ time_stamp;

			Logger.d(DataConnector.class, "processQuest: params = " + params);

			HttpClient httpclient = new DefaultHttpClient();
			Logger.d(DataConnector.class, "processQuest: url = " + API_URL
					+ toBase64fromString(params));
			HttpGet httpget = new HttpGet(API_URL + toBase64fromString(params));

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				result = convertStreamToString(instream);
				instream.close();
			}
			httpclient.getConnectionManager().shutdown();

			// With no entity the body stays empty, this constructor throws, and the catch returns
			// false.
			JSONObject jObj = new JSONObject(result);

			// Success requires a "result" field equal to the string "true"; a missing field gives
			// an empty string and false.
			String results = jObj.optString("result");
			if (results.equals("true"))
				request_done = true;
			else
				request_done = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return request_done;

	}

	public String toBase64fromString(String text) {
		// Base64.DEFAULT inserts line breaks, which are removed so the encoded query stays on one
		// URL line.
		return Base64.encodeToString(text.getBytes(), Base64.DEFAULT).replaceAll(
				"\n", "");
	}

	public String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so a body "{}" comes back as "{}\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
