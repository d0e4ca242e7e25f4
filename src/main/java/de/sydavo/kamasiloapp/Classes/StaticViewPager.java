/*
 * A ViewPager whose pages are its own child views from the layout. On attach it counts the
 * children and installs an adapter that returns the child at each position.
 */
package de.sydavo.kamasiloapp.Classes;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class StaticViewPager extends ViewPager {
    public StaticViewPager(Context context) {
        super(context);
        
    }

    public StaticViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final int childrenCount = getChildCount();
        // Keeping every other page loaded means no page is dropped, and the empty destroyItem
        // leaves each child attached.
        this.setOffscreenPageLimit(childrenCount-1);
        this.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return container.getChildAt(position);
            }

            @Override
            public int getCount() {
                // The count is fixed at attach time, so children added later are not paged.
                return childrenCount;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {

            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view==object;
            }
        });
    }
}
