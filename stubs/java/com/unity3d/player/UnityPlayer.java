package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity game that embeds the app; the game is not here. It logs each message
 * that the app sends to Unity and keeps it, so a run can read what was sent.
 */
public class UnityPlayer {

	/** Each entry is {gameObject, method, message}, in the order sent. */
	public static final List<String[]> sentMessages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.d("UnityPlayer", "UnitySendMessage: " + gameObject + "." + method + "(" + message + ")");
		synchronized (sentMessages) {
			sentMessages.add(new String[] { gameObject, method, message });
		}
	}
}
