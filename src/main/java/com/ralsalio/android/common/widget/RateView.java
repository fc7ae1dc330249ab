/*
 * Shows a rating form for one person from a ride: a headline, the person's name and photo, a star
 * rating bar and a comment box, inflated from a layout into this vertical LinearLayout. Callers
 * bind either a Rider or a Driver, which fills the same name and photo views and sets the
 * headline. They then read back the rating and the comment text.
 */
package com.ralsalio.android.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.helper.CircularImageViewGlideTarget;
import com.ralsalio.android.common.model.Driver;
import com.ralsalio.android.common.model.Rider;

public class RateView extends LinearLayout {

    TextView headline;
    TextView fullName;
    ImageView profilePhoto;
    EditText comments;
    RatingBar ratingBar;

    Rider passenger;
    Driver driver;

    public RateView(Context context) {
        super(context);
        initViews(context);
    }

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The layout is inflated into this view first, because the child lookups below search only
     * what inflate added.
     */
    private void initViews(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.view_rate, this);
        this.headline = (TextView) this.findViewById(R.id.textView_headline);
        this.fullName = (TextView) this.findViewById(R.id.textView_fullName);
        this.profilePhoto = (ImageView) this.findViewById(R.id.imageView_profilePhoto);
        this.comments = (EditText) this.findViewById(R.id.editText_comments);
        this.ratingBar = (RatingBar) this.findViewById(R.id.ratingBar_passenger);
    }

    /**
     * The photo is loaded only for a non-empty URL; it is decoded as a bitmap, scaled and
     * centre-cropped to the square profile photo size, and handed to the target that draws it into
     * the ImageView as a circle. With no URL the ImageView keeps whatever it already shows.
     */
    private void bindPerson(String fullName, String profilePictureUrl) {
        this.fullName.setText(fullName);
        if (!TextUtils.isEmpty(profilePictureUrl)) {
            int size = getResources().getDimensionPixelSize(R.dimen.item_profilePhotoSize);
            (!TextUtils.isEmpty(profilePictureUrl)
                    ? Glide.with(getContext()).load(profilePictureUrl)
                    : Glide.with(getContext()).load(R.drawable.blank_profile))
                    .asBitmap().override(size, size).centerCrop()
                    .into(new CircularImageViewGlideTarget(this.profilePhoto));
        }
    }

    public void setPassenger(Rider passenger) {
        this.passenger = passenger;
        // The rider's full name is read without a null check, so the rider must carry one; the
        // driver setter below has the same requirement.
        this.bindPerson(this.passenger.getFullName().getFormatted(), this.passenger.getProfilePic());
        this.headline.setText(R.string.label_how_was_your_ride);
    }
    
    public Rider getRider() {
    	return this.passenger;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
        this.bindPerson(this.driver.getFullName().getFormatted(), this.driver.getProfilePic());
        this.headline.setText(R.string.label_how_was_your_ride);
    }
    
    public Driver getDriver() {
    	return this.driver;
    }
    
    /**
     * An untouched rating bar reads 0, so only a positive value counts as rated.
     */
    public boolean hasRating() {
    	return this.getRating() > 0.0f;
    }

    public float getRating() {
        return this.ratingBar.getRating();
    }

    public String getComments() {
        return this.comments.getText().toString();
    }

}
