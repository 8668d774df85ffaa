// Stand-in for the Tencent video SDK's video view: no rendering, it labels the stream bound to it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TXCloudVideoView extends FrameLayout {
    private final TextView label;

    public TXCloudVideoView(Context context) { this(context, null); }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setTextSize(10);
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Stand-in only: names the stream shown here, or null when unbound. */
    public void setStreamLabel(String stream) { label.setText(stream == null ? "" : stream); }

    public String getStreamLabel() { return label.getText().toString(); }
}
