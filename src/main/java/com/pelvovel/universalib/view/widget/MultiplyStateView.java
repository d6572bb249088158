package com.pelvovel.universalib.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.pelvovel.universalib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of four states: the content (its untagged children), the empty view, the error view
 * or the loading view. A child with android:tag="empty", "error" or "loading" is that state's
 * view; a state without one gets the default layout (universalib_state_*). A click on the error
 * view is the retry (setOnErrorClickListener, or a listener set on getView(VIEW_STATE_ERROR)).
 * Until a state is set, the content keeps the visibility its layout gave it.
 */
public class MultiplyStateView extends FrameLayout {

    /**
     * These are the values mViewState holds. Any other value hides the content and all three state
     * views.
     */
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    /** The empty view (callers fill in its texts and buttons). */
    @Nullable
    public View mEmptyView;
    private View mErrorView;
    private View mLoadingView;
    private final List<View> mContentViews = new ArrayList<>();
    private int mViewState = VIEW_STATE_CONTENT;

    public MultiplyStateView(Context context) {
        this(context, null);
    }

    public MultiplyStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiplyStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureStateViews();
    }

    /**
     * Sorts the children into content and state views and adds the default state views; runs
     * once, after inflation (or at first use when the view is built in code).
     */
    private void ensureStateViews() {
        // After the first run mErrorView is never null, because it comes from a tagged child or
        // the default layout. So the sort runs once, and children added later are never counted as
        // content.
        if (mErrorView != null) {
            return;
        }
        mContentViews.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            // A child with no tag, or a tag that is not one of these strings, is content. If two
            // children carry the same tag, the later one wins; the earlier one is then neither
            // state nor content, and its visibility is never changed.
            if ("empty".equals(tag)) {
                mEmptyView = child;
            } else if ("error".equals(tag)) {
                mErrorView = child;
            } else if ("loading".equals(tag)) {
                mLoadingView = child;
            } else {
                mContentViews.add(child);
            }
        }
        // The defaults are added after the loop, so they are never counted as content. As the last
        // children, they draw above the content.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (mEmptyView == null) {
            mEmptyView = addStateView(inflater, R.layout.universalib_state_empty);
        }
        if (mLoadingView == null) {
            mLoadingView = addStateView(inflater, R.layout.universalib_state_loading);
        }
        if (mErrorView == null) {
            mErrorView = addStateView(inflater, R.layout.universalib_state_error);
        }
        // The error view takes taps even without a listener, so taps on it never reach the content
        // below.
        mErrorView.setClickable(true);
        // Only the state views are hidden here: the content keeps the visibility its layout gave.
        applyStateViews();
    }

    private View addStateView(LayoutInflater inflater, int layout) {
        // The view is inflated against this parent but not attached, so the root's FrameLayout
        // params apply; addView attaches it next.
        View view = inflater.inflate(layout, this, false);
        addView(view);
        return view;
    }

    public int getViewState() {
        // A view built in code sorts its children here, on first use.
        ensureStateViews();
        return mViewState;
    }

    public void setViewState(int state) {
        ensureStateViews();
        mViewState = state;
        applyState();
    }

    /** A click on the empty view (e.g. load again). */
    public void setOnEmptyClickListener(@Nullable OnClickListener listener) {
        ensureStateViews();
        if (mEmptyView != null) {
            mEmptyView.setOnClickListener(listener);
        }
    }

    /** A click on the error view: the retry. */
    public void setOnErrorClickListener(@Nullable OnClickListener listener) {
        ensureStateViews();
        if (mErrorView != null) {
            mErrorView.setOnClickListener(listener);
        }
    }

    /** The view of a state (for the content state, its first child). */
    @Nullable
    public View getView(int state) {
        ensureStateViews();
        switch (state) {
            case VIEW_STATE_EMPTY:
                return mEmptyView;
            case VIEW_STATE_ERROR:
                return mErrorView;
            case VIEW_STATE_LOADING:
                return mLoadingView;
            case VIEW_STATE_CONTENT:
                // When there are several content children, only the first is returned.
                return mContentViews.isEmpty() ? null : mContentViews.get(0);
            default:
                return null;
        }
    }

    private void applyState() {
        for (View content : mContentViews) {
            // All content children are shown or hidden together.
            content.setVisibility(mViewState == VIEW_STATE_CONTENT ? VISIBLE : GONE);
        }
        applyStateViews();
    }

    private void applyStateViews() {
        show(mEmptyView, VIEW_STATE_EMPTY);
        show(mErrorView, VIEW_STATE_ERROR);
        show(mLoadingView, VIEW_STATE_LOADING);
    }

    private void show(@Nullable View view, int state) {
        if (view != null) {
            view.setVisibility(mViewState == state ? VISIBLE : GONE);
        }
    }
}
