// Stand-in for the Qiniu upload SDK's AutoZone.
package com.qiniu.android.common;

public class AutoZone extends Zone {
}
