package com.melvovik.app.module.connect;

import com.melvovik.app.base.mvp.SimplePresenter;

public class PopupPresenter extends SimplePresenter{
    private IPopView popView;
    public PopupPresenter(IPopView iPopView) {
        popView=iPopView;
    }


}
