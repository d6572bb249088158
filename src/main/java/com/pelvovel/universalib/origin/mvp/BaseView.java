package com.pelvovel.universalib.origin.mvp;

import android.content.Context;

/**
 * What request observers need from a screen: progress while a request runs, a toast with the
 * outcome, and a Context. Java, so callers can write both {@code context} and {@code getContext()}.
 */
public interface BaseView {

    void showProgressBar();

    /**
     * msg is shown along with the progress.
     */
    void showProgressBar(String msg);

    void hideProgressBar();

    void showToastFail(CharSequence msg);

    void showToastSuccess(CharSequence msg);

    /**
     * BaseActivity returns itself here.
     */
    Context getContext();
}
