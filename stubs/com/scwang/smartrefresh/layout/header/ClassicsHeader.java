// Stand-in for SmartRefreshLayout's ClassicsHeader: a 60dp text line showing the refresh state.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class ClassicsHeader extends TextView implements RefreshHeader {
    private static final String[] TEXTS = {"下拉刷新", "释放立即刷新", "正在刷新...", "刷新完成"};

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (60 * getResources().getDisplayMetrics().density));
        onStateChanged(RefreshState.Pulling);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshState state) {
        // Shows only text; the library's header also shows an arrow or progress icon and a
        // last-update time.
        setText(TEXTS[state.ordinal()]);
    }
}
