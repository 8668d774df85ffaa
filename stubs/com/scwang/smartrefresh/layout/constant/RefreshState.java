// Stand-in for SmartRefreshLayout's refresh states, as told to a header or footer.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState { Pulling, ReleaseToAct, Working, Finished }
