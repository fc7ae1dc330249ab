/*
 * Lets Ride, Invoice, Rate and Region be read from either a full JSON object or a bare id string.
 * For these four types, create wraps Gson's normal adapter. A string token becomes a new instance
 * with only its id set, and any other token goes to the normal adapter. Writing always goes
 * through the normal adapter. For every other type, create returns null, so Gson moves on to its
 * other factories.
 */
package com.ralsalio.android.common.api;

import com.ralsalio.android.common.model.Invoice;
import com.ralsalio.android.common.model.Rate;
import com.ralsalio.android.common.model.Region;
import com.ralsalio.android.common.model.Ride;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class DivvyTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Matched on the exact class, so subclasses of these models get no wrapper.
        Class<? super T> rawType = type.getRawType();
        TypeAdapter<T> out = null;

        if (Ride.class.equals(rawType)) {
            // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would use
            // without it; gson.getAdapter here would return this wrapper again.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            // The unchecked cast holds because rawType is exactly Ride in this branch, so T is
            // Ride.
            out = (TypeAdapter<T>) new TypeAdapter<Ride>() {
                @Override
                public void write(JsonWriter out, Ride value) throws IOException {
                    try {
                        delegate.write(out, (T) value);
                    } catch (IOException e) {
                        // If the delegate throws IOException, a JSON null is written in its place
                        // and the exception is not passed on.
                        delegate.write(out, null);
                    }
                }
                @Override
                public Ride read(JsonReader in) throws IOException {
                    // Example: the string "abc" yields a Ride whose only set field is id "abc"; an
                    // object is parsed in full by the delegate.
                    if (in.peek() == JsonToken.STRING) {
                        Ride ride = new Ride();
                        ride.setId(in.nextString());
                        return ride;
                    } else {
                        return (Ride) delegate.read(in);
                    }
                }
            };
        } else if (Invoice.class.equals(rawType)) {
            // Same wrapping as for Ride, applied to Invoice.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            out = (TypeAdapter<T>) new TypeAdapter<Invoice>() {
                @Override
                public void write(JsonWriter out, Invoice value) throws IOException {
                    try {
                        delegate.write(out, (T) value);
                    } catch (IOException e) {
                        delegate.write(out, null);
                    }
                }
                @Override
                public Invoice read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.STRING) {
                        Invoice invoice = new Invoice();
                        invoice.setId(in.nextString());
                        return invoice;
                    } else {
                        return (Invoice) delegate.read(in);
                    }
                }
            };
        } else if (Rate.class.equals(rawType)) {
            // Same wrapping as for Ride, applied to Rate.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            out = (TypeAdapter<T>) new TypeAdapter<Rate>() {
                @Override
                public void write(JsonWriter out, Rate value) throws IOException {
                    try {
                        delegate.write(out, (T) value);
                    } catch (IOException e) {
                        delegate.write(out, null);
                    }
                }
                @Override
                public Rate read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.STRING) {
                        Rate rate = new Rate();
                        rate.setId(in.nextString());
                        return rate;
                    } else {
                        return (Rate) delegate.read(in);
                    }
                }
            };
        } else if (Region.class.equals(rawType)) {
            // Same wrapping as for Ride, applied to Region.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            out = (TypeAdapter<T>) new TypeAdapter<Region>() {
                @Override
                public void write(JsonWriter out, Region value) throws IOException {
                    try {
                        delegate.write(out, (T) value);
                    } catch (IOException e) {
                        delegate.write(out, null);
                    }
                }
                @Override
                public Region read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.STRING) {
                        Region region = new Region();
                        region.setId(in.nextString());
                        return region;
                    } else {
                        return (Region) delegate.read(in);
                    }
                }
            };
        }

        // Still null when none of the four classes matched.
        return out;
    }
}
