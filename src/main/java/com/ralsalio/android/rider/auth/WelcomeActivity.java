/*
 * Shows the welcome screen with a looping background video that plays from the app's raw
 * resources, plus buttons that open the sign-in, sign-up and terms screens. onCreate binds the
 * views and sets the video source. After that, playback follows the lifecycle: the video fades in
 * and starts on start, resumes and pauses with the activity, and has playback stopped on stop.
 */
package com.ralsalio.android.rider.auth;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.animation.AnimUtils;
import com.ralsalio.android.common.app.BaseActivity;

public class WelcomeActivity
        extends BaseActivity {
    @Bind(R.id.videoview_background)                VideoView mVideoView;

    /*
     * Lifecycle.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        // Binding must come after setContentView because it searches the inflated layout, and
        // mVideoView stays null until it runs.
        ButterKnife.bind(this);

        // An android.resource URI built from the package name and the raw resource id lets
        // VideoView play a file bundled in the app.
        mVideoView.setVideoURI(Uri.parse(
                "android.resource://" + getPackageName() + "/" +
                        R.raw.rider_metareel_v6));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {
                // Looping is set in the prepared callback because the MediaPlayer is only handed
                // out once the video is prepared.
                mp.setLooping(true);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnimUtils.fadeIn(mVideoView, 100);
        mVideoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unlike onPause, this ends playback and releases the player each time the activity stops.
        mVideoView.stopPlayback();
    }

    /*
     * OnClick methods.
     */

    @OnClick(R.id.button_signIn)
    public void onSignInTap() {
        startActivity(SignInActivity.createIntent(this));
    }

    @OnClick(R.id.button_signUp)
    public void onSignUpTap() {
        startActivity(SignUpActivity.createIntent(this));
    }

    @OnClick(R.id.textView_termsAndConditions)
    protected void onTermsAndConditionsTap() {
        startActivity(TermsOfServiceActivity.createIntent(this));
    }
}
