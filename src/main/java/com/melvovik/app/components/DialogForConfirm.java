/*
 * Confirmation dialog with a hint text, a cancel button and a confirm button. The chainable
 * setters set the texts from string resources and set the callback. Either button dismisses the
 * dialog, and only confirm then runs the callback, which is needed before confirm is tapped.
 */
package com.melvovik.app.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvovik.app.R;

/**
 * 确认对话框：提示文字，取消和确认按钮
 */
public class DialogForConfirm extends Dialog implements View.OnClickListener {
    private OnConfirmClick mOnConfirm;

    public DialogForConfirm(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_for_confirm);
        findViewById(R.id.confirmDialog_tv_cancel).setOnClickListener(this);
        findViewById(R.id.confirmDialog_tv_confirm).setOnClickListener(this);
    }

    public DialogForConfirm setHint(int hintId) {
        ((TextView) findViewById(R.id.confirmDialog_tv_hint)).setText(hintId);
        return this;
    }

    public DialogForConfirm setConfirm(int confirmId) {
        ((TextView) findViewById(R.id.confirmDialog_tv_confirm)).setText(confirmId);
        return this;
    }

    public DialogForConfirm setOnConfirm(OnConfirmClick onConfirm) {
        mOnConfirm = onConfirm;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first for both buttons, before any callback runs.
        dismiss();
        if (v.getId() == R.id.confirmDialog_tv_confirm) {
            mOnConfirm.confirm();
        }
    }

    public interface OnConfirmClick {
        void confirm();
    }
}
