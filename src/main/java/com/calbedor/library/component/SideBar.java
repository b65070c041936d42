/*
 * A vertical index strip. Letters given to setSideString are drawn in equal-height slots, and
 * touching the strip maps the finger's y position to a slot. When the slot changes, the letter is
 * shown in the attached TextView and passed to the listener. Lifting or cancelling the touch hides
 * the TextView and clears the selection. setTextView and the listener setter are needed before the
 * user touches the strip.
 */
package com.calbedor.library.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条
 * 竖直排列索引字母，触摸时在TextView中显示当前字母并回调监听
 */
public class SideBar extends View {
    private List<String> mLetters = new ArrayList<>();
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * Slot last reported, where -1 means none, so the first touch always reports.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp turned into pixels with scaledDensity, so the text follows the user's font size
        // setting.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        mTextDialog = textView;
    }

    public void setSideString(List<String> letters) {
        mLetters = letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.isEmpty()) {
            return;
        }
        // Each letter gets height/count pixels; 260px with 26 letters gives 10px slots.
        float itemHeight = (float) getHeight() / mLetters.size();
        for (int i = 0; i < mLetters.size(); i++) {
            // The baseline is the slot centre plus half the text size, which roughly centres each
            // glyph in its slot.
            canvas.drawText(mLetters.get(i), getWidth() / 2f, itemHeight * i + itemHeight / 2 + mPaint.getTextSize() / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a slot. For example, y=55 in a 260px view with 26 letters gives 5.5, which
        // truncates to 5. An index outside 0..size-1 is skipped below.
        int index = (int) (event.getY() / getHeight() * mLetters.size());
        // The end of a gesture resets mChoose to -1, so the same letter is reported again on the
        // next touch.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            mTextDialog.setVisibility(View.INVISIBLE);
        } else if (index != mChoose && index >= 0 && index < mLetters.size()) {
            mChoose = index;
            mTextDialog.setText(mLetters.get(index));
            mTextDialog.setVisibility(View.VISIBLE);
            mListener.onTouchingLetterChanged(mLetters.get(index));
        }
        // Consumes every event, so the view keeps getting the move and up events of the gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
