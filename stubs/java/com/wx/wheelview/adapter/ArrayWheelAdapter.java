// Stand-in for WheelView's ArrayWheelAdapter: shows each string of the wheel data as one row.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ArrayWheelAdapter {
    private final Context context;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public View getView(String item, int rowHeight) {
        TextView tv = new TextView(context);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(0xFF333333);
        tv.setHeight(rowHeight);
        return tv;
    }
}
