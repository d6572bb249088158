package com.pelvovel.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageCropActivity's image: shown whole, with the middle square (what will be kept) framed and
 * the rest dimmed.
 */
public class CropImageView extends ImageView {

    private final Paint mDim = new Paint();
    private final Paint mFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mImage = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mDim.setColor(0x99000000);
        mFrame.setColor(0xFFFFFFFF);
        mFrame.setStyle(Paint.Style.STROKE);
        mFrame.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mImage.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(mImage);
        mImage.offset(getPaddingLeft(), getPaddingTop());
        float side = Math.min(mImage.width(), mImage.height());
        float left = mImage.centerX() - side / 2;
        float top = mImage.centerY() - side / 2;
        canvas.drawRect(mImage.left, mImage.top, mImage.right, top, mDim);
        canvas.drawRect(mImage.left, top + side, mImage.right, mImage.bottom, mDim);
        canvas.drawRect(mImage.left, top, left, top + side, mDim);
        canvas.drawRect(left + side, top, mImage.right, top + side, mDim);
        canvas.drawRect(left, top, left + side, top + side, mFrame);
    }
}
