// Stand-in for SwipeBackHelper (cn.simonlee.widget.swipeback): a drag that starts at the left edge
// slides the activity's content to the right; released past a third of the width it closes the
// activity, otherwise the content slides back.
package cn.simonlee.widget.swipeback;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeBackHelper {
    private final Activity activity;
    private final float edge;
    private boolean tracking;
    private float downX;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
        this.edge = 24 * activity.getResources().getDisplayMetrics().density;
    }

    public void setWindowBackgroundColor(int color) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    private View content() {
        return ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = ev.getX() <= edge;
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) content.setTranslationX(Math.max(0f, ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) break;
                tracking = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - downX > content.getWidth() / 3f) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    content.animate().translationX(0f).setDuration(150).start();
                }
                return true;
        }
        return tracking;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return tracking;
    }
}
