// Stand-in for the Tencent chat UI kit's title bar: left group, title, switch, right groups.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

public class TitleBarLayout extends LinearLayout {
    private final LinearLayout leftGroup, rightGroup, rightCloseGroup;
    private final TextView middleTitle;
    private final Switch switcher;
    private final ImageView rightCloseIcon;

    public TitleBarLayout(Context context) { this(context, null); }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ScreenUtil.getPxByDp(8);
        setPadding(pad, pad, pad, pad);
        addView(leftGroup = new LinearLayout(context));
        addView(middleTitle = new TextView(context));
        middleTitle.setTextSize(17);
        addView(new Space(context), new LayoutParams(0, 0, 1));
        addView(switcher = new Switch(context));
        addView(rightGroup = new LinearLayout(context));
        addView(rightCloseGroup = new LinearLayout(context));
        rightCloseGroup.setPadding(pad, 0, 0, 0);
        int icon = ScreenUtil.getPxByDp(24);
        rightCloseGroup.addView(rightCloseIcon = new ImageView(context), new LayoutParams(icon, icon));
    }

    public LinearLayout getLeftGroup() { return leftGroup; }
    public TextView getMiddleTitle() { return middleTitle; }
    public LinearLayout getRightGroup() { return rightGroup; }
    public LinearLayout getRightCloseGroup() { return rightCloseGroup; }
    public void setRightCloseIcon(int resId) { rightCloseIcon.setImageResource(resId); }
    public Switch getSwitcher() { return switcher; }
    public void setSwitchText(String text) { switcher.setText(text); }
}
