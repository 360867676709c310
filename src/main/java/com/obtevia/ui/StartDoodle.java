/*
 * Gives other code ways to open Home. Started as an activity, it shows nothing: onCreate finishes
 * it at once and starts Home. The static launchActivity overloads take a host Activity and start
 * Home with an extra marking a Unity launch. Two of them build their intent through
 * createUnityLaunchIntent, which adds the pseudo URL and any non-null player, doodle and
 * callback-object values. processPurchaseItem first sets up SharedLayouts constants, then turns a
 * purchase pseudo URL into a store download intent and passes it to Home.downloadPurchasedItems.
 */
package com.obtevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtevia.shared.SharedLayouts;
import com.obtevia.store.PreferencesManager;
import com.obtevia.store.StoreActivity;
import com.obtevia.util.Logger;

public class StartDoodle extends Activity {
    PreferencesManager pref;
    SharedLayouts sharedLayouts;

    /**
     * Keys for the extras that the launch methods put on the Home intent.
     */
    public static final String EXTRA_IS_CALLED_FROM_UNITY = "extra_is_called_from_unity";
    public static final String EXTRA_UNITY_OBJECT_NAME = "extra_unity_object_name";
    public static final String EXTRA_PSEUDO_URL = "extra_pseudo_url";
    public static final String EXTRA_PLAYER_ID = "extra_player_id";
    public static final String EXTRA_DOODLE_ID = "extra_doodle_id";

    public StartDoodle() {
        // Built in the constructor, before onCreate, so the activity has no content view yet when
        // SharedLayouts receives it.
        sharedLayouts = new SharedLayouts(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchNormalDrawingActivity();
    }

    public void launchNormalDrawingActivity() {
        // finish only schedules the close, so the startActivity call after it still runs from this
        // activity.
        finish();
        Intent homeIntent = new Intent(this, Home.class);
        startActivity(homeIntent);
    }

    public void launchSplashActivity() {
        finish();
        Intent splashIntent = new Intent(this, Splash.class);
        startActivity(splashIntent);
    }

    // Opens Home marked as launched from Unity; the extra parameters are only logged.
    public static void launchActivity(Activity root, boolean param1, String param2, int param3) {
        // %d needs an int and %b a boolean, which match param3 and param1; none of the three
        // values reach the intent.
        Logger.d(StartDoodle.class, "launchActivity(): " + String.format("root = %s, param1 = %b, param2 = %s, param3 = %d", root, param1, param2, param3));

        Intent intent = new Intent(root, Home.class);
        intent.putExtra(EXTRA_IS_CALLED_FROM_UNITY, true);

        root.startActivity(intent);
    }

    // Opens Home marked as launched from Unity with the given pseudo URL.
    public static void launchActivity(Activity root, String pseudoUrl) {
        Logger.d(StartDoodle.class, "launchActivity(): "
                + String.format("root = %s, pseudoUrl = %s", root, pseudoUrl));

        // The three nulls mean only the Unity flag and the pseudo URL are set on the intent.
        Intent intent = createUnityLaunchIntent(root, pseudoUrl, null, null, null);

        root.startActivity(intent);
    }

    // Opens Home marked as launched from Unity with the given pseudo URL, player, doodle and callback object.
    public static void launchActivity(Activity root, String pseudoUrl,
            String playerId, String doodleId, String unityCallbackObjectName) {
        Logger.d(StartDoodle.class, "launchActivity(): "
                + String.format("root = %s, pseudoUrl = %s, playerId = %s, doodleId = %s",
                        root, pseudoUrl, playerId, doodleId));

        Intent intent = createUnityLaunchIntent(root, pseudoUrl,
                playerId, doodleId, unityCallbackObjectName);

        root.startActivity(intent);
    }

    /**
     * Targets Home through the given Activity. The pseudo URL is added even when it is null, while
     * the other three values are added only when non-null.
     */
    private static Intent createUnityLaunchIntent(Activity root, String pseudoUrl,
            String playerId, String doodleId, String unityCallbackObjectName) {
        Intent intent = new Intent(root, Home.class);

        intent.putExtra(EXTRA_IS_CALLED_FROM_UNITY, true);
        intent.putExtra(EXTRA_PSEUDO_URL, pseudoUrl);

        // Skipping a null leaves that key absent rather than present with a null value, so
        // hasExtra on the receiving side can tell the cases apart.
        if (playerId != null) {
            intent.putExtra(EXTRA_PLAYER_ID, playerId);
        }

        if (doodleId != null) {
            intent.putExtra(EXTRA_DOODLE_ID, doodleId);
        }

        if (unityCallbackObjectName != null) {
            intent.putExtra(EXTRA_UNITY_OBJECT_NAME, unityCallbackObjectName);
        }

        return intent;
    }

    // Starts the download of the item identified by the given pseudo URL.
    public static void processPurchaseItem(Activity root, String buyPseudoUrl) {
        // The store folder is set only by initConstants, which the game may not have run yet.
        new SharedLayouts(root).initConstants(root);
        // The returned intent is passed straight to Home together with the same root, with a null
        // third argument.
        Intent intent = StoreActivity.prepareDataForDownload(buyPseudoUrl, root);
        Home.downloadPurchasedItems(intent, root, null);
    }

}
