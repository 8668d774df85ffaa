// Stand-in for the X5 WebSettings: forwards to android.webkit.WebSettings; settings that
// Android's WebView no longer has (app cache, plugins) are only kept.
package com.tencent.smtt.sdk;

public class WebSettings {
    /**
     * Two values only; android.webkit.WebSettings.LayoutAlgorithm also has SINGLE_COLUMN and
     * TEXT_AUTOSIZING, which cannot be set through this stub.
     */
    public enum LayoutAlgorithm { NORMAL, NARROW_COLUMNS }

    public enum PluginState { ON_DEMAND, OFF }

    private final android.webkit.WebSettings s;
    private LayoutAlgorithm layoutAlgorithm = LayoutAlgorithm.NORMAL;
    private PluginState pluginState = PluginState.OFF;
    private boolean appCacheEnabled;
    private long appCacheMaxSize;
    private String appCachePath;

    WebSettings(android.webkit.WebSettings s) {
        this.s = s;
    }

    public boolean getAllowFileAccess() { return s.getAllowFileAccess(); }
    public void setAllowFileAccess(boolean v) { s.setAllowFileAccess(v); }

    public LayoutAlgorithm getLayoutAlgorithm() { return layoutAlgorithm; }
    public void setLayoutAlgorithm(LayoutAlgorithm v) {
        layoutAlgorithm = v;
        s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(v.name()));
    }

    public void setSupportZoom(boolean v) { s.setSupportZoom(v); }

    public boolean getBuiltInZoomControls() { return s.getBuiltInZoomControls(); }
    public void setBuiltInZoomControls(boolean v) { s.setBuiltInZoomControls(v); }

    public boolean getUseWideViewPort() { return s.getUseWideViewPort(); }
    public void setUseWideViewPort(boolean v) { s.setUseWideViewPort(v); }

    public void setSupportMultipleWindows(boolean v) { s.setSupportMultipleWindows(v); }

    public void setAppCacheEnabled(boolean v) { appCacheEnabled = v; }
    public void setAppCacheMaxSize(long v) { appCacheMaxSize = v; }
    public void setAppCachePath(String v) { appCachePath = v; }

    public boolean getDomStorageEnabled() { return s.getDomStorageEnabled(); }
    public void setDomStorageEnabled(boolean v) { s.setDomStorageEnabled(v); }

    public boolean getJavaScriptEnabled() { return s.getJavaScriptEnabled(); }
    public void setJavaScriptEnabled(boolean v) { s.setJavaScriptEnabled(v); }

    public void setGeolocationEnabled(boolean v) { s.setGeolocationEnabled(v); }
    public void setDatabasePath(String v) { s.setDatabasePath(v); }
    public void setGeolocationDatabasePath(String v) { s.setGeolocationDatabasePath(v); }

    public PluginState getPluginState() { return pluginState; }
    public void setPluginState(PluginState v) { pluginState = v; }

    public String getUserAgentString() { return s.getUserAgentString(); }
    public void setUserAgentString(String v) { s.setUserAgentString(v); }

    public boolean getDisplayZoomControls() { return s.getDisplayZoomControls(); }
    public void setDisplayZoomControls(boolean v) { s.setDisplayZoomControls(v); }

    public boolean getBlockNetworkImage() { return s.getBlockNetworkImage(); }
    public void setBlockNetworkImage(boolean v) { s.setBlockNetworkImage(v); }

    public boolean getLoadsImagesAutomatically() { return s.getLoadsImagesAutomatically(); }
    public void setLoadsImagesAutomatically(boolean v) { s.setLoadsImagesAutomatically(v); }

    public String getDefaultTextEncodingName() { return s.getDefaultTextEncodingName(); }
    public void setDefaultTextEncodingName(String v) { s.setDefaultTextEncodingName(v); }
}
