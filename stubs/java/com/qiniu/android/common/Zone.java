// Stand-in for the Qiniu upload SDK's Zone (upload region).
package com.qiniu.android.common;

public abstract class Zone {
}
