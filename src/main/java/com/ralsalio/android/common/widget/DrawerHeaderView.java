/*
 * A navigation drawer header. It inflates its layout, sizes itself to full width and the
 * drawer_height dimension, and fills in a greeting at construction. Callers then set the user's
 * name and profile photo, and the photo is loaded through Glide into a circular target.
 */
package com.ralsalio.android.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.helper.CircularImageViewGlideTarget;
import com.ralsalio.android.common.helper.DateHelper;

public class DrawerHeaderView extends RelativeLayout {

    private ImageView profilePhotoView;
    private TextView fullNameTextView;
    private TextView greetingTextView;
    private TextView cityTextView;

    public DrawerHeaderView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_drawer_header, this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.drawer_height));
        setLayoutParams(layoutParams);
        setGravity(Gravity.START);

        greetingTextView = (TextView) findViewById(R.id.textView_greeting);
        // The greeting is worked out once here and is not refreshed while the view exists.
        greetingTextView.setText(DateHelper.getGreeting(context));

        cityTextView = (TextView) findViewById(R.id.textView_currentCity);
        cityTextView.setText("Chicago, IL");
        // INVISIBLE hides the city text but keeps its space in the layout.
        cityTextView.setVisibility(INVISIBLE);

        fullNameTextView = (TextView) findViewById(R.id.textView_fullName);
        profilePhotoView = (ImageView) findViewById(R.id.imageView_profilePhoto);
    }

    //region Mutators
    public void setUserName(String fullName) {
        fullNameTextView.setText(fullName);
    }

    public void setProfilePhoto(String photoUrl) {
        // A null or empty URL falls back to the blank_profile drawable. Either source is decoded
        // as a bitmap, scaled and center-cropped to a square of this size, then drawn by the
        // circular target.
        int dimen = getResources().getDimensionPixelSize(R.dimen.drawer_profile_photo_size);

        (!TextUtils.isEmpty(photoUrl) ? Glide.with(getContext()).load(photoUrl)
                : Glide.with(getContext()).load(R.drawable.blank_profile)).asBitmap()
                .override(dimen, dimen).centerCrop()
                .into(new CircularImageViewGlideTarget(profilePhotoView));
    }
    //endregion
}
