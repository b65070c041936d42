/*
 * Edits the user's profile. getUserInfo is requested on create and on refresh, and initUserInfo
 * fills the fields from the returned User. The portrait opens a PictureDialog and the city opens
 * UserCityActivity, with both answers coming back through onActivityResult; a chosen image is
 * uploaded at once and its returned filename is kept in mAvatarUrl. The right title action sends
 * avatar, city pinyin, nickname, birthday, gender and email to saveUerInfo, but is refused with a
 * toast while an upload is in flight. saveSuccess closes the screen.
 */
package com.melvovik.app.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.library.picture.PictureDialog;
import com.bigkoo.pickerview.TimePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.constant.Options;
import com.melvovik.app.module.user.presenter.UserInfoPresenter;
import com.melvovik.app.module.user.view.IUserInfoView;
import com.melvovik.app.network.model.response.User;
import com.melvovik.app.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInfoActivity extends BaseMVPActivity<UserInfoPresenter> implements IUserInfoView, TimePopupWindow.OnTimeSelectListener {

    private ImageView mImageViewPortrait;
    private EditText mEditTextName;
    private TextView mTextViewBirthday;
    private TextView mTextViewCity;
    private EditText mEditTextEmail;
    private TextView mTextViewMan;
    private TextView mTextViewWoman;
    private TimePopupWindow mTimePopupWindow;
    //上传标志位
    private boolean isUploading = false;
    //上传的url
    private String mAvatarUrl = "";
    /**
     * Pinyin of the city picked in UserCityActivity, sent on save; it stays null until a city is
     * picked on this screen, even when a city name was loaded from the server.
     */
    private String mCityPinyin;


    @Override
    protected UserInfoPresenter createPresenter() {
        return new UserInfoPresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        mImageViewPortrait = getViewFinder().find(R.id.user_iv_portrait);
        mEditTextName = getViewFinder().find(R.id.user_et_name);
        mTextViewBirthday = getViewFinder().find(R.id.user_tv_birthday);
        mTextViewCity = getViewFinder().find(R.id.user_tv_city);
        mEditTextEmail = getViewFinder().find(R.id.user_et_email);
        mTextViewMan = getViewFinder().find(R.id.user_tv_genderMan);
        mTextViewWoman = getViewFinder().find(R.id.user_tv_genderWoman);
        this.setTitleRightText(R.string.commit);
        mTimePopupWindow = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        mTimePopupWindow.setOnTimeSelectListener(this);
        // Birthday choices are limited to the years 1905 through 2015.
        mTimePopupWindow.setRange(1905, 2015);
        getViewFinder().onClick(this, R.id.user_iv_portrait, R.id.user_tv_city, R.id.user_tv_birthday, R.id.user_tv_genderMan, R.id.user_tv_genderWoman);
        // refresh is called directly, so the first load takes the same path as a later retry.
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();
        //get user info data
        getPresenter().getUserInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_iv_portrait:
                new PictureDialog(this).show();
                break;
            case R.id.user_tv_genderWoman:
                mTextViewWoman.setSelected(true);
                mTextViewMan.setSelected(false);
                break;
            case R.id.user_tv_genderMan:
                mTextViewWoman.setSelected(false);
                mTextViewMan.setSelected(true);
                break;
            case R.id.user_tv_birthday:
                // The keyboard is hidden before the date picker opens at the bottom, preset to the
                // current date.
                hideSoftInputFromWindow();
                mTimePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.user_tv_city:
                // onActivityResult matches 4132 to read the chosen city.
                startActivityForResult(new Intent(this, UserCityActivity.class), 4132);
                break;
        }
    }

    @Override
    protected void titleRightClicked() {
        //check need upload or not
        if (isUploading) {
            ToastUtil.showMsg(R.string.uploading);
        } else {
            String nickname = mEditTextName.getText().toString();
            String email = mEditTextEmail.getText().toString();
            // Gender is 0 when the woman option is selected and 1 otherwise, matching
            // initUserInfo, which treats 0 as woman.
            int gender = mTextViewWoman.isSelected() ? 0 : 1;
            // The birthday is read from the label text, either in the yyyy-MM-dd form written by
            // getTime or as the server sent it.
            String birthday = mTextViewBirthday.getText().toString();
            //commit
            getPresenter().saveUerInfo(mAvatarUrl, mCityPinyin, nickname, birthday, gender, email);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so the previous portrait and city stay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 38183:
                    // The returned Uri is shown at once as a local file image, before the upload
                    // finishes.
                    ImageLoader.getInstance().displayImage("file://" + data.getData(), mImageViewPortrait, Options.sImageRoundOptions);
                    upload(data.getData().toString());
                    break;
                case 4132:
                    // Only the pinyin is kept for saving; the city name is just displayed.
                    mCityPinyin = data.getStringExtra("city_pinyin");
                    String cityName=data.getStringExtra("city");
                    mTextViewCity.setText(cityName);
                    break;
            }
        }
    }

    /**
     * upload image
     */
    private void upload(String path) {
        // The flag is raised before the request, so a save tapped during the upload is refused.
        isUploading = true;
        getPresenter().uploadFile(path);
    }

    @Override
    public void initUserInfo(User user) {
        //set user data
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.getInstance().displayImage(user.getAvatar(), mImageViewPortrait, Options.sImageRoundOptions);
            }
            if (!TextUtils.isEmpty(user.getNickname())) {
                mEditTextName.setText(user.getNickname());
            }
            if (!TextUtils.isEmpty(user.getCity())) {
                mTextViewCity.setText(user.getCity());
            }
            if (!TextUtils.isEmpty(user.getEmail())) {
                mEditTextEmail.setText(user.getEmail());
            }
            if (!TextUtils.isEmpty(user.getBirthday())) {
                mTextViewBirthday.setText(user.getBirthday());
            }
            // Any gender value other than 0 selects the man option.
            if (user.getGender() == 0) {
                mTextViewWoman.setSelected(true);
                mTextViewMan.setSelected(false);
            } else {
                mTextViewWoman.setSelected(false);
                mTextViewMan.setSelected(true);
            }
            // The loaded state is set only for a non-null user; a null user leaves the loading
            // status unchanged.
            setLoadingStatus(Status.SUCCESS);
        }
    }

    @Override
    public void saveSuccess() {
        //save success back to last page;
        finish();
    }

    @Override
    public void uploadSuccess(String filename) {
        //reset upload flag
        isUploading = false;
        // An empty filename clears the upload flag but keeps the previous avatar URL, which starts
        // as an empty string.
        if (!TextUtils.isEmpty(filename)) {
            mAvatarUrl = filename;
        }
    }

    /**
     * date choose callback
     */
    @Override
    public void onTimeSelect(Date date) {
        mTextViewBirthday.setText(getTime(date));
    }

    /**
     * Formats the date as a four-digit year, month and day joined by hyphens, creating a new
     * SimpleDateFormat on each call.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
