// Stand-in for BannerViewPager: an androidx ViewPager2 showing the adapter's pages, with a row
// of dots drawn in code at the bottom marking the current page (no auto-play or looping).
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends FrameLayout {
    private final ViewPager2 pager;
    private final Dots dots;
    private BaseBannerAdapter<T, VH> adapter;
    private boolean autoPlay;
    private boolean canLoop;
    private int indicatorStyle;
    private int slideMode;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new Dots(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    public void setAdapter(BaseBannerAdapter<T, VH> adapter) {
        this.adapter = adapter;
    }

    /**
     * Stored only: pages never advance by themselves here, unlike the library, which scrolls
     * automatically when auto-play is on.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Stored only: the pager stops at the first and last page rather than wrapping as the
     * library's loop mode does.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /**
     * Style and slide mode are stored and never read, so the dots are always plain circles that
     * jump straight to the current page.
     */
    public void setIndicatorStyle(int style) {
        indicatorStyle = style;
    }

    public void setIndicatorSlideMode(int mode) {
        slideMode = mode;
    }

    public void setIndicatorSliderGap(int gap) {
        dots.gap = gap;
        dots.requestLayout();
    }

    public void setIndicatorSliderRadius(int normalRadius, int checkedRadius) {
        dots.normalRadius = normalRadius;
        dots.checkedRadius = checkedRadius;
        dots.requestLayout();
    }

    public void setIndicatorSliderColor(int normalColor, int checkedColor) {
        dots.normalColor = normalColor;
        dots.checkedColor = checkedColor;
        dots.invalidate();
    }

    public void setIndicatorMargin(int left, int top, int right, int bottom) {
        ((LayoutParams) dots.getLayoutParams()).setMargins(left, top, right, bottom);
        dots.requestLayout();
    }

    public void setOffScreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(callback);
    }

    public void create(List<T> data) {
        if (adapter == null) throw new IllegalStateException("You must set adapter for BannerViewPager");
        adapter.setData(data);
        if (pager.getAdapter() != adapter) pager.setAdapter(adapter);
        else adapter.notifyDataSetChanged();
        updateDots();
    }

    public void refreshData(List<T> data) {
        if (adapter == null) return;
        int current = pager.getCurrentItem();
        adapter.setData(data);
        if (pager.getAdapter() != adapter) pager.setAdapter(adapter);
        else adapter.notifyDataSetChanged();
        int size = adapter.getItemCount();
        if (size > 0 && current >= size) pager.setCurrentItem(size - 1, false);
        updateDots();
    }

    private void updateDots() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        dots.count = count;
        dots.current = Math.min(pager.getCurrentItem(), Math.max(0, count - 1));
        dots.setVisibility(count > 1 ? VISIBLE : GONE);
        dots.requestLayout();
        dots.invalidate();
    }

    private static class Dots extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int count, current, gap, normalRadius, checkedRadius;
        int normalColor = 0x88FFFFFF, checkedColor = 0xFFFFFFFF;

        Dots(Context context) {
            super(context);
            float d = getResources().getDisplayMetrics().density;
            gap = (int) (4 * d);
            normalRadius = (int) (3 * d);
            checkedRadius = (int) (4 * d);
        }

        private int maxRadius() {
            return Math.max(normalRadius, checkedRadius);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int r = maxRadius();
            setMeasuredDimension(count == 0 ? 0 : count * 2 * r + (count - 1) * gap, 2 * r);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int r = maxRadius();
            for (int i = 0; i < count; i++) {
                paint.setColor(i == current ? checkedColor : normalColor);
                canvas.drawCircle(r + i * (2 * r + gap), r, i == current ? checkedRadius : normalRadius, paint);
            }
        }
    }
}
