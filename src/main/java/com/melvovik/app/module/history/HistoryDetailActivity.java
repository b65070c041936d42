/*
 * Pages through the images of one day's history records, passed in as JSON, inside a square pager
 * area with an n/total indicator that follows the current page. The title bar's right button asks
 * for confirmation and then has the presenter delete the current record. The success callback
 * removes that entry and closes the screen when none remain. Other buttons share the current
 * record's large image through ShareSDK platforms or hand its image data to the moments editor.
 */
package com.melvovik.app.module.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calbedor.library.utils.DisplayUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.module.history.adapter.HistoryDetailImageAdapter;
import com.melvovik.app.module.history.helper.DialogConfirm;
import com.melvovik.app.module.history.presenter.HistoryDetailPresenter;
import com.melvovik.app.module.history.view.IHistoryDetailView;
import com.melvovik.app.module.moments.MomentsCreateActivity;
import com.melvovik.app.network.model.response.HistoryRecord;
import com.melvovik.app.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryDetailActivity extends BaseMVPActivity<HistoryDetailPresenter>
        implements ViewPager.OnPageChangeListener, IHistoryDetailView {
    private ViewPager mViewPager;  //详情页
    private TextView mTextView; // 位置指示
    private RelativeLayout mRelativeLayout;

    /**
     * Records decoded from the images extra. The pager adapter, indicator, share, delete and
     * moments actions all index this list with the pager's current item.
     */
    private ArrayList<HistoryRecord> mListImages;

    private HistoryDetailImageAdapter mAdapter;

    @Override
    protected HistoryDetailPresenter createPresenter() {// 声明一个presenter对象
        return new HistoryDetailPresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_history_detail;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        // ShareSDK is initialised here, before any ShareSDK.getPlatform call made by the share
        // buttons.
        ShareSDK.initSDK(this);

        String images = getIntent().getStringExtra("images");
        String title = getIntent().getStringExtra("moments_id");

        int position = getIntent().getIntExtra("position", 0);
        // Without the images extra there is nothing to page through, so the activity closes
        // without setting up its views.
        if (TextUtils.isEmpty(images)) {
            this.finish();
        } else {
            setTitleCentreText(title);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // HistoryRecord objects rather than untyped maps.
            Type type = new TypeToken<ArrayList<HistoryRecord>>() {
            }.getType();
            mListImages = new Gson().fromJson(images, type);

            // Width and height are both the screen width, making the image area square.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.getScreenWidthPixels(this),
                    DisplayUtils.getScreenWidthPixels(this));
            mRelativeLayout = getViewFinder().find(R.id.historyDetail_rl_content);
            mRelativeLayout.setLayoutParams(params);
            mViewPager = getViewFinder().find(R.id.historyDetail_vp_content);
            mTextView = getViewFinder().find(R.id.historyDetail_tv_position);

            mViewPager.setOnPageChangeListener(this);

            mAdapter = new HistoryDetailImageAdapter(mListImages);
            mViewPager.setAdapter(mAdapter);
            // A position at or past the end is ignored, leaving the pager on page 0.
            if (position < mListImages.size()) {
                mViewPager.setCurrentItem(position);
            }
            // Pager items are zero-based, so 1 is added: item 0 of 3 shows 1/3.
            mTextView.setText(mViewPager.getCurrentItem() + 1 + "/" + mListImages.size());
            setTitleRightText(R.string.more);
            getViewFinder().onClick(this, R.id.historyDetail_tv_moments, R.id.historyDetail_tv_weChat, R.id.historyDetail_tv_weChatZone,
                    R.id.historyDetail_tv_sina, R.id.historyDetail_tv_qq);
            setLoadingStatus(Status.SUCCESS);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.historyDetail_tv_moments:
                // Only the current record's image object is serialised and sent to the moments
                // editor under img_url.
                String imageJson = new Gson().toJson(mListImages.get(mViewPager.getCurrentItem()).getImage());
                startActivity(new Intent(this, MomentsCreateActivity.class).putExtra("img_url", imageJson));
                break;
            case R.id.historyDetail_tv_weChatZone:
                share(ShareSDK.getPlatform(WechatMoments.NAME));
                break;
            case R.id.historyDetail_tv_weChat:
                share(ShareSDK.getPlatform(Wechat.NAME));
                break;
            case R.id.historyDetail_tv_sina:
                share(ShareSDK.getPlatform(SinaWeibo.NAME));
                break;
            case R.id.historyDetail_tv_qq:
                share(ShareSDK.getPlatform(QQ.NAME));
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator in step with swipes, using the same 1-based format as
        // onCreateExecute.
        mTextView.setText(position + 1 + "/" + mListImages.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    protected void titleRightClicked() {
        new DialogConfirm(this).setClickListener(new DialogConfirm.OnConfirmClickListener() {
            @Override
            public void click() {
                // The current index is passed along with the id so deleteSuccess removes the same
                // list entry.
                getPresenter().delete(mListImages.get(mViewPager.getCurrentItem()).getId(),
                        mViewPager.getCurrentItem());
            }
        }).show();

    }

    @Override
    public void deleteSuccess(int position) {
        mListImages.remove(position);
        // Removing the last remaining record closes the screen. Otherwise the pager is told the
        // data changed, and the indicator is rebuilt from the pager's current item and the new
        // size.
        if (mListImages.size() == 0) {
            finish();
        } else {
            mAdapter.notifyDataSetChanged();
            mTextView.setText(mViewPager.getCurrentItem() + 1 + "/" + mListImages.size());
        }
    }

    @Override
    public void shareSuccess() {

    }

    private void share(Platform platform) {

        // The large-size URL of the current record's image is shared both as the picture and as
        // the title link, with the share type set to image.
        String url = mListImages.get(mViewPager.getCurrentItem()).getImage().getLarge();
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("分享图片");
        sp.setImageUrl(url);
        sp.setTitleUrl(url); // 标题的超链接
        sp.setTitle("看我的图片");
        sp.setSite(App.getInstance().getString(R.string.app_name));
        sp.setShareType(Platform.SHARE_IMAGE);

        // Each outcome only shows a toast carrying the platform's action code.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.showMsg("onComplete:" + i);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtil.showMsg("onError:" + i + "  " + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.showMsg("onCancel" + i);
            }

        });
        platform.SSOSetting(false);
        platform.share(sp);
    }
}
