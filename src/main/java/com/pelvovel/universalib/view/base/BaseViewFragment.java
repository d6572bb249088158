package com.pelvovel.universalib.view.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovel.universalib.origin.mvp.BaseView;
import com.pelvovel.universalib.origin.view.BaseFragment;
import com.pelvovel.universalib.origin.view.ProgressUtil;

/**
 * Base of the pages: beforeViewAttach, then the layout of getLayoutResID() is inflated, then
 * afterViewAttach. onViewPagerLazyLoad runs once per view, the first time the page is really
 * visible (resumed, not hidden, and the current page of its ViewPager); onViewPageVisible runs
 * each time it becomes visible.
 */
public abstract class BaseViewFragment extends BaseFragment implements BaseView {

    /**
     * Null outside the view's lifetime; checkVisible relies on this.
     */
    private View mContentView;
    /**
     * Per view: cleared in onDestroyView, so a rebuilt view loads again.
     */
    private boolean mLazyLoaded;

    public abstract int getLayoutResID();

    /** Runs before the layout is inflated: read the arguments here. */
    public void beforeViewAttach(@Nullable Bundle savedInstanceState) {
    }

    /** Runs after the layout is inflated: the views exist. */
    public void afterViewAttach(@Nullable Bundle savedInstanceState) {
    }

    /** Runs the first time the page is visible (again after its view was rebuilt). */
    public void onViewPagerLazyLoad() {
    }

    /** Runs each time the page becomes visible. */
    public void onViewPageVisible() {
    }

    /** Lets onViewPagerLazyLoad run again the next time the page is visible (e.g. a new search). */
    public void resetLazyLoadState() {
        mLazyLoaded = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        beforeViewAttach(savedInstanceState);
        mContentView = inflater.inflate(getLayoutResID(), container, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterViewAttach(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible is checked; leaving the page runs nothing.
        if (isVisibleToUser) {
            checkVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // super runs BaseFragment.onShow before checkVisible.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing it lets the view be freed and makes checkVisible ignore events until a new view
        // exists.
        mContentView = null;
        mLazyLoaded = false;
    }

    private void checkVisible() {
        // The visibility hint can arrive before the view exists or before resume, and a hidden
        // page can still be resumed. Each entry point calls this, and only the one that finds
        // every condition true goes on.
        if (mContentView == null || !isResumed() || isHidden() || !getUserVisibleHint()) {
            return;
        }
        if (!mLazyLoaded) {
            // Set before the call, so a visibility check from inside onViewPagerLazyLoad does not
            // run it again.
            mLazyLoaded = true;
            onViewPagerLazyLoad();
        }
        onViewPageVisible();
    }

    /** The Context the page is attached to (callers use it as not null while the page is shown). */
    @NonNull
    @Override
    public Context getContext() {
        return super.getContext();
    }

    public Activity getCurrentActivity() {
        return getActivity();
    }

    /** The root view inflated from getLayoutResID(). */
    public View getContentView() {
        return mContentView;
    }

    public void showToast(CharSequence msg) {
        // super.getContext() is null before attach and after detach, despite the NonNull override;
        // then no toast is shown.
        if (getContext() == null) {
            return;
        }
        // Messages over 30 characters use the long duration.
        Toast.makeText(getContext(), msg, msg != null && msg.length() > 30 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToastSuccess(CharSequence msg) {
        showToast(msg);
    }

    @Override
    public void showToastFail(CharSequence msg) {
        showToast(msg);
    }

    @Override
    public void showProgressBar() {
        showProgressBar("");
    }

    @Override
    public void showProgressBar(String msg) {
        // A detached page has no activity, and ProgressUtil then shows nothing.
        ProgressUtil.show(getActivity(), msg);
    }

    @Override
    public void hideProgressBar() {
        // Closes the dialog only if this page's activity owns it; a dialog shown by another
        // activity stays.
        ProgressUtil.hide(getActivity());
    }
}
