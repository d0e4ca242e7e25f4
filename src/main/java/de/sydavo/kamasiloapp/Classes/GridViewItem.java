/*
 * A RelativeLayout whose height is measured from the width's spec, so the item comes out square.
 */
package de.sydavo.kamasiloapp.Classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GridViewItem extends RelativeLayout {
    public GridViewItem(Context context) {
        super(context);
    }


    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. A grid column 200 px wide, for instance, gives an item 200
        // px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
