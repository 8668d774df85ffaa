// Stand-in for SmartRefreshLayout's SpinnerStyle: how a header/footer moves (only Translate is used).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle { Translate }
