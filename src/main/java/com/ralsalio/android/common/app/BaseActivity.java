package com.ralsalio.android.common.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ralsalio.android.common.R;

import icepick.Icepick;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Provides convenience methods and lifecycle management for derived *Activity classes.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so Runnables posted from any thread run on the UI thread. Pending
     * posts are not removed in onStop and still run after the activity stops.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    boolean blockingShown = false;
    /**
     * True from onStop until the next onStart; while true, show and hide calls leave blockingShown
     * unchanged.
     */
    private boolean stopped = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load instance state variables for "Base" and derived classes
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save instance state variables for "Base" and derived classes
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Show a blocking dialog.
     */
    protected void showBlockingDialog(final String title, final String text) {
        BlockingDialogFragment.newInstance(title, text).showDialog(getSupportFragmentManager());
        // The dialog is shown even while stopped, but blockingShown records only the calls made
        // while started.
        if (!stopped) {
            blockingShown = true;
        }
    }

    /**
     * Show a blocking dialog.
     */
    protected void showBlockingDialog(final String text) {
        // A null title is passed through to the dialog builder unchanged.
        showBlockingDialog(null, text);
    }

    /**
     * Show a blocking dialog.
     */
    public void showBlockingDialog(final int text) {
        // text is a string resource id, not a literal.
        showBlockingDialog(getString(text));
    }

    /**
     * Hide a blocking dialog.
     */
    public void hideBlockingDialog() {
        // Does nothing if no blocking dialog is present. Removal allows state loss, so it also
        // runs after onSaveInstanceState.
        BlockingDialogFragment.dismiss(getSupportFragmentManager());
        if (!stopped) {
            blockingShown = false;
        }
    }

    /**
     * Convenience method for getting a Handler for this Activity.
     *
     * @return Handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Convenience method for posting a Runnable to this Activity's Handler.
     *
     * @param r Runnable
     */
    protected void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Convenience method for posting a Runnable to this Activity's Handler, delayed by a number
     * of milliseconds.
     *
     * @param delayMillis Delay in milliseconds
     * @param r           Runnable
     */
    public void postDelayed(int delayMillis, Runnable r) {
        // The delay comes first here, the reverse of Handler.postDelayed.
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Convenience method for getting an Activity's design support Toolbar.
     *
     * @return Toolbar
     */
    protected Toolbar getToolbar() {
        // Null if the current layout has no R.id.toolbar; if that view is not a Toolbar, the cast
        // throws.
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
