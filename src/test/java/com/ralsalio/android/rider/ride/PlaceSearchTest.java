/*
 * One Robolectric test of place search on the map screen. It searches and picks a result as the
 * pickup, saves another result as the home bookmark, and uses that bookmark. It then deletes the
 * bookmark, checking the server profile, the cached rider and the bookmark list. `row` waits for a
 * list to bind before taking a child, and `home` reads the home bookmark from the server.
 */
package com.ralsalio.android.rider.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.run.AppDriver;
import com.ralsalio.android.run.DeviceGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class PlaceSearchTest {

    @Test
    public void searchPickBookmarkAndDeleteAPlace() {
        AppDriver app = Rides.startInLondon(true);

        app.tap("viewGroup_container");
        app.type("editText_search", "Waterloo");
        // Picking a result closes the search and moves both the address and the camera to it.
        row(app, "recycler_view_search_results", 1).performClick();
        app.later(0.5);
        assertEquals("Waterloo Station", app.text("locationWidget_address"));
        assertEquals(-0.11318, Rides.map(app).getCameraPosition().target.longitude, 1e-6);

        app.tap("viewGroup_container");
        app.type("editText_search", "Covent");
        // The row's image button opens the bookmark choice, and `button_home` stores the place as
        // home.
        row(app, "recycler_view_search_results", 1).findViewById(app.id("image_button")).performClick();
        app.tap("button_home");
        app.later(0.5);
        // The place id must match on the server profile and in the rider cached by the rider
        // manager.
        assertEquals("ChIJstandin-LDN-0003", home(app).get("placeId").getAsString());
        assertEquals("ChIJstandin-LDN-0003",
                Graph.currentRiderManager().getRider().getBookmarks().getHome().getPlaceId());

        row(app, "recycler_view_bookmarks", 1).performClick();
        app.later(0.5);
        assertEquals("Covent Garden Market", app.text("locationWidget_address"));

        app.tap("viewGroup_container");
        View home = row(app, "recycler_view_bookmarks", 1);
        // A long press on the home row comes before the tap on its image button, which then
        // removes the bookmark from the server and empties the list.
        home.performLongClick();
        home.findViewById(app.id("image_button")).performClick();
        app.later(0.5);
        assertFalse(home(app).has("placeId"));
        assertEquals(0, ((RecyclerView) app.view("recycler_view_bookmarks")).getChildCount());
    }

    private static View row(AppDriver app, String list, int position) {
        // The half-second wait lets the list bind its rows before the child at `position` is read;
        // `getChildAt` returns null if there are fewer.
        app.later(0.5);
        return ((RecyclerView) app.view(list)).getChildAt(position);
    }

    private static JsonObject home(AppDriver app) {
        // Read from the server, so the test checks the saved bookmark rather than what the screen
        // shows.
        return app.call("GET", "/riders/profile", null, app.token).getAsJsonObject("bookmarks").getAsJsonObject("home");
    }
}
