// Stand-in for the Tencent video SDK's beauty filter settings: it only keeps the values set.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public static final int TXBeautyStyleNatural = 1;
    private int style;
    private float beautyLevel, whitenessLevel;

    public void setBeautyStyle(int style) { this.style = style; }
    public void setBeautyLevel(float level) { beautyLevel = level; }
    public void setWhitenessLevel(float level) { whitenessLevel = level; }
}
