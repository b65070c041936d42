/*
 * Shows shortcuts to the diary, knowledge and moments screens, and shows a popup sent by the
 * server when PopupPresenter delivers one. The presenter requests the popup in onUIResume and
 * passes the data to showPopup. A popup with its show flag off is ignored, type 2 opens the
 * cash-back screen, and any other type opens a dialog with a title, text and an image that may
 * open a URL.
 */
package com.melvovik.app.module.connect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.constant.Options;
import com.melvovik.app.module.history.DiaryActivity;
import com.melvovik.app.module.knowledge.KnowledgeActivity;
import com.melvovik.app.module.moments.MomentsActivity;
import com.melvovik.app.module.user.UserCashBackActivity;
import com.melvovik.app.network.model.response.MainPopup;

public class PopupActivity extends BaseMVPActivity<PopupPresenter> implements IPopView {
    @Override
    protected PopupPresenter createPresenter() {
        return new PopupPresenter(this);
    }

    @Override
    protected int getContentView() {
        // The layout is set in onCreateExecute rather than through this value.
        return 0;
    }

    @Override
    protected void onCreateExecute(Bundle saveInstanceState) {
        setContentView(R.layout.activity_popup);
        // The back view and the three shortcut views all send their clicks to this activity.
        getViewFinder().onClick(this, R.id.using_tv_back, R.id.using_tv_diary, R.id.using_tv_knowledge, R.id.using_tv_moments);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.using_tv_diary:
                startActivity(new Intent(this, DiaryActivity.class));
                break;
            case R.id.using_tv_knowledge:
                startActivity(new Intent(this, KnowledgeActivity.class));
                break;
            case R.id.using_tv_moments:
                startActivity(new Intent(this, MomentsActivity.class));
                break;
        }
        // Any registered click, including back, ends this activity, after starting the chosen
        // screen where there is one.
        finish();
    }

    @Override
    public void showPopup(final MainPopup popup) {
        // Nothing appears when the server marks the popup as hidden.
        if (!popup.is_show()) {
            return;
        }
        // Type 2 goes straight to the cash-back screen; every other type uses the dialog below.
        if (popup.getPopup_type()==2)
             startActivity(new Intent(PopupActivity.this, UserCashBackActivity.class));
        else {
            final Dialog dialog = new Dialog(PopupActivity.this, R.style.DialogStyle);
            dialog.setContentView(R.layout.dialog_main_hint);
            TextView title = (TextView) dialog.findViewById(R.id.mainHint_tv_title);
            TextView content = (TextView) dialog.findViewById(R.id.mainHint_tv_content);
            ImageView imageView = (ImageView) dialog.findViewById(R.id.mainHint_iv_content);
            title.setText(popup.getTitle());
            content.setText(popup.getContent());
            ImageLoader.getInstance().displayImage(popup.getImage(), imageView, Options.sImageSubRoundOptions);
            // Touches outside the dialog don't close it; the delete icon and the image tap both
            // dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.findViewById(R.id.mainHint_iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty URL a tap on the image only closes the dialog; otherwise the
                    // URL opens in a viewing activity as a new task before the dialog closes.
                    if (TextUtils.isEmpty(popup.getUrl()))
                        dialog.dismiss();
                    else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse        (popup.getUrl())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        dialog.dismiss();
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }
}
