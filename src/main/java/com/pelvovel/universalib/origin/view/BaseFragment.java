package com.pelvovel.universalib.origin.view;

import androidx.fragment.app.Fragment;

/**
 * Base of the tab pages: onShow runs each time the page is shown again (the main screen calls
 * it on resume, and it runs when a hidden page is shown).
 */
public class BaseFragment extends Fragment {

    public void onShow() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible calls onShow; hiding calls nothing. A subclass overriding
        // onHiddenChanged must call super to keep this.
        if (!hidden) {
            onShow();
        }
    }
}
