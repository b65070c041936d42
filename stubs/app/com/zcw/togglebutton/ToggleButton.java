// Stand-in for zcw's com.zcw.togglebutton.ToggleButton: an on/off switch drawn in code; toggle() flips it and
// tells the OnToggleChanged listener.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOn;
    private OnToggleChanged mListener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        mOn = !mOn;
        invalidate();
        // This throws when no listener is set; the library skips a null listener.
        mListener.onToggle(mOn);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), radius = getHeight() / 2f;
        mPaint.setColor(mOn ? 0xff4cd864 : 0xffdadbda);
        canvas.drawRoundRect(new RectF(0, 0, width, getHeight()), radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mOn ? width - radius : radius, radius, radius - 2, mPaint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
