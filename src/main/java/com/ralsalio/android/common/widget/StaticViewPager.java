package com.ralsalio.android.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * 1. Pages scroll with a slower animation
 * 2. No swiping (scrolling is controlled programatically only)
 * 3. Easy to configure from a Class array, creation of adapter is handled internally
 * 4. Bundle support since adapter is pre-provided
 * 5. NestedScrollView workaround: height can be measured from the tallest page
 */
public class StaticViewPager extends ViewPager {

    /**
     * Stays null if replacing the scroller through reflection fails.
     */
    private ScrollerCustomDuration scroller = null;
    private StaticAdapter adapter;

    // enable size hack with NestedScrollview
    private boolean nestedScrollWorkaround = false;

    public StaticViewPager(Context context) {
        super(context);
        initScroller();
    }

    public StaticViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        // Must come before the factor is set, because the factor lives on the replacement
        // scroller.
        replaceScroller();
        // make page scrolls take three times as long
        setScrollDurationFactor(3.0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch is never consumed, so pages move only through setCurrentItem.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // kicks in only when enabled via setEnableNestedScrollViewWorkaround
        if (nestedScrollWorkaround) {
            // Find the height of the highest view in the viewpager
            int maxHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                // Measures each page with unbounded height to get its natural height. Only pages
                // currently attached as children are counted.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int height = view.getMeasuredHeight();
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }

            // Set height to exactly maxHeight
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

            // Measures again so the pager and its pages take exactly the tallest height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setEnableNestedScrollViewWorkaround(boolean enabled) {
        this.nestedScrollWorkaround = enabled;
    }

    private void replaceScroller() {
        try {
            // Depends on ViewPager's private field names. Any exception leaves ViewPager's own
            // scroller in place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
        }
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // Every startScroll duration is multiplied by this factor. For example, 3.0 turns 200ms
        // into 600ms. Without the replacement scroller ViewPager keeps its own durations.
        if (scroller != null) {
            scroller.setDurationFactor(scrollFactor);
        }
    }

    public void setPages(FragmentManager manager, Class[] pageClasses) {
        // The cast selects the array overload.
        setPages(manager, pageClasses, (Bundle[])null);
    }

    /**
     * All pages receive this same Bundle instance.
     */
    public void setPages(FragmentManager manager, Class[] pageClasses, Bundle pageArgs) {
        Bundle[] pageArgsArray = new Bundle[pageClasses.length];
        for (int i = 0; i < pageClasses.length; i++) {
            pageArgsArray[i] = pageArgs;
        }
        setPages(manager, pageClasses, pageArgsArray);
    }

    /**
     * Set the static pages, arguments for each page start from 0, null is allowed in place of page
     * arguments.
     */
    public void setPages(FragmentManager manager, Class[] pageClasses, Bundle[] pageArgs) {
        // no arguments given, so use an empty argument per page
        if (pageArgs == null) {
            pageArgs = new Bundle[pageClasses.length];
        }

        initAdapter(manager, Arrays.asList(pageClasses), Arrays.asList(pageArgs));
    }

    public Class getPageClass(int position) {
        return adapter.getPageClass(position);
    }

    private void initAdapter(FragmentManager manager, List<Class> pageClasses, List<Bundle> pageArgs) {
        // FragmentPagerAdapter finds existing fragments by pager id and position. A fragment
        // already held by the manager at a position is reused instead of calling getItem.
        adapter = new StaticAdapter(getContext(), manager);
        adapter.updatePages(pageClasses, pageArgs);
        setAdapter(adapter);
    }

    private static class ScrollerCustomDuration extends Scroller {
        private double durationFactor = 1.0;

        public ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Set the factor by which the duration will change
         */
        public void setDurationFactor(double scrollFactor) {
            durationFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The scaled duration is truncated to whole milliseconds.
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }
    /**
     * The fragments map holds a page only between instantiateItem and destroyItem.
     */
    public static class StaticAdapter extends FragmentPagerAdapter {
        private List<Class> pageClasses;
        private List<Bundle> pageArgs;
        private Context context;
        private SparseArray<Fragment> fragments;

        public StaticAdapter(Context context, FragmentManager manager) {
            super(manager);
            this.context = context;
            fragments = new SparseArray<>();
        }

        public void updatePages(List<Class> pageClasses, List<Bundle> pageArgs) {
            this.pageClasses = pageClasses;
            this.pageArgs = pageArgs;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page class needs a public no-argument constructor for Fragment.instantiate.
            return Fragment.instantiate(context,
                    pageClasses.get(position).getName(),
                    pageArgs.get(position));
        }

        @Override
        public int getCount() {
            return pageClasses.size();
        }

        public Class getPageClass(int position) {
            return pageClasses.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position) {
            // Returns null for pages not currently instantiated.
            return fragments.get(position);
        }
    }

    /**
     * No-op base, so subclasses override only the callbacks they need.
     */
    public static class OnPageChangeListenerAdapter implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
