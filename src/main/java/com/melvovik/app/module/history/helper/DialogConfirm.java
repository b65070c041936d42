/*
 * Asks the user to confirm a deletion with cancel and confirm buttons. Callers chain
 * setClickListener after construction; both buttons close the dialog, and only confirm runs the
 * listener.
 */
package com.melvovik.app.module.history.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melvovik.app.R;

/**
 * 删除前确认
 */
public class DialogConfirm extends Dialog implements View.OnClickListener {
    private OnConfirmClickListener mClickListener;

    public DialogConfirm(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.dialogConfirm_tv_cancel).setOnClickListener(this);
        findViewById(R.id.dialogConfirm_tv_confirm).setOnClickListener(this);
    }

    public DialogConfirm setClickListener(OnConfirmClickListener clickListener) {
        mClickListener = clickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is closed before the listener runs, whichever button
        // was tapped.
        dismiss();
        if (v.getId() == R.id.dialogConfirm_tv_confirm) {
            mClickListener.click();
        }
    }

    public interface OnConfirmClickListener {
        void click();
    }
}
