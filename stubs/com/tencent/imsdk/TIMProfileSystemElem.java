// Stand-in for the Tencent IM SDK's profile system element (the in-process cloud sends none).
package com.tencent.imsdk;

public class TIMProfileSystemElem extends TIMElem {
}
