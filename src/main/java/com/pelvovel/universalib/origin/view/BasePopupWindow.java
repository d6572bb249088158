/*
 * Dims the host activity's window while the popup is shown and restores it on dismiss. Both show
 * overrides call applyMask after the framework has shown the popup. The mMasked flag makes dimming
 * happen at most once per showing, and it lets dismiss undo only a dimming that this popup made.
 * The activity is found by unwrapping the constructor's context, so a context with no activity
 * behind it shows the popup without dimming.
 */
package com.pelvovel.universalib.origin.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the popups: focusable, closes on a tap outside, and (unless setUseDefaultMask(false))
 * dims the screen behind it while it is shown.
 */
public class BasePopupWindow extends PopupWindow {

    /**
     * Window alpha used while dimmed; dismiss sets it back to 1f.
     */
    private static final float MASK_ALPHA = 0.5f;

    private final Context mContext;
    private boolean mUseDefaultMask = true;
    /**
     * True only between a dimming by applyMask and its undoing in dismiss.
     */
    private boolean mMasked;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Context getContext() {
        return mContext;
    }

    /** Whether the screen behind the popup is dimmed while it is shown. */
    public void setUseDefaultMask(boolean use) {
        // Read only at the next show; turning it off while the popup is shown does not brighten
        // the window, but dismiss still does.
        mUseDefaultMask = use;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Runs after super, so isShowing already tells whether the popup really appeared.
        applyMask();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        applyMask();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A popup that never dimmed leaves the window alpha as it is.
        if (mMasked) {
            mMasked = false;
            setWindowAlpha(1f);
        }
    }

    private void applyMask() {
        if (mUseDefaultMask && isShowing() && !mMasked) {
            mMasked = true;
            setWindowAlpha(MASK_ALPHA);
        }
    }

    private void setWindowAlpha(float alpha) {
        Activity activity = findActivity(mContext);
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
