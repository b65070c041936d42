/*
 * Form for creating a new shipping address or editing one passed in as the "address" extra. With
 * an extra, the form is filled from it and the remove and set-default entries are shown; without
 * one, save creates a new address. The city is picked in UserCityActivity, whose result supplies
 * both the shown city name and the pinyin value sent to AddressPresenter. Save, remove and
 * set-default all end in onSuccess, which sets RESULT_OK so the list that opened this screen
 * reloads.
 */
package com.melvovik.app.module.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.base.view.INormalView;
import com.melvovik.app.module.mall.presenter.AddressPresenter;
import com.melvovik.app.module.user.UserCityActivity;
import com.melvovik.app.network.model.response.Address;

public class AddressAddActivity extends BaseMVPActivity<AddressPresenter> implements INormalView {

    private EditText mEditTextAddress;
    private EditText mEditTextName;
    private EditText mEditTextPhone;
    private TextView mTextViewCity;
    private Address mAddress;
    private String mCityPinyin;
    /**
     * Default flag sent on update, 1 for default and 0 otherwise; it starts at 1 and is
     * overwritten from the address being edited.
     */
    private int is_default = 1;

    @Override
    protected AddressPresenter createPresenter() {
        return new AddressPresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_address_add;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        // The form has nothing to load, so the loading status is set to success at once.
        setLoadingStatus(Status.SUCCESS);
        mEditTextAddress = getViewFinder().find(R.id.addressAdd_et_address);
        mEditTextName = getViewFinder().find(R.id.addressAdd_et_name);
        mEditTextPhone = getViewFinder().find(R.id.addressAdd_et_phone);
        mTextViewCity = getViewFinder().find(R.id.addressAdd_tv_city);
        mAddress = (Address) getIntent().getSerializableExtra("address");
        setTitleRightText(R.string.save);
        // Edit mode: a non-null extra shows the remove and set-default entries and fills the
        // fields and the flag from it.
        if (mAddress != null) {
            getViewFinder().find(R.id.addressAdd_tv_removeAddress).setVisibility(View.VISIBLE);
            getViewFinder().find(R.id.addressAdd_tv_set_default).setVisibility(View.VISIBLE);
            mTextViewCity.setText(mAddress.getCity());
            mEditTextName.setText(mAddress.getName());
            mEditTextPhone.setText(mAddress.getPhone());
            mEditTextAddress.setText(mAddress.getDetail_address());
            is_default = mAddress.is_default() ? 1 : 0;
        }
        getViewFinder().onClick(this, R.id.addressAdd_tv_set_default, R.id.addressAdd_tv_removeAddress, R.id.addressAdd_tv_city);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.addressAdd_tv_city:
                startActivityForResult(new Intent(this, UserCityActivity.class), 4132);
                break;
            case R.id.addressAdd_tv_removeAddress:
                getPresenter().removeAddress(mAddress.getId());
                break;
            case R.id.addressAdd_tv_set_default:
                // Set-default saves right away with the flag forced to 1, together with any other
                // edits made in the form.
                is_default = 1;
                save();
                break;
        }
    }

    @Override
    protected void titleRightClicked() {
        save();
    }

    public void save() {
        String name = mEditTextName.getText().toString();
        String phone = mEditTextPhone.getText().toString();
        String address = mEditTextAddress.getText().toString();
        // An existing address is updated by id with the default flag; a new one is saved without
        // the flag. mCityPinyin is set only by a city pick made on this screen.
        if (mAddress != null) {
            getPresenter().updateAddress(mAddress.getId(), name, phone, mCityPinyin, address, is_default);
        } else {
            getPresenter().saveAddress(name, phone, mCityPinyin, address);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4132:
                    // The picker returns the pinyin that is sent to the server and a separate
                    // display name for the label.
                    mCityPinyin = data.getStringExtra("city_pinyin");
                    String cityName = data.getStringExtra("city");
                    mTextViewCity.setText(cityName);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        setResult(Activity.RESULT_OK);
        // The screen closes only on a null result; a non-null result keeps it open, while
        // RESULT_OK is set either way.
        if (result == null) {
            finish();
        }
    }
}
