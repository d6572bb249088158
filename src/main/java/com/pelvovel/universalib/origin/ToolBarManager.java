/*
 * Looks up the bar's container once, then finds each part by id only inside that container and
 * keeps it in a final field. Each setter writes to one kept view after a null check. The shared
 * helpers showIcon and showText also make their view visible, and click attaches a listener.
 * Colour setters take resource ids and turn them into colours through the activity. Setters can
 * run in any order. A view keeps one click listener, so a later listener replaces an earlier one,
 * including the default back action. Only the double-tap handler keeps state between calls, in
 * mLastClickTime.
 */
package com.pelvovel.universalib.origin;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.pelvovel.universalib.R;

/**
 * Sets up the title bar (layout/layout_toolbar, included in the screen's layout) found inside
 * contentView. Every setter returns the manager so calls chain. Parts that are not set stay
 * hidden; the navigation icon goes back by default. Without a title bar in contentView the
 * setters do nothing.
 */
public class ToolBarManager {

    /**
     * The gap between two taps is checked inclusively, so taps exactly 300 ms apart still count as
     * a double tap.
     */
    private static final long DOUBLE_CLICK_MS = 300;

    private final Activity mActivity;
    private final View mToolbar;
    private final ImageView mNavIcon;
    private final TextView mLeftText;
    private final ImageView mLeftIcon;
    private final TextView mTitle;
    private final TextView mMenuText;
    private final ImageView mMenuIcon;
    private final ImageView mMenuIconV2;
    private final View mRedDot;
    /**
     * Uptime of the last tap that has not yet been paired. It is reset to 0 after a pair, so a
     * third quick tap starts a new pair instead of firing again.
     */
    private long mLastClickTime;

    private ToolBarManager(Activity activity, View contentView) {
        mActivity = activity;
        // A null contentView, or one without the container, leaves this null; find then returns
        // null for every part, so every view field below is null.
        mToolbar = contentView == null ? null : contentView.findViewById(R.id.toolbar_container);
        // Ids are searched only under the container, so a view with the same id elsewhere on the
        // screen is not picked up.
        mNavIcon = find(R.id.toolbar_nav_icon);
        mLeftText = find(R.id.toolbar_left_text);
        mLeftIcon = find(R.id.toolbar_left_icon);
        mTitle = find(R.id.toolbar_title);
        mMenuText = find(R.id.toolbar_menu_text);
        mMenuIcon = find(R.id.toolbar_menu_icon);
        mMenuIconV2 = find(R.id.toolbar_menu_icon_v2);
        mRedDot = find(R.id.toolbar_red_dot);
        if (mNavIcon != null) {
            // This is the default back action; setNavigationOnClickListener replaces it.
            mNavIcon.setOnClickListener(v -> mActivity.onBackPressed());
        }
    }

    public static ToolBarManager with(Activity activity, View contentView) {
        return new ToolBarManager(activity, contentView);
    }

    /**
     * T is inferred from the field assigned, so a layout view of a different class fails with
     * ClassCastException in the constructor.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        return mToolbar == null ? null : (T) mToolbar.findViewById(id);
    }

    private int color(@ColorRes int res) {
        // Resolves a resource id to a colour value for the activity's theme, so a raw colour int
        // passed here is not a valid id.
        return ContextCompat.getColor(mActivity, res);
    }

    /**
     * Shows the view as well as setting the image; apart from hideLeftMenuIcon, nothing here hides
     * an icon again.
     */
    private static void showIcon(ImageView view, @DrawableRes int res) {
        if (view != null) {
            view.setImageResource(res);
            view.setVisibility(View.VISIBLE);
        }
    }

    private static void showText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    private static void click(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public ToolBarManager setTitle(CharSequence title) {
        // Unlike the menu texts, the title's visibility is left as the layout declares it.
        if (mTitle != null) {
            mTitle.setText(title);
        }
        return this;
    }

    public ToolBarManager setTitleColor(@ColorRes int color) {
        if (mTitle != null) {
            mTitle.setTextColor(color(color));
        }
        return this;
    }

    public ToolBarManager setBackground(@ColorRes int color) {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(color(color));
        }
        return this;
    }

    public ToolBarManager setBackgroundColor(@ColorRes int color) {
        return setBackground(color);
    }

    public ToolBarManager setNavigationIcon(@DrawableRes int icon) {
        showIcon(mNavIcon, icon);
        return this;
    }

    public ToolBarManager setNavigationOnClickListener(View.OnClickListener listener) {
        click(mNavIcon, listener);
        return this;
    }

    public ToolBarManager setMenuTextContent(CharSequence text) {
        showText(mMenuText, text);
        return this;
    }

    public ToolBarManager setMenuTextColor(@ColorRes int color) {
        if (mMenuText != null) {
            mMenuText.setTextColor(color(color));
        }
        return this;
    }

    public ToolBarManager setMenuTextClick(View.OnClickListener listener) {
        click(mMenuText, listener);
        return this;
    }

    public ToolBarManager setRightMenuIconRes(@DrawableRes int icon) {
        showIcon(mMenuIcon, icon);
        return this;
    }

    public ToolBarManager setRightMenuIconClickListener(View.OnClickListener listener) {
        click(mMenuIcon, listener);
        return this;
    }

    public ToolBarManager setRightMenuIconV2Res(@DrawableRes int icon) {
        showIcon(mMenuIconV2, icon);
        return this;
    }

    public ToolBarManager setRightMenuIconV2ClickListener(View.OnClickListener listener) {
        click(mMenuIconV2, listener);
        return this;
    }

    /** The red dot on the right icon (unread messages). */
    public ToolBarManager showRightIconRedDot(boolean show) {
        if (mRedDot != null) {
            // GONE also frees the dot's space, unlike INVISIBLE.
            mRedDot.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ToolBarManager setLeftMenuTextContent(CharSequence text) {
        showText(mLeftText, text);
        return this;
    }

    public ToolBarManager setLeftMenuTextClick(View.OnClickListener listener) {
        click(mLeftText, listener);
        return this;
    }

    public ToolBarManager setLeftMenuIconRes(@DrawableRes int icon) {
        showIcon(mLeftIcon, icon);
        return this;
    }

    public ToolBarManager setLeftMenuIconClickListener(View.OnClickListener listener) {
        click(mLeftIcon, listener);
        return this;
    }

    public ToolBarManager hideLeftMenuIcon(boolean hide) {
        if (mLeftIcon != null) {
            // Passing false makes the icon visible even if no image was set.
            mLeftIcon.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /** Two taps on the bar within 300 ms (e.g. to scroll a list back to the top). */
    public ToolBarManager setOnDoubleClickListener(Runnable listener) {
        if (mToolbar != null) {
            // Takes the container's single click listener, so a tap on the bar is used only for
            // this check.
            mToolbar.setOnClickListener(v -> {
                long now = SystemClock.uptimeMillis();
                // For example, taps at 1000 and 1250 ms fire the listener, since 250 is within
                // 300. A later tap at 1800 ms is then stored and does not fire.
                if (now - mLastClickTime <= DOUBLE_CLICK_MS) {
                    mLastClickTime = 0;
                    listener.run();
                } else {
                    mLastClickTime = now;
                }
            });
        }
        return this;
    }
}
