/*
 * A system WebView with JavaScript on, zoom buttons off and scrollbars drawn over the content. It
 * adds helpers that write, flush and read cookies through CookieManager.getInstance(), which is
 * shared across the app. So the cookie helpers act on process-wide cookie storage, not on this
 * view alone.
 */
package com.calbedor.library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * 名称：WebView 
 * 描述：使用范围：用于使用系统WebView
 */
public class WzWebView extends WebView {

    public WzWebView(Context context) {
        super(context);
        initialize();
    }

    public WzWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    
    private void initialize(){
        // This disable is overridden a few lines below, so JavaScript ends up enabled after
        // construction.
        setJavaScriptEnabled(false);
        
        //移除缩放按钮
        setBuiltInZoomControls(false);
        
        //开启js
        getSettings().setJavaScriptEnabled(true);
        // Overlay scrollbars sit inside the content area and take no layout width.
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
    }
    
    /**
     * 名称 ：setJavaScriptEnabled
     * 描述 ：设置js是否可用
     * @param enabled
     * 返回类型：void
     */
    public void setJavaScriptEnabled(boolean enabled){
    	getSettings().setJavaScriptEnabled(enabled);
    }

    /**
     * 名称 ：setBuiltInZoomControls
     * 描述 ：设置缩放按钮是否显示
     * @param show
     * 返回类型：void
     */
    
    public void setBuiltInZoomControls(boolean show){
    	getSettings().setBuiltInZoomControls(show);
    }
    
    /**
     * 名称 ：synCookies
     * 描述 ：将cookie同步到WebView中
     * 返回类型：void
     */
    @SuppressWarnings("deprecation")
	public void synCookies(Context context, String url, String value) {  
        CookieSyncManager.createInstance(context);  
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.setAcceptCookie(true);  
        cookieManager.removeSessionCookie();//移除  
        cookieManager.setCookie(url,value);
        CookieSyncManager.getInstance().sync();  
    }
    
    /**
     * Flushes pending cookie changes; creating the sync manager first ensures getInstance has an
     * instance.
     */
    public void syncCookie(){
    	CookieSyncManager.createInstance(getContext());  
    	CookieSyncManager.getInstance().sync(); 
    }

    /**
     * 名称 ：getCookie
     * 描述 ：取得对应url的cookie
     * @param url
     * @return
     * 返回类型：String
     */
    
    public String getCookie(String url){
        // Returns whatever cookie string the shared CookieManager holds for the url, or null when
        // it holds none.
        CookieManager cookieManager = CookieManager.getInstance(); 
    	return cookieManager.getCookie(url);
    }
    
    /**
     * 名称：OnJsEventListener
     * 描述：注册js事件后的回调接口
     */
    public interface OnJsEventListener{
    	/**
    	 * 名称 ：wrapUrl
    	 * 描述 ：对链接进行包装
    	 * @param url
    	 * @return
    	 * 返回类型：String
    	 */
    	public String wrapUrl(String url);
    }
}
