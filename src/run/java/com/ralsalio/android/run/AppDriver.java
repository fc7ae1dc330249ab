package com.ralsalio.android.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DirectionsApiHelper;
import com.ralsalio.android.common.api.DivvyApiClient;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.gcm.RiderGcmListenerService;
import com.ralsalio.stubs.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Drives the app as Android would under Robolectric: starts the launcher activity, follows every activity and
 * service that the app starts, hands results back to the activity that asked for them, and lets a caller tap,
 * type, pick menu items and press back. Used by the start runner and by the tests.
 */
public class AppDriver {
    /** The backend replacement of stubs/server, on the port of the app's api_url. */
    public final BackendServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Each screen's intent as it was sent: Android hands it over in a parcel, so later changes to its extras stay out. */
    private final Map<ActivityController<? extends Activity>, byte[]> sentIntents = new HashMap<>();
    /** The session token of the rider that {@link #signedIn} signed in. */
    public String token;
    /** The intents the app started for other apps (share, gallery, camera), which no activity of the app takes. */
    public final List<Intent> outside = new ArrayList<>();

    /** The driver of the previous run in this JVM, whose screens are closed when a new run begins. */
    private static AppDriver previous;

    /**
     * Closes the screens of a previous run (static registrations such as local broadcast receivers outlive a test),
     * starts (or takes the running) backend replacement with fresh state and points the directions client at it.
     */
    public AppDriver() {
        if (previous != null) {
            while (!previous.stack.isEmpty()) {
                ActivityController<? extends Activity> controller = previous.stack.remove(previous.stack.size() - 1);
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // a screen of the previous run may already be gone with its application
                }
            }
        }
        previous = this;
        // The app keeps its session in static state that outlives one test's Application: each start is signed out,
        // with no ride stored from a previous run.
        Graph.currentRiderManager().clearSession();
        Graph.currentLocalStorage().remove("CurrentRide");
        try {
            server = BackendServer.start(BackendServer.DEFAULT_PORT);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        server.reset();
        DeviceGeocoder.answer();
        DirectionsApiHelper.endpoint = server.baseUrl() + "/maps/api/directions";
    }

