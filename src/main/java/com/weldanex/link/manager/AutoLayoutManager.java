/*
 * A grid layout manager whose measuring step sizes the list from its first item alone: it measures
 * that item with the parent's specs and gives the list the item's width and half the item's
 * height, and it skips measuring when there are no items.
 */
package com.weldanex.link.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

//高度自适应LayoutManager
public class AutoLayoutManager extends GridLayoutManager {

    public AutoLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AutoLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AutoLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width;
        int height;

        // 如果item个数为0，直接返回
        if (state.getItemCount() == 0) {
            return;
        }

        // 获取第一个 item View
        View firstChildView = recycler.getViewForPosition(0);
        if (firstChildView != null) {
            //通过 测量第一个Item View ，来设置对应的宽高
            measureChild(firstChildView, widthSpec, heightSpec);
            width = firstChildView.getMeasuredWidth();
            height = firstChildView.getMeasuredHeight();

            // Only half the first item's height is used; a first item measured at 300 px wide and
            // 200 px tall makes the list 300 by 100 px.
            setMeasuredDimension(width, height / 2);
        }
    }

}
