// Stand-in for the Qiniu upload SDK's cancellation signal.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
