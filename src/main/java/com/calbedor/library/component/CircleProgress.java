/*
 * A ring-shaped progress widget that inflates its own layout, stacks three ring drawables, and
 * shows a count, a total and a hint beside them. Only the front ring (mProgressDrawable) changes.
 * The thin outer ring and the translucent back ring are fixed at 0.75, so every progress value is
 * scaled by 0.75 to stay within that three-quarter track. setProgress animates the front ring,
 * setTimes jumps it to a count out of 30, and setUseTimes changes only the number.
 */
package com.calbedor.library.component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.library.R;
import com.calbedor.library.utils.DebugLog;

public class CircleProgress extends RelativeLayout {
    private CircularProgressDrawable mProgressDrawable;
    private TextView mTextViewTimes;
    private TextView mTextViewTotalTimes;
    private TextView mTextViewHint;
    private ImageView mImageViewProgress;
    /**
     * Kept so that a new setProgress call can cancel the running animation before starting its
     * own.
     */
    private ObjectAnimator mProgressAnimation;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(
                R.layout.circle_progress, this, true);

        ImageView imageViewBack = (ImageView) findViewById(R.id.circle_iv_backProgress);
        ImageView imageViewOut = (ImageView) findViewById(R.id.circle_iv_OutProgress);
        mImageViewProgress = (ImageView) findViewById(R.id.circle_iv_progress);

        mTextViewTimes = (TextView) findViewById(R.id.circle_tv_times);
        mTextViewTotalTimes = (TextView) findViewById(R.id.circle_tv_total);
        mTextViewHint = (TextView) findViewById(R.id.circle_tv_hint);

        // A one-pixel white ring set to three quarters of the circle, outlining the track the
        // progress can fill.
        CircularProgressDrawable progressDrawableOut = new CircularProgressDrawable.Builder()
                .setCenterColor(0)
                .setInnerCircleScale(0)
                .setOutlineColor(0)
                .setRingColor(Color.WHITE)
                .setRingWidth(1)
                .create();
        imageViewOut.setImageDrawable(progressDrawableOut);
        progressDrawableOut.setProgress(0.75f);

        // A translucent track behind the progress ring, as wide as the front ring and likewise
        // fixed at 0.75.
        CircularProgressDrawable progressDrawableBack = new CircularProgressDrawable.Builder()
                .setCenterColor(0)
                .setInnerCircleScale(0)
                .setOutlineColor(0)
                .setRingColor(Color.argb(90, 255, 255, 255))
                .setRingWidth(getResources().getDimensionPixelSize(
                        R.dimen.drawable_ring_size))
                .create();
        imageViewBack.setImageDrawable(progressDrawableBack);
        progressDrawableBack.setProgress(0.75f);

        mProgressDrawable = new CircularProgressDrawable.Builder()
                .setCenterColor(0)
                .setInnerCircleScale(0)
                .setOutlineColor(0)
                .setRingColor(Color.WHITE)
                .setRingWidth(getResources().getDimensionPixelSize(
                        R.dimen.drawable_ring_size))
                .create();
        mImageViewProgress.setImageDrawable(mProgressDrawable);
    }

    /**
     * Animates linearly from 0 to progress × 0.75 over duration milliseconds, so a progress of 1
     * fills the whole track. For example, 0.5 with 1000 ends at 0.375 after one second. The
     * animation always restarts from 0, not from the current fill.
     */
    public void setProgress(float progress, int duration) {
        final float pro = (progress * 0.75f);
        DebugLog.d(String.valueOf(pro));
        // Cancelling first keeps two animators from writing to the same drawable at once.
        if (mProgressAnimation != null) {
            mProgressAnimation.cancel();
        }
        // The "progress" property is applied by reflection through the drawable's
        // setProgress(float).
        mProgressAnimation = ObjectAnimator.ofFloat(mProgressDrawable, "progress", new float[]{0, pro});
        mProgressAnimation.setDuration(duration);
        mProgressAnimation.setInterpolator(new LinearInterpolator());
        mProgressAnimation.start();
    }

    /**
     * Clamps to 30, shows the number, and sets the ring at once without animation. For example, 15
     * gives 15/30 × 0.75 = 0.375, and 45 is cut to 30, giving 0.75. Only the upper bound is
     * clamped.
     */
    public void setTimes(int times) {
        DebugLog.d(String.valueOf(times));
        if (times > 30) {
            times = 30;
        }
        mTextViewTimes.setText(String.valueOf(times));
        mProgressDrawable.setProgress(times / 30f * 0.75f);
    }

    /**
     * Applies the same clamp to 30 as setTimes but only updates the text; the ring keeps its
     * current fill.
     */
    public void setUseTimes(int times){
        if (times > 30) {
            times = 30;
        }
        DebugLog.d(String.valueOf(times));
        mTextViewTimes.setText(String.valueOf(times));
    }

    /**
     * Reads the count back from the displayed text, so it returns the last setTimes or setUseTimes
     * value after clamping.
     */
    public int getCurrentTimes() {
        return Integer.parseInt(mTextViewTimes.getText().toString());
    }

    /**
     * Prepends a slash so the total reads after the count; for example, 30 becomes "/30".
     */
    public void setTotalTimes(int times) {
        mTextViewTotalTimes.setText("/" + String.valueOf(times));
    }

    public void setHint(int hintId) {
        mTextViewHint.setText(hintId);
    }

    public void setHint(String hint) {
        mTextViewHint.setText(hint);
    }
}
