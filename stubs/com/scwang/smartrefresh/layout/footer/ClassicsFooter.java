// Stand-in for SmartRefreshLayout's ClassicsFooter: a 60dp text line showing the load-more state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsFooter extends TextView implements RefreshFooter {
    private static final String[] TEXTS = {"上拉加载更多", "释放立即加载", "正在加载...", "加载完成"};
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (60 * getResources().getDisplayMetrics().density));
        onStateChanged(RefreshState.Pulling);
    }

    /**
     * Only stores the style, which nothing here reads; the library's footer moves according to its
     * spinner style.
     */
    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        spinnerStyle = style;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshState state) {
        setText(TEXTS[state.ordinal()]);
    }
}