    /** Starts the launcher activity of the app and follows what it starts. */
    public AppDriver start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch, -1);
        settle();
        return this;
    }

    /**
     * Registers a rider on the backend replacement the way sign-up does (mobile code, registration token, register),
     * signs it in, and keeps its session and profile in the app the way SignInActivity does.
     */
    public AppDriver signedIn(String email, String password, String mobile) {
        call("GET", "/public/requestMobileVerification/" + mobile, null, null);
        String code = server.lastSmsCode(mobile);
        String registration = call("GET", "/public/getRegistrationToken/" + mobile + "/" + code, null, null)
                .get("token").getAsString();
        call("POST", "/riders/register/" + registration, "{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"mobile\":\"" + mobile + "\",\"fullName\":{\"firstName\":\"Alex\",\"lastName\":\"Rider\"}}", null);
        token = call("POST", "/riders/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null)
                .get("token").getAsString();
        JsonObject profile = call("GET", "/riders/profile", null, token);
        Graph.currentRiderManager().saveToken(token);
        Graph.currentRiderManager().saveRider(DivvyApiClient.buildGson().fromJson(profile, Rider.class));
        return this;
    }

    /** Adds a card to the signed-in rider on the backend replacement, as the payment screen does. */
    public AppDriver withCard(String number) {
        call("POST", "/riders/payments/add/" + server.createCardToken(number, 12, 2035, "123"), null, token);
        return this;
    }

    /** Sets the device's position, as Android's location providers would report it (also to their listeners). */
    public AppDriver at(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            android.location.Location location = new android.location.Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
        }
        return this;
    }

    /** Hands the pushes that the backend replacement queued for the app's device token to the app, as the host would. */
    public AppDriver deliverPushes() {
        String deviceToken;
        try {
            deviceToken = InstanceID.getInstance(RuntimeEnvironment.getApplication())
                    .getToken(RuntimeEnvironment.getApplication().getString(R.string.senderId), "GCM", null);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        for (Map<String, String> push : server.takePushes(deviceToken)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiderGcmListenerService.class);
            intent.putExtra("from", RuntimeEnvironment.getApplication().getString(R.string.senderId));
            for (Map.Entry<String, String> entry : push.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            startService(intent);
        }
        settle();
        return this;
    }

    /** Calls the backend replacement over HTTP as a client would; answers the JSON object it sends. */
    public JsonObject call(String method, String path, String json, String accessToken) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (accessToken != null) {
                connection.setRequestProperty("accessToken", accessToken);
            }
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() >= 300) {
                throw new AssertionError(method + " " + path + " answered " + connection.getResponseCode());
            }
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity activity = current();
        if (!type.isInstance(activity)) {
            throw new AssertionError("showing " + (activity == null ? "nothing" : activity.getClass().getName())
                    + ", not " + type.getName());
        }
        return (T) activity;
    }

    public View view(String idName) {
        int id = id(idName);
        Dialog dialog = dialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) {
            view = current().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view @id/" + idName + " on " + current().getClass().getSimpleName());
        }
        return view;
    }

    /** The text that the view shows. */
    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /**
     * Taps the view with this id name, else the visible view that shows exactly this text, where the touch lands on
     * the nearest clickable view that holds it, as a finger's would.
     */
    public AppDriver tap(String idOrText) {
        View view;
        if (hasId(idOrText)) {
            view = view(idOrText);
            if (!view.isClickable() && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 1) {
                // a touch on a wrapper that takes no clicks itself lands on the one child that fills it
                view = ((ViewGroup) view).getChildAt(0);
            }
        } else {
            view = holder(shown(idOrText), false);
        }
        if (!view.performClick()) {
            view.callOnClick();
        }
        settle();
        return this;
    }

    /** Presses long on the view with this id name or text, landing on the nearest long-clickable view that holds it. */
    public AppDriver hold(String idOrText) {
        holder(hasId(idOrText) ? view(idOrText) : shown(idOrText), true).performLongClick();
        settle();
        return this;
    }

    private static boolean hasId(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName()) != 0;
    }

    /** The visible view that shows exactly this text, in an open dialog first. */
    private TextView shown(String text) {
        TextView view = withText(text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" on " + current().getClass().getSimpleName());
        }
        return view;
    }

    /** The view itself or its nearest parent that takes a click (or a long click): where a finger's touch lands. */
    private static View holder(View view, boolean longClick) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (longClick ? at.isLongClickable() : at.isClickable()) {
                return at;
            }
        }
        return view;
    }

    /**
     * The visible view that shows exactly this text as a label (not a field's typed text), in an open dialog first,
     * then on the screen; or null.
     */
    public TextView withText(String text) {
        Dialog dialog = dialog();
        TextView view = dialog == null ? null : withText(dialog.getWindow().getDecorView(), text);
        return view != null ? view : withText(current().getWindow().getDecorView(), text);
    }

    private static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AppDriver type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        settle();
        return this;
    }

    /**
     * Drags a finger across the view from its start to its end, as on a slide-to-confirm control, then lets the
     * screen's animations run their course (one second of the app's clock).
     */
    public AppDriver slide(String idName) {
        View view = view(idName);
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float[] xs = {0.05f, 0.08f, 0.12f, 0.5f, 0.9f, 0.99f};
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() * xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE,
                    view.getWidth() * xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + xs.length * 20, MotionEvent.ACTION_UP,
                view.getWidth() * xs[xs.length - 1], y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        return this;
    }

    /** Touches the rating bar on this star, as a finger would. */
    public AppDriver rate(String idName, int stars) {
        RatingBar bar = (RatingBar) view(idName);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (stars - 0.5f) / bar.getNumStars();
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        settle();
        return this;
    }

    /** The maps on the screen, as the map stand-in keeps them. */
    public List<GoogleMap> maps() {
        List<GoogleMap> maps = new ArrayList<>();
        if (current() instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SupportMapFragment && ((SupportMapFragment) fragment).getMap() != null) {
                    maps.add(((SupportMapFragment) fragment).getMap());
                }
            }
        }
        return maps;
    }

    /** Drags the map on the screen until its camera stands over this position, then lets the pin's pause pass. */
    public AppDriver drag(double latitude, double longitude) {
        maps().get(0).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        return later(1.5);
    }

    /** Picks an options-menu item or a drawer item by its id name or title. */
    public AppDriver menu(String name) {
        Activity activity = current();
        NavigationView navigation = findNavigation(activity.getWindow().getDecorView());
        if (navigation != null) {
            MenuItem item = find(navigation.getMenu(), name);
            if (item != null) {
                navigationListener(navigation).onNavigationItemSelected(item);
                settle();
                return this;
            }
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            // an onCreateOptionsMenu that does not call super leaves the shadow without the menu: build it again
            menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
        }
        MenuItem item = menu == null ? null : find(menu, name);
        if (item == null) {
            throw new AssertionError("no menu item " + name + " on " + activity.getClass().getSimpleName());
        }
        activity.onOptionsItemSelected(item);
        settle();
        return this;
    }

    /** Taps the row at this position of a RecyclerView, as a finger on that row would. */
    public AppDriver tapRow(String listIdName, int position) {
        ((RecyclerView) view(listIdName)).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        return this;
    }

    /** Picks the item with this text from the list of the open dialog. */
    public AppDriver pick(String text) {
        ListView list = ((MaterialDialog) dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                settle();
                return this;
            }
        }
        throw new AssertionError("no item " + text + " in the dialog");
    }

    /** Answers the latest intent that the app started for another app for a result, as that app would. */
    public AppDriver answer(int resultCode, Intent data) {
        shadowOf(current()).receiveResult(outside.get(outside.size() - 1), resultCode, data);
        settle();
        return this;
    }

    /**
     * Android reclaims the app's process while this screen is in the background and the rider comes back to it: a new
     * screen gets its intent as it was sent and the state that the old one saved, each read back from a parcel.
     */
    public AppDriver reclaim() {
        ActivityController<? extends Activity> reclaimed = stack.remove(stack.size() - 1);
        Bundle state = new Bundle();
        reclaimed.pause().saveInstanceState(state).stop().destroy();
        byte[] sent = sentIntents.get(reclaimed);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(sent, 0, sent.length);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        intent.setExtrasClassLoader(getClass().getClassLoader());
        parcel.setDataPosition(0);
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        state = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        ActivityController<? extends Activity> restored = Robolectric.buildActivity(reclaimed.get().getClass(), intent);
        stack.add(restored);
        sentIntents.put(restored, sent);
        restored.setup(state);
        settle();
        return this;
    }

    public AppDriver back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
        return this;
    }

    /**
     * Builds the open screens of this type anew from their saved state, as Android does after a rotation or after it
     * reclaimed the app's process; a screen under another one stays stopped.
     */
    public AppDriver recreate(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (type.isInstance(controller.get())) {
                controller.recreate();
            }
        }
        settle();
        return this;
    }

    /** The dialog that is showing, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of the latest toast, or null. */
    public String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the app and its network calls are quiet, then follows started activities. */
    public AppDriver settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= followServices();
            busy |= followActivities();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return this;
    }

    /**
     * Lets the app's clock run with the real one for the given seconds (Robolectric's paused main-looper clock does
     * not run by itself), so delayed work falls due as it would on a device, then settles.
     */
    public AppDriver later(double seconds) {
        long last = System.currentTimeMillis();
        long end = last + (long) (seconds * 1000);
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            followServices();
            followActivities();
            if (now >= end) {
                return settle();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return settle();
            }
        }
    }

    private boolean followActivities() {
        boolean changed = false;
        Activity top = current();
        if (top != null) {
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode);
                return true;
            }
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            Activity activity = finished.get();
            finished.pause().stop().destroy();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                if (requestCode >= 0) {
                    shadowOf(below.get()).receiveResult(activity.getIntent(),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                below.restart().resume();
                // What the resumed activity started on the result (and so whether it finishes) is looked at next.
                return true;
            }
            changed = true;
        }
        return changed;
    }

    private void open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                requestCodes.remove(requestCodes.size() - 1);
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        sentIntents.put(controller, parcel.marshall());
        parcel.recycle();
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
    }

    private boolean followServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        startService(intent);
        return true;
    }

    /** Runs a service as Android would for the intent: created, then handed the intent through onStartCommand. */
    public void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public int id(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            throw new AssertionError("no id named " + idName);
        }
        return id;
    }

    private static MenuItem find(Menu menu, String name) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String idName = null;
            try {
                idName = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(item.getItemId());
            } catch (Resources.NotFoundException ignored) {
                // an item without an id is found by its title
            }
            if (name.equals(idName) || (item.getTitle() != null && name.equalsIgnoreCase(item.getTitle().toString()))) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem inner = find(item.getSubMenu(), name);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private static NavigationView findNavigation(View view) {
        if (view instanceof NavigationView) {
            return (NavigationView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NavigationView found = findNavigation(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static NavigationView.OnNavigationItemSelectedListener navigationListener(NavigationView navigation) {
        try {
            java.lang.reflect.Field field = NavigationView.class.getDeclaredField("listener");
            field.setAccessible(true);
            return (NavigationView.OnNavigationItemSelectedListener) field.get(navigation);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the screen shows: the activity, its visible views with ids and texts, an open dialog and the last toast. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("=== ").append(activity == null ? "(no activity)" : activity.getClass().getName()).append('\n');
        if (activity != null) {
            dump(activity.getWindow().getDecorView(), "  ", out);
        }
        for (GoogleMap map : maps()) {
            CameraPosition camera = map.getCameraPosition();
            out.append("=== map at ").append(point(camera.target)).append(", zoom ").append(camera.zoom).append('\n');
            for (Marker marker : map.getMarkers()) {
                out.append("  marker at ").append(point(marker.getPosition())).append('\n');
            }
            for (Polyline polyline : map.getPolylines()) {
                List<LatLng> points = polyline.getPoints();
                out.append("  polyline of ").append(points.size()).append(" points");
                if (!points.isEmpty()) {
                    out.append(" from ").append(point(points.get(0))).append(" to ")
                            .append(point(points.get(points.size() - 1)));
                }
                out.append('\n');
            }
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("=== dialog ").append(dialog.getClass().getSimpleName()).append('\n');
            dump(dialog.getWindow().getDecorView(), "  ", out);
        }
        if (toast() != null) {
            out.append("=== toast \"").append(toast()).append("\"\n");
        }
        return out.toString();
    }

    private static String point(LatLng position) {
        return String.format(Locale.ROOT, "%.5f, %.5f", position.latitude, position.longitude);
    }

    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" @id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                line.append(" \"").append(text.getText()).append('"');
            }
            if (text.getHint() != null) {
                line.append(" hint=\"").append(text.getHint()).append('"');
            }
            if (text.getError() != null) {
                line.append(" error=\"").append(text.getError()).append('"');
            }
        }
        out.append(line).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Saves a PNG of the screen (and of an open dialog over it) under the screenshot folder; needs GraphicsMode NATIVE. */
    public File screenshot(String name) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f,
                    (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        File dir = new File(System.getProperty("screenshot.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
