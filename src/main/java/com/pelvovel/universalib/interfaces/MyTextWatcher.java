package com.pelvovel.universalib.interfaces;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty before/after hooks, so users override only onTextChanged.
 * Java, because users override onTextChanged with CharSequence as well as CharSequence?.
 */
public abstract class MyTextWatcher implements TextWatcher {
    /**
     * onTextChanged stays abstract, so every subclass must still implement it.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
