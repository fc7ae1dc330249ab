/*
 * Shows a list of rides in a RecyclerView in one of three states: a loading spinner while the list
 * is null, a message when the list is empty, or the rows themselves. The owner pushes data through
 * setRides or setRidesWithMessage and can remove single rides with removeRide. The fragment keeps
 * the caller's list and reads it directly from the adapter, so removals change that same list.
 * Each row shows either the rider's or the driver's photo, depending on a boolean argument. It
 * also shows a static map of the pickup and destination, both addresses, a tier label tinted with
 * the tier's color, and the booking date and time. Row clicks are forwarded to the host activity.
 */
package com.ralsalio.android.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsalio.android.common.app.BaseFragment;
import com.ralsalio.android.common.helper.CircularImageViewGlideTarget;
import com.ralsalio.android.common.helper.DateHelper;
import com.ralsalio.android.common.model.Driver;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.common.widget.BaseRecyclerAdapter;
import com.ralsalio.android.common.widget.SpaceItemDecoration;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class RidesListFragment extends BaseFragment {
    public static final String TAG = RidesListFragment.class.getSimpleName();

    private TextView emptyMessageView;
    private ProgressBar loadingProgress;
    private RecyclerView ridesRecyclerView;
    /**
     * Set in onAttach from the host context; the adapter calls it on every row click.
     */
    private OnRideClickListener rideClickListener;
    private RidesAdapter adapter;
    /**
     * Read from the "ArgsIsDriverApp" argument and false when no arguments are set. When true,
     * rows show the rider instead of the driver.
     */
    private boolean isDriverApp;

    /**
     * Null means not loaded yet and shows the spinner. This is the caller's own list, which
     * removeRide edits in place.
     */
    private List<Ride> rides;
    /**
     * Shown only when the list is non-null and empty.
     */
    String emptyMessage;

    public interface OnRideClickListener {
        void onRideClick(Ride ride);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnRideClickListener.
        rideClickListener = (OnRideClickListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.isDriverApp = getArguments().getBoolean("ArgsIsDriverApp", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rides_list, container, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        loadingProgress = (ProgressBar) root.findViewById(R.id.progress_loadingList);
        emptyMessageView = (TextView) root.findViewById(R.id.textView_emptyMessage);
        ridesRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView_ridesList);
        adapter = new RidesAdapter();
        // With stable ids, the animator matches rows by getItemId, which is the hash of the ride
        // id.
        adapter.setHasStableIds(true);
        ridesRecyclerView.addItemDecoration(new SpaceItemDecoration(getActivity(), R.dimen.activity_margin, true, true));
        ridesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ridesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ridesRecyclerView.setHasFixedSize(true);
        ridesRecyclerView.setAdapter(adapter);
        // Until setRides is called, rides is null and the spinner shows.
        updateVisibility();
    }

    /**
     * getString needs the fragment to be attached, so this only works while it has a host.
     */
    public void setRidesWithMessage(List<Ride> rides, @StringRes int emptyMessageId) {
        this.setRides(rides, getString(emptyMessageId));
    }

    /**
     * Requires onViewCreated to have run, because the adapter and the views are created there.
     * Passing null returns the fragment to the loading state.
     */
    public void setRides(List<Ride> rides, String emptyMessage) {
        this.rides = rides;
        this.emptyMessage = emptyMessage;
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    /**
     * Ids are compared with TextUtils.equals, so null ids match each other, and only the first
     * match is removed. With ids [a, b, c], removing b deletes index 1 and animates that row out;
     * removing the last ride switches to the empty message. The list must support remove.
     */
    public void removeRide(Ride ride) {
        if (rides == null) {
            return;
        }

        for (int i = 0; i < rides.size(); i++) {
            if (TextUtils.equals(rides.get(i).getId(), ride.getId())) {
                rides.remove(i);
                adapter.notifyItemRemoved(i);
                updateVisibility();
                return;
            }
        }
    }

    /**
     * Null means loading, an empty list shows the message, and anything else shows the rows.
     */
    private void updateVisibility() {
        if (rides == null) {
            showLoading();
        } else {
            if (rides.isEmpty()) {
                showEmptyMessage();
            } else {
                showList();
            }
        }
    }

    void showList() {
        ridesRecyclerView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.GONE);
    }

    void showLoading() {
        ridesRecyclerView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        emptyMessageView.setVisibility(View.GONE);
    }

    void showEmptyMessage() {
        ridesRecyclerView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        // The text is set every time, so the message passed with the latest setRides call is the
        // one shown.
        emptyMessageView.setText(emptyMessage);
        emptyMessageView.setVisibility(View.VISIBLE);
    }


    private static class RideViewHolder extends RecyclerView.ViewHolder {
        TextView fromText;
        TextView toText;
        TextView dateText;
        TextView timeText;
        TextView tierText;
        ImageView mapImage;
        ImageView profileImage;
        /**
         * True in the driver app, where the row shows the rider's photo and name instead of the
         * driver's.
         */
        private boolean showRider;

        public RideViewHolder(View itemView, boolean showRider) {
            super(itemView);
            this.showRider = showRider;
            mapImage = (ImageView) itemView.findViewById(R.id.imageView_map);
            fromText = (TextView) itemView.findViewById(R.id.textView_from);
            toText = (TextView) itemView.findViewById(R.id.textView_to);
            tierText = (TextView) itemView.findViewById(R.id.textView_rideTier);
            dateText = (TextView) itemView.findViewById(R.id.textView_date);
            timeText = (TextView) itemView.findViewById(R.id.textView_time);
            profileImage = (ImageView) itemView.findViewById(R.id.imageView_profilePhoto);
        }

        public void bind(Ride ride) {
            String profilePicUrl = null;
            if (showRider) {
                Rider rider = ride.getRider();
                if (rider != null) {
                    profilePicUrl = rider.getProfilePic();
                }
            } else {
                Driver driver = ride.getDriver();
                if (driver != null) {
                    profilePicUrl = driver.getProfilePic();
                }
            }
            Context context = profileImage.getContext();
            // The photo size is in pixels. The blank profile drawable is loaded when the URL is
            // null or empty, then cropped to a photoSize square and drawn through the circular
            // target.
            int photoSize = context.getResources().getDimensionPixelSize(R.dimen.item_profilePhotoSize);
            (!TextUtils.isEmpty(profilePicUrl)
                    ? Glide.with(context).load(profilePicUrl)
                    : Glide.with(context).load(R.drawable.blank_profile))
                    .asBitmap()
                    .override(photoSize, photoSize)
                    .centerCrop()
                    .into(new CircularImageViewGlideTarget(profileImage));

            // These asserts only document the expectation, because assertions are normally
            // disabled on Android; a null location would fail at the calls below instead.
            assert ride.getPickupLocation() != null;
            LatLng start = ride.getPickupLocation().getLatLng();
            assert start != null;
            assert ride.getDestination() != null;
            LatLng end = ride.getDestination().getLatLng();
            assert end != null;
            // Locale.US writes the coordinates with a decimal point, whatever the device locale.
            final String url = String.format(Locale.US, "https://maps.googleapis.com/maps/api/staticmap?size=1280x640&markers=color:white|%.10f,%.10f&markers=color:black|%.10f,%.10f&path=weight:3|color:0x3c98d6ff|enc:%s", start.latitude, start.longitude, end.latitude, end.longitude, ride.getCalculatedPath());
            // The map URL puts a white marker at the pickup and a black one at the destination,
            // writes both coordinates to ten decimal places, and draws the ride's encoded path
            // between them.
            Glide.with(mapImage.getContext()).load(url).into(mapImage);

            fromText.setText(ride.getPickupLocation().getAddress());
            toText.setText(ride.getDestination().getAddress());

            // mutate() gives this row its own copy of the background, so the tint does not spread
            // to other views that share the same drawable resource.
            tierText.getBackground().mutate().setColorFilter(ride.getRideTier().getColor(), PorterDuff.Mode.SRC_IN);
            // When a rider is shown, the label shows the rider's formatted name instead of the
            // tier name, but it keeps the tier color.
            if (showRider && (ride.getRider() != null)) {
                tierText.setText(ride.getRider().getFullName().getFormatted());
            } else {
                tierText.setText(ride.getRideTier().getName());
            }

            // The booking time is shown twice: as a relative date and as a clock time.
            dateText.setText(DateHelper.formatRelativeDate(dateText.getContext(), ride.getBookingTime()));
            timeText.setText(DateHelper.formatTime(ride.getBookingTime()));
        }
    }

    /**
     * An inner class, so it reads the fragment's rides field directly and always sees the current
     * list.
     */
    private class RidesAdapter extends BaseRecyclerAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only one view type exists, so every holder is a RideViewHolder.
            bindRideViewHolder((RideViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRideViewHolder(parent, viewType);
        }

        public RideViewHolder createRideViewHolder(ViewGroup parent, int viewType) {
            return new RideViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_ride, parent, false), isDriverApp);
        }

        public void bindRideViewHolder(RideViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.bind(rides.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Uses String.hashCode of the ride id, so the row id stays the same when rides move
            // within the list.
            return rides.get(position).getId().hashCode();
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, so the adapter can be attached before any data arrives.
            return rides == null ? 0 : rides.size();
        }

        @Override
        protected void onItemClick(View v, int position) {
            // Passes the ride at the clicked position to the host activity set in onAttach.
            rideClickListener.onRideClick(rides.get(position));
        }
    }
}
