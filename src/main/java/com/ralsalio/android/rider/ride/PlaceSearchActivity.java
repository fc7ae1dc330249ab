/*
 * Lets the rider search places through Places autocomplete within bounds passed in the launching
 * intent, then either returns a chosen place as the activity result or saves it as a home, work or
 * other bookmark. The search field's watcher calls search, PredictionsCallback fills
 * searchResults, and a tap calls resolvePlace. PlaceDetailsCallback then adds the LatLng and hands
 * the location to returnResult or saveBookmark. Two RecyclerViews share the screen, and only one
 * is visible at a time, switched by showSearchResults and showBookmarks. Bookmarks live on the
 * current Rider: saveBookmarks stores that rider locally and sends the bookmarks to the API.
 */
package com.ralsalio.android.rider.ride;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.PlayServicesActivity;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.model.Location;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.common.widget.BaseRecyclerAdapter;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlaceSearchActivity

        extends PlayServicesActivity {

    /**
     * Read from the intent in onCreate and passed to every autocomplete request to bias
     * predictions to this area.
     */
    private LatLngBounds bounds;
    private Rider rider;
    /**
     * Same object as the rider's bookmarks, so edits here change the rider that saveBookmarks
     * stores.
     */
    private Rider.Bookmarks bookmarks;

    @Bind(R.id.editText_search)
    EditText mSearchEditText;

    @Bind(R.id.button_clear)
    ImageButton mButtonClear;

    /**
     * The last trimmed text passed to search. It starts empty, so text that is still empty after
     * trimming does not trigger a search.
     */
    @NonNull
    String query = "";

    /**
     * Replaced with a new list by each predictions callback and read by SearchResultsAdapter, so
     * it must be followed by a notify after each change.
     */
    @NonNull
    List<Location> searchResults = new LinkedList<>();

    @Bind(R.id.recycler_view_search_results)
    RecyclerView mRecyclerViewSearchResults;
    SearchResultsAdapter searchResultsAdapter;

    @Bind(R.id.recycler_view_bookmarks)
    RecyclerView mRecyclerViewBookmarks;
    BookmarksAdapter bookmarksAdapter;

    /**
     * Builds the launch intent. setBounds must be called before build, and the hint defaults to
     * hint_search.
     */
    public static class IntentBuilder {

        private LatLngBounds bounds;
        private int hint = R.string.hint_search;

        public IntentBuilder setBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public IntentBuilder setHint(int hint) {
            this.hint = hint;
            return this;
        }

        /**
         * Throws when no bounds were set; the extra keys written here are the ones onCreate and
         * initViews read.
         */
        public Intent build(Context context) {
            Intent intent = new Intent(context, PlaceSearchActivity.class);
            if (bounds == null) {
                throw new RuntimeException("You must call setBounds(LatLngBounds).");
            }
            intent.putExtra("ExtraBounds", bounds);
            intent.putExtra("ExtraHint", hint);
            return intent;
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_place_search);
        ButterKnife.bind(this);

        // Starting this screen without the bounds extra fails here rather than later in search.
        if (!getIntent().hasExtra("ExtraBounds")) {
            throw new RuntimeException("Bounds not provided.");
        }

        bounds = (LatLngBounds) getIntent().getParcelableExtra("ExtraBounds");


        rider = Graph.currentRiderManager().getRider();
        // The assert is checked only when assertions are enabled; otherwise a null rider fails on
        // the next line.
        assert rider != null;
        bookmarks = rider.getBookmarks();
        // A rider without bookmarks gets an empty set attached, so the adapters and save methods
        // never see null bookmarks.
        if (bookmarks == null) {
            bookmarks = new Rider.Bookmarks();
            rider.setBookmarks(bookmarks);
        }


        // Must run after ButterKnife.bind, since it uses the bound views.
        initViews();


    }

    private void initViews() {

        mSearchEditText.setHint(getIntent().getIntExtra("ExtraHint", R.string.hint_search));
        mSearchEditText.addTextChangedListener(new SearchTextWatcher(this));

        searchResultsAdapter = new SearchResultsAdapter();
        mRecyclerViewSearchResults.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewSearchResults.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewSearchResults.setAdapter(searchResultsAdapter);

        bookmarksAdapter = new BookmarksAdapter();
        mRecyclerViewBookmarks.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewBookmarks.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewBookmarks.setAdapter(bookmarksAdapter);

        // The screen starts on the bookmarks list with the results list hidden.
        showBookmarks();
    }

    @Override
    public void onBackPressed() {
        // With a long-pressed bookmark selected, back only cancels the selection; the next press
        // leaves the screen.
        if (bookmarksAdapter.hasSelection()) {
            bookmarksAdapter.clearSelection();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected GoogleApiClient createApiClient() {
        // GEO_DATA_API is the API that getAutocompletePredictions and getPlaceById need.
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    @OnClick(R.id.button_clear)
    void onClearSearch() {
        // Emptying the field fires SearchTextWatcher, which calls search(""), and that switches
        // back to bookmarks.
        mSearchEditText.setText("");
    }

    @OnClick(R.id.button_back)
    void onBack() {
        // Leaving through the back button reports a cancelled result with no place.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * An empty query shows the bookmarks and drops old results. Any other query asks for
     * predictions within bounds, which arrive later in PredictionsCallback.
     */
    protected void search(String query) {

        this.query = query;
        if (TextUtils.isEmpty(this.query)) {
            showBookmarks();
            searchResults.clear();
            searchResultsAdapter.notifyDataSetChanged();
        }
        else {
            // The null argument passes no autocomplete filter.
            Places.GeoDataApi.getAutocompletePredictions(getApiClient(), this.query, bounds, null)
                    .setResultCallback(new PredictionsCallback(this));
        }
    }


    /**
     * Called by PredictionsCallback once results arrive, hiding the bookmarks list.
     */
    final void showSearchResults() {
        mRecyclerViewSearchResults.setVisibility(View.VISIBLE);
        mRecyclerViewBookmarks.setVisibility(View.GONE);
    }


    private void showBookmarks() {
        mRecyclerViewBookmarks.setVisibility(View.VISIBLE);
        mRecyclerViewSearchResults.setVisibility(View.GONE);
    }

    // -1 returns the resolved place as the result, 0, 1 and 2 save it as home, work or other bookmark
    void resolvePlace(Location location, int position) {
        // PlaceDetailsCallback sets the LatLng on this same location before it is returned or
        // saved.
        Places.GeoDataApi.getPlaceById(getApiClient(), location.getPlaceId())
                .setResultCallback(new PlaceDetailsCallback(this, location, position));

    }

    /**
     * The location goes back under "ExtraResult" with RESULT_OK, and finishAfterTransition lets
     * any shared-element exit transition play before the screen closes.
     */
    void returnResult(Location location) {
        Intent intent = new Intent();
        intent.putExtra("ExtraResult", location);
        setResult(RESULT_OK, intent);
        ActivityCompat.finishAfterTransition(PlaceSearchActivity.this);
    }

    /**
     * Position 0 sets home, 1 sets work and 2 appends to others, creating that list on first use.
     * Any other value changes nothing but still saves. The final onClearSearch empties the field,
     * and the watcher then switches back to the bookmarks list.
     */
    void saveBookmark(Location location, int position) {

        switch (position) {
            case 0:
                bookmarks.setHome(location);
                break;
            case 1:
                bookmarks.setWork(location);
                break;
            case 2:
                List<Location> others = bookmarks.getOthers();
                if (others == null) {
                    others = new ArrayList<>();
                    bookmarks.setOthers(others);
                }
                others.add(location);
                break;
        }
        saveBookmarks();
        bookmarksAdapter.notifyDataSetChanged();
        onClearSearch();
    }

    /**
     * Home and work are replaced with a new Location rather than null;
     * BookmarksAdapter.updateCounts hides them only when the Location is null or has no LatLng.
     * For others the given Location is removed from the list.
     */
    void removeBookmark(Location location, int position) {

        switch (position) {
            case 0:
                bookmarks.setHome(new Location());
                break;
            case 1:
                bookmarks.setWork(new Location());
                break;
            case 2:
                List<Location> others = bookmarks.getOthers();
                if (others != null) {
                    others.remove(location);
                }
                break;
        }

        saveBookmarks();
        // The selection is cleared before notifying, so the delete icon is not left on a holder
        // that is rebound.
        bookmarksAdapter.clearSelection();
        bookmarksAdapter.notifyDataSetChanged();
    }


    /**
     * Stores the whole rider through the rider manager, then sends the API a Rider that carries
     * only the bookmarks.
     */
    void saveBookmarks() {

        Graph.currentRiderManager().saveRider(rider);
        Rider riderUpdate = new Rider();
        riderUpdate.setBookmarks(bookmarks);

        RalsaLioApiClient.updateRiderProfile(riderUpdate);

    }


    /**
     * Trims the text and calls search only when it differs from the last query. Typing "a " after
     * "a" trims to "a" again, so no new request goes out. The clear button is hidden while the
     * trimmed text is empty.
     */
    static class SearchTextWatcher

            extends TextWatcherAdapter {

        final PlaceSearchActivity activity;

        SearchTextWatcher(
                PlaceSearchActivity activity) {

            super();
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            if (!text.equals(activity.query)) {
                activity.search(text);
            }
            activity.mButtonClear.setVisibility(text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Copies at most 10 predictions into Locations with the place id, a null second argument and
     * the description. It then shows the results list and clears any bookmark selection.
     */
    static class PredictionsCallback

            implements ResultCallback<AutocompletePredictionBuffer> {

        final PlaceSearchActivity activity;

        PredictionsCallback(
                PlaceSearchActivity activity) {

            super();
            this.activity = activity;
        }

        @Override
        public void onResult(AutocompletePredictionBuffer predictions) {

            List<Location> results = new ArrayList<>();
            Iterator<AutocompletePrediction> iterator = predictions.iterator();
            // The size check caps the list at 10 even when the buffer holds more predictions.
            while (iterator.hasNext() && results.size() < 10) {
                AutocompletePrediction prediction = iterator.next();
                results.add(new Location(prediction.getPlaceId(), null, prediction.getDescription()));
            }
            // The buffer is released once its data has been copied into the Locations, which keep
            // only the id and description strings.
            predictions.release();
            activity.showSearchResults();
            // The field is replaced rather than filled in, and the notify below makes the adapter
            // read the new list.
            activity.searchResults = results;
            activity.bookmarksAdapter.clearSelection();
            activity.searchResultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Carries the location and the target position across the asynchronous getPlaceById call.
     */
    static class PlaceDetailsCallback

            implements ResultCallback<PlaceBuffer> {

        final PlaceSearchActivity activity;
        final Location location;
        final int position;

        PlaceDetailsCallback(
                PlaceSearchActivity activity,
                Location location,
                int position) {

            super();
            this.activity = activity;
            this.location = location;
            this.position = position;
        }

        @Override
        public void onResult(PlaceBuffer places) {

            // A failed or empty lookup leaves the screen as it is.
            if (!places.getStatus().isSuccess() || places.getCount() == 0) {
                places.release();
                return;
            }
            // Only the first place in the buffer is used.
            LatLng latLng = places.get(0).getLatLng();
            places.release();

            // This is the same Location object held in searchResults, so the list entry gains the
            // LatLng too.
            location.setLatLng(latLng);
            // -1 returns the place, 0 to 2 save it as a bookmark, and any other value does
            // nothing.
            switch (position) {
                case -1:
                    activity.returnResult(location);
                    break;
                case 0:
                case 1:
                case 2:
                    activity.saveBookmark(location, position);
                    break;

            }

        }
    }

    /**
     * Row 0 is a heading, and rows 1 to n show searchResults[position - 1]. With 3 results there
     * are 4 rows.
     */
    class SearchResultsAdapter

            extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

        private SearchResultsAdapter() {}

        @Override
        public int getItemCount() {
            // An empty result list gives no rows at all, not a lone heading.
            return searchResults.isEmpty() ? 0 : searchResults.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getInflater(parent.getContext());
            RecyclerView.ViewHolder holder;
            // View type 1 is the heading and 2 is a result row, matching getItemViewType; any
            // other type throws.
            switch (viewType) {
                case 1:
                    holder = new HeaderViewHolder(inflater.inflate(R.layout.item_heading, parent, false));
                    break;
                case 2:
                    // true enables the row's icon button, so the star can open the options dialog.
                    holder = new BookmarkViewHolder(inflater.inflate(R.layout.item_bookmark, parent, false), true);
                    break;
                default:
                    throw new RuntimeException("Invalid view type.");
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (isHeaderPosition(position)) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.titleView.setText(R.string.title_section_search_results);
            }
            else {
                BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) holder;
                Location location = searchResults.get(position - 1);
                // Type 0 gives the star icon used for search results.
                bookmarkViewHolder.bindLocation(location, 0);
                // A new listener is set on each bind, so a reused holder opens the dialog for its
                // current location.
                bookmarkViewHolder.buttonIcon.setOnClickListener(new ShowOptionsListener(this, location));
            }
        }

        /**
         * One listener serves all three buttons and tells them apart by view id.
         */
        void showOptionsDialog(Location location) {

            View dialogView = LayoutInflater.from(PlaceSearchActivity.this).inflate(R.layout.bookmark_dialog, null);
            MaterialDialog dialog = new MaterialDialog.Builder(PlaceSearchActivity.this)
                    .title(R.string.title_set_bookmark)
                    .customView(dialogView, false)
                    .autoDismiss(true)
                    .build();

            // The dialog is passed in so the listener can dismiss it after a choice.
            View.OnClickListener listener = new OptionsDialogListener(PlaceSearchActivity.this, this, location, dialog);
            dialogView.findViewById(R.id.button_home).setOnClickListener(listener);
            dialogView.findViewById(R.id.button_work).setOnClickListener(listener);
            dialogView.findViewById(R.id.button_other).setOnClickListener(listener);
            dialog.show();

        }

        public boolean isHeaderPosition(int position) {
            return position == 0;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeaderPosition(position) ? 1 : 2;
        }


        @Override
        protected void onItemClick(View view, int position) {
            // Subtracting one skips the heading row; -1 asks resolvePlace to return the place as
            // the result.
            resolvePlace(searchResults.get(position - 1), -1);
        }
    }

    static class ShowOptionsListener

            implements View.OnClickListener {

        final PlaceSearchActivity.SearchResultsAdapter adapter;
        final Location location;

        ShowOptionsListener(
                PlaceSearchActivity.SearchResultsAdapter adapter,
                Location location) {

            super();
            this.adapter = adapter;
            this.location = location;
        }

        @Override
        public void onClick(View v) {
            adapter.showOptionsDialog(location);
        }
    }

    /**
     * Maps home, work and other to positions 0, 1 and 2 for resolvePlace. Any click, matched or
     * not, dismisses the dialog.
     */
    static class OptionsDialogListener

            implements View.OnClickListener {

        final PlaceSearchActivity activity;
        final PlaceSearchActivity.SearchResultsAdapter adapter;
        final Location location;
        final MaterialDialog dialog;

        OptionsDialogListener(
                PlaceSearchActivity activity,
                PlaceSearchActivity.SearchResultsAdapter adapter,
                Location location,
                MaterialDialog dialog) {

            super();
            this.activity = activity;
            this.adapter = adapter;
            this.location = location;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_home:
                    activity.resolvePlace(location, 0);
                    break;
                case R.id.button_work:
                    activity.resolvePlace(location, 1);
                    break;
                case R.id.button_other:
                    activity.resolvePlace(location, 2);
                    break;
            }
            dialog.dismiss();
        }
    }

    /**
     * The item_heading root must itself be a TextView, or the cast in the constructor fails.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView;
        }

    }

    /**
     * Rows are a "Bookmarks" heading, then home and work if set, then an "Other" heading and the
     * other bookmarks. With home, work and 3 others: fixedCount 2, otherCount 3, and 2+1+1+3 = 7
     * rows. Row 0 is the heading, 1 is home, 2 is work, 3 is the Other heading and 4 to 6 are the
     * others. With no home or work, row 0 is the only heading and reads "Other". With nothing
     * saved there are no rows.
     */
    class BookmarksAdapter
            extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

        int fixedCount = 0;
        int otherCount = 0;
        boolean hasHome;
        boolean hasWork;

        /**
         * The long-pressed row and the icon it showed before the delete icon replaced it, kept so
         * clearSelection can restore it.
         */
        BookmarkViewHolder selectedHolder;
        Drawable selectedDrawable;

        private BookmarksAdapter() {}

        @Override
        public int getItemCount() {
            // Counts are recomputed on every call, so the position helpers below see the bookmarks
            // as they were at the last notify.
            updateCounts();
            return fixedCount +
                    (fixedCount > 0 ? 1 : 0) +
                    (otherCount > 0 ? 1 : 0) +
                    otherCount;
        }

        public void updateCounts() {
            fixedCount = 0;
            Location home = bookmarks.getHome();
            // Home and work count only when they have a LatLng.
            hasHome = home != null && home.getLatLng() != null;
            if (hasHome) {
                fixedCount++;
            }
            Location work = bookmarks.getWork();
            hasWork = work != null && work.getLatLng() != null;
            if (hasWork) {
                fixedCount++;
            }
            otherCount = 0;
            List<Location> others = bookmarks.getOthers();
            if (others != null) {
                otherCount = others.size();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getInflater(parent.getContext());
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 1:
                    holder = new HeaderViewHolder(inflater.inflate(R.layout.item_heading, parent, false));
                    break;
                case 2:
                    // false keeps the icon disabled until a long press selects the row.
                    holder = new BookmarkViewHolder(inflater.inflate(R.layout.item_bookmark, parent, false), false);
                    break;
                default:
                    throw new RuntimeException("Invalid view type.");
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (isHeaderPosition(position)) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // Row 0 with no home or work is the Other heading, so it gets the "Other" title.
                if (position == 0 && fixedCount > 0) {
                    headerHolder.titleView.setText(R.string.title_section_bookmarks);
                }
                else {
                    headerHolder.titleView.setText(R.string.title_section_other);
                }
            }
            else {
                BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) holder;
                bookmarkViewHolder.bindLocation(getLocation(position), getLocationType(position));
                // Each bind resets the icon to not clickable, since a reused holder may have been
                // the selected row.
                bookmarkViewHolder.setActionsEnabled(false);
                bookmarkViewHolder.itemView.setOnLongClickListener(new SelectBookmarkListener(this, bookmarkViewHolder));
                // The position is fixed at bind time; after a removal the notify rebinds the rows
                // with fresh positions.
                bookmarkViewHolder.buttonIcon.setOnClickListener(new RemoveBookmarkListener(PlaceSearchActivity.this, this, position));
            }
        }

        private boolean hasSelection() {
            return selectedHolder != null;
        }

        /**
         * Restores the saved icon and disables it; does nothing when no row is selected.
         */
        final void clearSelection() {
            if (selectedHolder != null) {
                selectedHolder.buttonIcon.setImageDrawable(selectedDrawable);
                selectedHolder.setActionsEnabled(false);
                selectedHolder = null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return isHeaderPosition(position) ? 1 : 2;
        }

        /**
         * The second heading exists only when both groups are present. With fixedCount 2 it sits
         * at position 3.
         */
        private boolean isHeaderPosition(int position) {
            return position == 0 ||
                    (fixedCount > 0) &&
                            (otherCount > 0) &&
                            (position == fixedCount + 1);
        }

        final boolean isHomePosition(int position) {
            return fixedCount > 0 && hasHome && position == 1;
        }

        /**
         * Work sits at position 2 when home is shown and at 1 otherwise.
         */
        final boolean isWorkPosition(int position) {
            return fixedCount > 0 && hasWork &&
                    ((hasHome && position == 2) ||
                    (!hasHome && position == 1));
        }


        private boolean isOtherPosition(int position) {
            // With fixedCount 1, other rows start at 3: heading 0, fixed 1, heading 2. Without
            // fixed rows they start at 1.
            return fixedCount > 0 ? position >= fixedCount + 2 : position > 0;
        }

        final Location getLocation(int position) {
            Location result;
            if (isHomePosition(position)) {
                result = bookmarks.getHome();
            }
            else if (isWorkPosition(position)) {
                result = bookmarks.getWork();
            }
            else if (isOtherPosition(position)) {
                List<Location> others = bookmarks.getOthers();
                // With fixedCount 2, position 4 maps to others[0].
                result = (fixedCount > 0 ?
                        others.get(position - (fixedCount + 2)) :
                        others.get(position - 1));
            }
            else {
                throw new RuntimeException("Invalid location.");
            }
            return result;
        }

        /**
         * Returns 1, 2 or 3 for home, work or other, the icon codes bindLocation uses; headings
         * throw.
         */
        private int getLocationType(int position) {
            int result;
            if (isHomePosition(position)) {
                result = 1;
            }
            else if (isWorkPosition(position)) {
                result = 2;
            }
            else if (isOtherPosition(position)) {
                result = 3;
            }
            else {
                throw new RuntimeException("Invalid location.");
            }
            return result;
        }

        @Override
        protected void onItemClick(View view, int position) {
            // Bookmarks are returned directly, with no place lookup.
            returnResult(getLocation(position));
        }

    }


    /**
     * Clears any earlier selection, records this row and its current icon, and swaps in the delete
     * icon. Enabling the icon then lets RemoveBookmarkListener fire. Returning true consumes the
     * long press, so no item click follows it.
     */
    static class SelectBookmarkListener

            implements View.OnLongClickListener {

        final PlaceSearchActivity.BookmarksAdapter adapter;
        final PlaceSearchActivity.BookmarkViewHolder holder;

        SelectBookmarkListener(
                PlaceSearchActivity.BookmarksAdapter adapter,
                PlaceSearchActivity.BookmarkViewHolder holder) {

            super();
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            adapter.clearSelection();
            adapter.selectedHolder = holder;
            adapter.selectedDrawable = holder.buttonIcon.getDrawable();
            holder.buttonIcon.setImageResource(R.drawable.ic_delete_black_24dp);
            holder.setActionsEnabled(true);
            return true;
        }
    }

    /**
     * Converts the row position to removeBookmark's numbering, 0 home, 1 work, 2 other, which
     * differs from getLocationType's 1, 2 and 3.
     */
    static class RemoveBookmarkListener

            implements View.OnClickListener {

        final PlaceSearchActivity activity;
        final PlaceSearchActivity.BookmarksAdapter adapter;
        final int position;

        RemoveBookmarkListener(
                PlaceSearchActivity activity,
                PlaceSearchActivity.BookmarksAdapter adapter,
                int position) {

            super();
            this.activity = activity;
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int type = adapter.isHomePosition(position) ? 0 :
                    adapter.isWorkPosition(position) ? 1 : 2;
            activity.removeBookmark(adapter.getLocation(position), type);
        }
    }

    /**
     * The search flag sets whether the icon starts enabled: true for result rows, false for
     * bookmark rows.
     */
    static class BookmarkViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text_view_primary)
        TextView textViewPrimary;

        @Bind(R.id.text_view_secondary)
        TextView textViewSecondary;

        @Bind(R.id.image_button)
        ImageView buttonIcon;

        public BookmarkViewHolder(View itemView, boolean search) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            setActionsEnabled(search);
        }

        /**
         * An empty display name leaves the text the view already had. An empty detail hides the
         * second line.
         */
        public void bindLocation(Location location, int locationType) {

            String displayName = location.getDisplayName();
            String detail = location.getDetail();

            if (!TextUtils.isEmpty(displayName)) {
                textViewPrimary.setText(displayName);
            }

            if (!TextUtils.isEmpty(detail)) {
                textViewSecondary.setVisibility(View.VISIBLE);
                textViewSecondary.setText(detail);
            }
            else {
                textViewSecondary.setVisibility(View.GONE);
            }

            // 0 is the search star, 1 home, 2 work and 3 other; any other value keeps the current
            // icon.
            switch (locationType) {
                case 0:
                    buttonIcon.setImageResource(R.drawable.ic_star_border_black_24dp);
                    break;
                case 1:
                    buttonIcon.setImageResource(R.drawable.ic_home_black_24dp);
                    break;
                case 2:
                    buttonIcon.setImageResource(R.drawable.ic_office_black_24dp);
                    break;
                case 3:
                    buttonIcon.setImageResource(R.drawable.ic_other_place_black_24dp);
                    break;
            }

        }

        /**
         * Enabled and clickable are set together, so a disabled icon neither looks active nor
         * takes clicks.
         */
        public void setActionsEnabled(boolean enableActions) {
            buttonIcon.setEnabled(enableActions);
            buttonIcon.setClickable(enableActions);
        }

    }


}
