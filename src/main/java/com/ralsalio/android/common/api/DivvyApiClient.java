/*
 * Sets up JSON conversion and the Retrofit RestAdapter for the service API. buildGson combines
 * DivvyTypeAdapterFactory with custom adapters for LatLng and Date. buildRestAdapter plugs that
 * Gson into a RestAdapter with an OkHttp client. It also adds the header-adding
 * DivvyRequestInterceptor and RetrofitErrorHandler, which turns Retrofit failures into the app's
 * exceptions. The date serializer and deserializer share one static SimpleDateFormat.
 */
package com.ralsalio.android.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public abstract class DivvyApiClient {

    protected static final String TAG = "DivvyApi";
    /**
     * Millisecond timestamps with a numeric zone offset such as +0000, which ZZZ both parses and
     * prints.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ";
    private static final SimpleDateFormat sDateFormatter;

    static {
        // Locale.US keeps ASCII digits for both parsing and formatting, whatever the device locale.
        // The formatter is not thread-safe, so every use holds its lock.
        sDateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    }

    @NonNull
    public static Gson buildGson() {
        // The Date deserializer and serializer are registered separately; each covers one
        // direction for the same type.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new DivvyTypeAdapterFactory())
                .registerTypeAdapter(LatLng.class, new LatLngTypeAdapter())
                .registerTypeAdapter(Date.class, new DateJsonDeserializer())
                .registerTypeAdapter(Date.class, new DateJsonSerializer())
                .create();
    }

    /**
     * A null or empty accessToken or apiKey just leaves that header out. logResponses chooses
     * between full logging under TAG and none.
     */
    @NonNull
    public static RestAdapter buildRestAdapter(
            Context context,
            String endpoint,
            String accessToken,
            String apiKey,
            boolean logResponses
    ) {
        Log.d(TAG, "Initializing Rest Client.");
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(new OkClient(new OkHttpClient()))
                .setRequestInterceptor(new DivvyRequestInterceptor(accessToken, apiKey))
                .setConverter(new GsonConverter(buildGson()))
                .setErrorHandler(new RetrofitErrorHandler(context));
        if (logResponses) {
            builder
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .setLog(new AndroidLog(TAG));
        } else {
            builder.setLogLevel(RestAdapter.LogLevel.NONE);
        }
        return builder.build();
    }

    /**
     * Parses the string form of a JSON date; text the formatter rejects yields null instead of an
     * error.
     */
    private static class DateJsonDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String dateStr = json.getAsString();
            // Turn a literal "Z" zone designator into an RFC 822 offset the formatter can parse.
            dateStr = dateStr.replace("Z", "+0000");
            Date date = null;
            try {
                synchronized (sDateFormatter) {
                    date = sDateFormatter.parse(dateStr);
                }
            } catch (ParseException e) {
            }
            // null when parsing failed, so a bad date becomes a null field and the rest of the
            // response still parses.
            return date;
        }
    }

    /**
     * Writes dates in DATE_FORMAT using the formatter's time zone, which is the device default
     * since none is set.
     */
    private static class DateJsonSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type type, JsonSerializationContext context) {
            synchronized (sDateFormatter) {
                return new JsonPrimitive(sDateFormatter.format(src));
            }
        }
    }

    /**
     * Converts LatLng to and from JSON; a point whose latitude or longitude is exactly 0.0 is
     * treated as absent in both directions.
     */
    private static class LatLngTypeAdapter extends TypeAdapter<LatLng> {

        public LatLngTypeAdapter() {
        }


        @Override
        public void write(JsonWriter out, LatLng value) throws IOException {
            out.beginArray();
            // null, or a point with either coordinate exactly 0.0, is written as an empty array
            // [].
            if (value != null && value.latitude != 0.0 && value.longitude != 0.0) {
                out.value(value.latitude);
                out.value(value.longitude);
            }
            out.endArray();
        }

        @Override
        public LatLng read(JsonReader in) throws IOException {
            double latitude = 0.0;
            double longitude = 0.0;

            // Accepts [lat, lng], {"latitude": .., "longitude": ..} or null; unknown object keys
            // are skipped.
            if (in.peek() == JsonToken.BEGIN_ARRAY) {
                in.beginArray();

                if (in.hasNext()) {
                    // A missing element leaves that coordinate at 0.0; an empty or one-element
                    // array therefore ends up as null below.
                    latitude = in.nextDouble();
                }
                if (in.hasNext()) {
                    longitude = in.nextDouble();
                }

                in.endArray();
            } else if (in.peek() == JsonToken.BEGIN_OBJECT) {
                in.beginObject();

                while (in.hasNext()) {
                    switch (in.nextName()) {
                        case "latitude":
                            latitude = in.nextDouble();
                            break;
                        case "longitude":
                            longitude = in.nextDouble();
                            break;
                        default:
                            in.skipValue();
                            break;
                    }
                }

                in.endObject();
            } else if (in.peek() == JsonToken.NULL) {
                // The null token is consumed so the reader moves past it.
                in.nextNull();
            }

            // Example: [41.88, -87.63] gives a LatLng; [0.0, -87.63], [] or null gives null.
            if (latitude != 0.0 && longitude != 0.0) {
                return new LatLng(latitude, longitude);
            } else {
                return null;
            }
        }
    }
}
