// Stand-in for the Tencent IM SDK's callback carrying a value.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onSuccess(T value);
    void onError(int code, String desc);
}
