package com.pelvovel.universalib.origin.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvovel.universalib.origin.mvp.BaseView;

/**
 * Base of every screen. onCreate runs, in this order: beforeViewAttachBaseViewAction,
 * beforeViewAttach, setContentView(getLayoutResID()), afterViewAttachBaseViewAction,
 * afterViewAttach. Java, so callers can write both {@code currentActivity} and
 * {@code getCurrentActivity()} (likewise context and contentView).
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    private ViewGroup mContentView;

    public abstract int getLayoutResID();

    /** Runs first, before anything else of the screen. */
    public void beforeViewAttachBaseViewAction(@Nullable Bundle savedInstanceState) {
    }

    /** Runs before the layout is set: read the intent here. */
    public void beforeViewAttach(@Nullable Bundle savedInstanceState) {
    }

    /** Runs right after the layout is set, before afterViewAttach. */
    public void afterViewAttachBaseViewAction(@Nullable Bundle savedInstanceState) {
    }

    /** Runs after the layout is set: the views exist. */
    public void afterViewAttach(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires super.onCreate; every hook below runs after it.
        super.onCreate(savedInstanceState);
        beforeViewAttachBaseViewAction(savedInstanceState);
        beforeViewAttach(savedInstanceState);
        // Hooks that run before this point find no views, since the layout does not exist yet.
        setContentView(getLayoutResID());
        // setContentView inflates into android.R.id.content, so its first child is the layout's
        // root. A root that is not a ViewGroup throws ClassCastException at the cast.
        ViewGroup content = findViewById(android.R.id.content);
        mContentView = (ViewGroup) content.getChildAt(0);
        afterViewAttachBaseViewAction(savedInstanceState);
        afterViewAttach(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Closes any progress this screen showed before the screen goes away.
        ProgressUtil.hide(this);
        super.onDestroy();
    }

    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /** The root view of the layout set in onCreate. */
    public ViewGroup getContentView() {
        return mContentView;
    }

    public void showToast(CharSequence msg) {
        // Messages over 30 characters get a long toast; null counts as short.
        Toast.makeText(this, msg, msg != null && msg.length() > 30 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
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
        ProgressUtil.show(this, msg);
    }

    @Override
    public void hideProgressBar() {
        ProgressUtil.hide(this);
    }
}
