/*
 * Shows a cash-back form, sends its text to CashBackPresenter.cashBack on confirm, and finishes
 * when the presenter reports onSuccess. Cancel sends a preset message through the same cashBack
 * call and leaves right away, without waiting for a result.
 */
package com.melvovik.app.module.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvovik.app.R;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.module.user.presenter.CashBackPresenter;
import com.melvovik.app.module.user.view.ICashBackView;

public class UserCashBackActivity extends BaseMVPActivity<CashBackPresenter> implements ICashBackView {

    private EditText mEditTextContent;

    @Override
    protected int getContentView() {
        return 0;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        // getContentView returns 0, so the layout is set directly here instead.
        setContentView(R.layout.activity_cash_back);
        mEditTextContent= getViewFinder().find(R.id.cashBack_et_content);
        getViewFinder().onClick(this,R.id.cashBack_tv_confirm,R.id.cashBack_tv_cancel);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.cashBack_tv_confirm:
                getPresenter().cashBack(mEditTextContent.getText().toString());
                break;
            case R.id.cashBack_tv_cancel:
                // Cancel reuses cashBack with the preset message instead of the typed text, then
                // goes back at once.
                getPresenter().cashBack("放弃返现");
                onBackPressed();
                break;
        }
    }

    @Override
    protected CashBackPresenter createPresenter() {
        return new CashBackPresenter(this);
    }

    @Override
    public void onSuccess() {
        finish();
    }
}
