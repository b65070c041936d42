/*
 * Side menu fragment that sends taps on its entries to other screens and shows the signed-in
 * user's avatar, name and a use count. Clicks on the ten registered views go through onClick. Each
 * click starts an activity, opens a web page by passing a URL built on RestClient.URL_BASE, or
 * closes the menu on the host. On each resume it rereads the stored count and asks
 * UserInfoPresenter for the user, whose answer comes back through initUserInfo. The host activity
 * must be a MainActivity, because the home entry and onStop cast to it.
 */
package com.melvovik.app.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.library.utils.DebugLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPFragment;
import com.melvovik.app.constant.Options;
import com.melvovik.app.module.history.DiaryActivity;
import com.melvovik.app.module.knowledge.KnowledgeActivity;
import com.melvovik.app.module.mall.OrdersActivity;
import com.melvovik.app.module.mall.ProductsActivity;
import com.melvovik.app.module.moments.MomentsActivity;
import com.melvovik.app.module.user.SetupActivity;
import com.melvovik.app.module.user.UserInfoActivity;
import com.melvovik.app.module.user.presenter.UserInfoPresenter;
import com.melvovik.app.module.user.view.IUserInfoView;
import com.melvovik.app.module.web.WebViewActivity;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.User;
import com.melvovik.app.utils.SharePre;

public class MenuFragment extends BaseMVPFragment<UserInfoPresenter> implements View.OnClickListener, IUserInfoView {

    private ImageView mImageViewPortrait; // head image
    private TextView mTextViewName;
    private TextView mTextViewTimes;

    /**
     * The presenter reports back to this fragment through the IUserInfoView methods below.
     */
    @Override
    protected UserInfoPresenter createPresenter() {
        return new UserInfoPresenter(this);
    }

    @Override
    protected View onCreateViewExecute(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slide, container, false);
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        mImageViewPortrait = getViewFinder().find(R.id.slide_iv_portrait);
        mTextViewName = getViewFinder().find(R.id.slide_tv_name);
        mTextViewTimes = getViewFinder().find(R.id.slide_tv_times);
        // Every id listed here needs a matching case in onClick; an id without one is clickable
        // but does nothing.
        getViewFinder().onClick(this, R.id.slide_rl_userInfo, R.id.slide_tv_home, R.id.slide_tv_feedback, R.id.slide_tv_history, R.id.slide_tv_knowledge, R.id.slide_tv_order, R.id.slide_tv_about, R.id.slide_tv_setup, R.id.slide_tv_zone, R.id.slide_tv_mall);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slide_rl_userInfo:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            // Home starts no screen; it only asks the host MainActivity to close the menu.
            case R.id.slide_tv_home:
                ((MainActivity) getActivity()).closeMenu();
                break;
            case R.id.slide_tv_history:
                startActivity(new Intent(getActivity(), DiaryActivity.class));
                break;
            case R.id.slide_tv_knowledge:
                startActivity(new Intent(getActivity(), KnowledgeActivity.class));
                break;
            case R.id.slide_tv_zone: startActivity(new Intent(getActivity(), MomentsActivity.class));
                break;
            case R.id.slide_tv_order:
                startActivity(new Intent(getActivity(), OrdersActivity.class));
                break;
            case R.id.slide_tv_feedback:
                // Feedback and About both open WebViewActivity and pass the page address under the
                // "url" extra.
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url",RestClient.URL_BASE + "/api/feedback/"));
                break;
            case R.id.slide_tv_about:
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url",RestClient.URL_BASE + "/api/aboutus/"));
                break;
            case R.id.slide_tv_setup:
                startActivity(new Intent(getActivity(), SetupActivity.class));
                break;
            case R.id.slide_tv_mall:
                startActivity(new Intent(getActivity(), ProductsActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.d("onresume--------------");
        // Runs on every resume, so a count or profile changed on another screen shows when the
        // user comes back to the menu.
        refreshCount();
        getPresenter().getUserInfo();
    }

    public void refreshCount() {
        // The count is stored per device: the key is the BLE MAC address held by App plus a fixed
        // suffix, and a missing key reads as 0.
        int count = SharePre.getInstance().getInt(App.getInstance().getBleMacAddress() + "ues_times", 0);
        // A count of 0 leaves the text view unchanged, so the layout's own text stays until a
        // nonzero count is found.
        if (count != 0) {
            mTextViewTimes.setText(getString(R.string.menu_use_times_hint, count));
        }
    }

    @Override
    public void onStop() {
        // Closes the menu whenever the fragment stops, so the menu is already shut when the user
        // returns from a screen opened from it.
        super.onStop();
        ((MainActivity) getActivity()).closeMenu();
    }

    /**
     * The remaining IUserInfoView callbacks are left empty; this fragment acts only on
     * initUserInfo.
     */
    @Override
    public void saveSuccess() {

    }

    @Override
    public void uploadSuccess(String filename) {
    }

    @Override
    public void showDialogProgress() {

    }

    @Override
    public void dismissDialogProgress() {
    }

    @Override
    public void initUserInfo(User user) {
        DebugLog.d(user.toString());
        // An empty avatar leaves the portrait unchanged; otherwise ImageLoader loads it
        // asynchronously with the round image options.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), mImageViewPortrait, Options.sImageRoundOptions);
        }
        // Falls back to the username when the nickname is null or empty.
        if (TextUtils.isEmpty(user.getNickname())) {
            mTextViewName.setText(user.getUsername());
        } else {
            mTextViewName.setText(user.getNickname());
        }
    }

    @Override
    public void setLoadingStatus(Status status) {

    }
}
