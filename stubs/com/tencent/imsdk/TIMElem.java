// Stand-in for the Tencent IM SDK's message element base.
package com.tencent.imsdk;

public class TIMElem {
}
