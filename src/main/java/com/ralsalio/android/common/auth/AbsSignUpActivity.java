package com.ralsalio.android.common.auth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.widget.StaticViewPager;

/**
 * Sign up workflow.
 */
public abstract class AbsSignUpActivity extends BaseActivity
        implements SignUpStepFragment.OnStepCompletedListener {

    StaticViewPager viewPager;
    /**
     * Set only by updateStep from page-change callbacks, so it is null before the first page is
     * selected.
     */
    private SignUpStepFragment currentStep;
    @NonNull
    StaticViewPager.OnPageChangeListenerAdapter pageChangeListener =
            new StaticViewPager.OnPageChangeListenerAdapter() {
                @Override
                public void onPageSelected(int position) {
                    // Registered only between onStart and onStop, so page changes made while
                    // stopped do not update the step or title.
                    updateStep(viewPager.getPageClass(position), position);
                }
            };
    /**
     * Changed only by nextStep and previousStep, which keep it in step with the pager position.
     */
    int currentStepIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_sign_up);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        viewPager = (StaticViewPager) findViewById(R.id.viewPager);
        viewPager.setPages(this.getSupportFragmentManager(), getStepClasses(), getIntent().getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the first step leaves the flow: onExitFlow runs first, then the default back
        // handling.
        if (currentStepIndex == 0) {
            onExitFlow();
            super.onBackPressed();
        } else if (currentStep.isNextEnabled()) {
            previousStep();
        }
    }

    /**
     * Called when the flow is exited from its first step.
     */
    public void onExitFlow() {
        // do nothing
    }

    /**
     * Step onto the next step in the flow.
     */
    public void nextStep() {
        // The index is incremented before paging, so callers must not call this on the last step.
        viewPager.setCurrentItem(++currentStepIndex, true);
    }

    /**
     * Step back to the previous step in the flow.
     */
    public void previousStep() {
        viewPager.setCurrentItem(--currentStepIndex, true);
    }

    /**
     * Get the title for the current step in the flow.
     *
     * @param stepClass Current step class.
     *
     * @return String
     */
    public abstract String getStepTitle(@NonNull final Class stepClass);

    /**
     * Get an array of all of the steps in the flow.
     *
     * @return Array of step classes
     */
    public abstract Class[] getStepClasses();

    /**
     * Step title and visibility setter helper.
     *
     * @param stepClass Current step class.
     * @param position  Current step index in flow
     */
    protected void updateStep(Class stepClass, int position) {
        StaticViewPager.StaticAdapter staticAdapter = (StaticViewPager.StaticAdapter) viewPager.getAdapter();
        currentStep = (SignUpStepFragment) staticAdapter.getFragment(position);
        // Reset runs every time a page is selected, including when returning to an earlier step.
        currentStep.onStepReset();
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(getStepTitle(stepClass));
            // The Up arrow is shown only when the step allows it, matching onBackPressed.
            actionBar.setDisplayHomeAsUpEnabled(currentStep.isNextEnabled());
        }
    }
}
