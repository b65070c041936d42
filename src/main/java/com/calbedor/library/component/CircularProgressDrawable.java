/*
 * Draws a circular progress indicator: a 1px outline circle, a filled centre disc and a thick
 * round-capped arc, all centred in the drawable's bounds. The nested Builder fixes the look at
 * construction, and any colour left unset stays 0, which is fully transparent. Only progress
 * changes afterwards. setProgress stores it and calls invalidateSelf so the host redraws, which
 * lets an animator driving the "progress" property animate the arc.
 */
package com.calbedor.library.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 圆环进度
 * 进度从左下方(135度)开始顺时针绘制，progress为整圆的比例，可由ObjectAnimator的"progress"属性驱动
 */
public class CircularProgressDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final int mCenterColor;
    /**
     * Fraction of the outline radius used for the centre disc: 1 fills out to the ring's centre
     * line, and 0 draws no disc.
     */
    private final float mInnerCircleScale;
    private final int mOutlineColor;
    private final int mRingColor;
    private final int mRingWidth;
    /**
     * Fraction of a full circle, so 0.25 gives a 90 degree arc. It is not clamped here.
     */
    private float mProgress;

    private CircularProgressDrawable(Builder builder) {
        mCenterColor = builder.centerColor;
        mInnerCircleScale = builder.innerCircleScale;
        mOutlineColor = builder.outlineColor;
        mRingColor = builder.ringColor;
        mRingWidth = builder.ringWidth;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Radius to the middle of the ring's stroke. Half the smaller side minus half the stroke
        // keeps the thick stroke inside the bounds. For example, 100x80 bounds with width 10 give
        // 40 - 5 = 35.
        float outerRadius = Math.min(bounds.width(), bounds.height()) / 2f - mRingWidth / 2f;
        // 外轮廓
        mPaint.setStyle(Paint.Style.STROKE);
        // One paint is shared by all three layers, so style, width and colour are set again before
        // every draw call.
        mPaint.setStrokeWidth(1);
        mPaint.setColor(mOutlineColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), outerRadius, mPaint);
        // 中心圆
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCenterColor);
        // Drawn after the outline and before the arc, so the ring paints over the disc's edge.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), outerRadius * mInnerCircleScale, mPaint);
        // 进度环
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mRingColor);
        // The arc's oval is the square of side 2*outerRadius around the centre. It reuses one
        // RectF instead of allocating one per frame.
        mArcRect.set(bounds.centerX() - outerRadius, bounds.centerY() - outerRadius,
                bounds.centerX() + outerRadius, bounds.centerY() + outerRadius);
        // Starts at 135 degrees, the lower left, because Canvas angles run clockwise from 3
        // o'clock. It sweeps clockwise by progress times 360, so 0.5 sweeps 180 degrees and ends
        // at the upper right.
        canvas.drawArc(mArcRect, 135, mProgress * 360, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter sit on the single paint, so they affect all three layers.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the circle are never painted.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Collects the look of the drawable. Each setter returns the builder for chaining, and create
     * copies the values into a new drawable.
     */
    public static class Builder {
        private int centerColor;
        private float innerCircleScale;
        private int outlineColor;
        private int ringColor;
        private int ringWidth;

        public Builder setCenterColor(int centerColor) {
            this.centerColor = centerColor;
            return this;
        }

        public Builder setInnerCircleScale(float innerCircleScale) {
            this.innerCircleScale = innerCircleScale;
            return this;
        }

        public Builder setOutlineColor(int outlineColor) {
            this.outlineColor = outlineColor;
            return this;
        }

        public Builder setRingColor(int ringColor) {
            this.ringColor = ringColor;
            return this;
        }

        public Builder setRingWidth(int ringWidth) {
            this.ringWidth = ringWidth;
            return this;
        }

        public CircularProgressDrawable create() {
            return new CircularProgressDrawable(this);
        }
    }
}
