// Stand-in for the Tencent IM SDK's group tips element (the in-process cloud sends none).
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
}
