/*
 * Tests the store as the drawing screen reaches it. The checks cover which page each entry point
 * opens for the current player and how page links are handled: plain page URLs, in-app purchase,
 * player id change, close, restart and resync. They also check that bought items are downloaded
 * after the store returns and then show in the tool panels. StoreFlow starts the store from Home,
 * opens links in it and hands its result back to Home. BUYS and FILES are shared with
 * StoreRulesTest.
 */
package com.obtevia.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.obtevia.AppHost;
import com.obtevia.core.Constants;
import com.obtevia.db.StoreHelper;
import com.obtevia.shared.SharedFunctions;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.ui.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The store and profile pages, their pseudo-URLs, and what is bought. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * View ids of the drawing screen's tools; those that HomeDriver also names have the same
     * values there.
     */
    static final int ID_PENCIL = 10002, ID_STAMP = 10003, ID_MARKER = 10007, ID_CANVAS = 10008,
            ID_SOCIAL = 10012, ID_CLOSE = 10015, ID_FILTERS = 10019, ID_PHOTOS = 10022, ID_OPACITY = 10025;
    /**
     * Base of the store's web pages; each expected page URL is this, a page name and the player
     * id.
     */
    static final String PAGES = "http://store.example/app/";
    /**
     * One purchase link per category, in the order StoreRulesTest expects the download list to
     * grow; image and icon name the files to fetch.
     */
    static final String[] BUYS = {
            "corona:buy?id=11&cat=color&info=0,128,128",
            "corona:buy?id=21&cat=marker&info=spiral&image=marker_extra.png&icon=marker_extra.png",
            "corona:buy?id=31&cat=stamp&info=s&image=stamp_extra.png&icon=stamp_extra_icon.png",
            "corona:buy?id=41&cat=bg&info=b&image=bg_extra.png&icon=bg_extra_icon.png",
            "corona:buy?id=51&cat=filters&info=6",
            "corona:buy?id=61&cat=phototool&info=p",
            "corona:buy?id=71&cat=opacity&info=o" };
    /**
     * All eight files these buys download: three tool images for the colour, then the marker,
     * stamp and background files; the marker's image and icon share one name, so it is listed
     * once.
     */
    static final String[] FILES = { "0-128-128-pencil.png", "0-128-128-brush.png", "0-128-128-crayon.png",
            "marker_extra.png", "stamp_extra.png", "stamp_extra_icon.png", "bg_extra.png", "bg_extra_icon.png" };

    @Test
    public void storeIconsAndSocialAndCloseToolsOpenPagesOfThePlayer() {
        Home home = StoreFlow.homeFromDraw();
        String player = SharedFunctions.getCurrentPlayerId();
        // The store entry of the stamp panel opens the direct store page filtered by cat=stamp.
        StoreActivity store = StoreFlow.storeOfPanel(home, ID_STAMP);
        assertEquals(PAGES + "store-direct.php?p=" + player + "&cat=stamp", StoreFlow.pageUrl(store));
        // The result goes back to Home before the next tool is tapped, as a real return would.
        StoreFlow.returnResult(home, store);

        home.findViewById(ID_SOCIAL).performClick();
        store = StoreFlow.openStore(home);
        assertEquals(PAGES + "profile.php?p=" + player, StoreFlow.pageUrl(store));
        StoreFlow.returnResult(home, store);
        home.findViewById(ID_CLOSE).performClick();
        // The close tool opens the same profile page as the social tool.
        assertEquals(PAGES + "profile.php?p=" + player, StoreFlow.pageUrl(StoreFlow.openStore(home)));
    }

    @Test
    public void pageLinksInappSetidCloseAndRestart() {
        Home home = StoreFlow.homeFromDraw();
        home.findViewById(ID_SOCIAL).performClick();
        StoreActivity store = StoreFlow.openStore(home);
        // A plain page URL returns false, so the store does not take it as an action.
        assertFalse(StoreFlow.open(store, PAGES + "store-direct.php?p=1&cat=bg"));

        // With no store app found, the link is still handled and a no-market toast is shown.
        assertTrue(StoreFlow.open(store, "corona:inapp?purchase=coins_100"));
        assertEquals(home.getString(AppHost.context().getResources().getIdentifier(
                "no_installed_market_found", "string", home.getPackageName())), ShadowToast.getTextOfLatestToast());
        // Registering an activity for the shop action lets the second try start it, with the
        // product code passed as an extra.
        ResolveInfo nookShop = new ResolveInfo();
        nookShop.activityInfo = new ActivityInfo();
        nookShop.activityInfo.packageName = "nook.shop";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent("com.bn.sdk.shop.details"), nookShop);
        StoreFlow.open(store, "corona:inapp?purchase=coins_100");
        assertEquals("2940043352927", shadowOf(store).getNextStartedActivity().getStringExtra("product_details_ean"));

        String newId = "player" + System.nanoTime();
        // setid changes the current player and reloads the profile page under the new id.
        assertTrue(StoreFlow.open(store, "corona:setid?newid=" + newId));
        assertEquals(newId, SharedFunctions.getCurrentPlayerId());
        assertEquals(PAGES + "profile.php?p=" + newId, StoreFlow.pageUrl(store));

        assertTrue(StoreFlow.open(store, "corona:close"));
        assertTrue(store.isFinishing());
        StoreFlow.returnResult(home, store);
        // A close result finishes only the store; a restart result, below, finishes Home as well.
        assertFalse(home.isFinishing());

        home.findViewById(ID_SOCIAL).performClick();
        store = StoreFlow.openStore(home);
        assertTrue(StoreFlow.open(store, "corona:restart"));
        assertTrue(store.isFinishing());
        StoreFlow.returnResult(home, store);
        assertTrue(home.isFinishing());
    }

    @Test
    public void boughtItemsAreDownloadedOnReturnAndShownInThePanels() throws Exception {
        Home home = StoreFlow.homeFromDraw();
        // The values tapTool gives for each panel before buying, compared with the values after.
        int stamps = StoreFlow.tapTool(home, ID_STAMP), bgs = StoreFlow.tapTool(home, ID_CANVAS);
        int markers = StoreFlow.tapTool(home, ID_MARKER), filters = StoreFlow.tapTool(home, ID_FILTERS);
        // There is no photo tool until phototool is bought.
        assertNull(home.findViewById(ID_PHOTOS));

        StoreActivity store = StoreFlow.storeOfPanel(home, ID_PENCIL);
        // All the buys go through one store screen; nothing is downloaded until its result reaches
        // Home.
        for (String buy : BUYS) {
            assertTrue(StoreFlow.open(store, buy));
        }
        StoreFlow.returnResult(home, store);
        // The bought colour appearing in the colour panel shows that Home has processed the
        // downloads.
        AppHost.waitFor(() -> panelColour(Color.rgb(0, 128, 128)) != null);

        for (String name : FILES) {
            assertTrue(name, new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR, name).length() > 0);
        }
        assertEquals(View.VISIBLE, home.findViewById(ID_OPACITY).getVisibility());
        assertNotNull(home.findViewById(ID_PHOTOS));
        assertEquals(stamps + 1, StoreFlow.tapTool(home, ID_STAMP));
        assertEquals(bgs + 1, StoreFlow.tapTool(home, ID_CANVAS));
        assertEquals(markers + 1, StoreFlow.tapTool(home, ID_MARKER));
        assertEquals(filters + 1, StoreFlow.tapTool(home, ID_FILTERS));
    }

    @Test
    public void resyncBuysThePurchasesTheServerHolds() throws Exception {
        Home home = StoreFlow.homeFromDraw();
        home.findViewById(ID_SOCIAL).performClick();
        StoreActivity store = StoreFlow.openStore(home);
        String player = "resync" + System.nanoTime();
        StoreFlow.open(store, "corona:setid?newid=" + player);
        // The server holds only the stamp purchase, and only for this new player.
        StoreFlow.serverHoldsPurchase(player, BUYS[2]);

        assertTrue(StoreFlow.open(store, "corona:resync"));
        // Resync runs in the background; it is done once the store's result carries the
        // pending-download flag.
        AppHost.waitFor(() -> StoreActivity.isContainsResult(shadowOf(store).getResultCode(),
                StoreActivity.RESULT_PENDING_DOWNLOAD));
        assertEquals(1, new StoreHelper(home).getItemsByType("stamp").size());
        // The database already has the stamp and the profile page is unchanged, but the files are
        // fetched only after the result returns to Home.
        assertEquals(PAGES + "profile.php?p=" + player, StoreFlow.pageUrl(store));

        StoreFlow.returnResult(home, store);
        AppHost.waitFor(() -> new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR, "stamp_extra_icon.png").exists());
    }

    /** The item of the shown colour panel whose icon is tagged with this colour. */
    private static View panelColour(int color) {
        ViewGroup panel = SharedLayouts.right_scroll;
        for (int i = 0; i < panel.getChildCount(); i++) {
            View icon = ((ViewGroup) panel.getChildAt(i)).getChildAt(0);
            // Tags hold colours as decimal strings, so the int is turned into a string to compare;
            // the icon is the first child of each row.
            if (("" + color).equals(icon.getTag())) {
                return icon;
            }
        }
        return null;
    }
}
