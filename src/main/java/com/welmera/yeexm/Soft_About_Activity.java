/*
 * Shows a web page whose URL arrives in the launching intent under URL_MARKER, inside a WebView
 * that fills layout_main below a custom action bar. onCreate sets up the action bar, reads the
 * URL, builds and loads the WebView, then registers an ExitReceiver for the app's exit broadcast,
 * which onDestroy unregisters. onResume and onPause report to the analytics agent, and both back
 * and the action bar button simply finish the screen.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.util.ExitReceiver;
import com.welmera.yeexm.util.NonLeakingWebView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class Soft_About_Activity extends MyActivity {


    public final static String URL_MARKER = "URL_MARKER";

    /**
     * webview
     */
    private WebView showWV;
    /**
     * 接收外面传进来的URL  用于webview加载
     */
    String linkUrl;
    /**
     * layout
     */
    FrameLayout layout_main;
    /**
     * exit
     */
    private ExitReceiver exitReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_ad);
        initActionBar();

        // 接收外面传入的URL到来进行加载网页
        linkUrl = getIntent().getStringExtra(URL_MARKER);
        initView();


        exitReceiver = new ExitReceiver();
        exitReceiver.aty = this;
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("android.intent.action.findme_yeexm_exitactivity");
        this.registerReceiver(exitReceiver, exitFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        layout_main = (FrameLayout) findViewById(R.id.layout_main);
        initWebView();

    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        // Existing children are removed so the new WebView is the frame's only view.
        layout_main.removeAllViews();
        showWV = new NonLeakingWebView(this);
        showWV.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        layout_main.addView(showWV);

        // This anonymous override returns true without loading anything, so links tapped inside
        // the page do not navigate; MyWebViewClient's load-in-place version is never reached here.
        showWV.setWebViewClient(new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        showWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to any origin that asks, with no prompt, and the false
                // argument means the grant is not remembered.
                callback.invoke(origin, true, false);
            }

        });
        WebSettings ws = showWV.getSettings();
        ws.setJavaScriptEnabled(true);
        // Exposed to page scripts as "Android"; WebAppInterface declares no methods, so pages get
        // nothing to call.
        showWV.addJavascriptInterface(new WebAppInterface(this), "Android");

        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);

        showWV.getSettings().setSupportZoom(false);
        showWV.getSettings().setBuiltInZoomControls(true);
        showWV.loadUrl(linkUrl);
    }


    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onDestroy() {
        // The reference is dropped before super.onDestroy, and the receiver is unregistered after
        // it, pairing with the registration in onCreate.
        showWV = null;
        super.onDestroy();
        this.unregisterReceiver(exitReceiver);
    }

    /**
     * Loads a clicked URL in the same view and reports it as handled; here it only serves as the
     * base class of the anonymous client above.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Load the url in this webView itself
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * 初始化标题
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_normal);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Makes the system bars translucent while keeping navigation bar tinting off.
        KitkatStyle.Translucent(this);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setNavigationBarTintEnabled(false);

        Button img_back = (Button) findViewById(R.id.ActionBar_Back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Soft_About_Activity.this.finish();
            }
        });

        TextView tv_desc = (TextView) findViewById(R.id.ActionBar_Title);
        tv_desc.setText(getString(R.string.info_title));

    }


    /**
     * 用于webview的js调用java的方法
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Stores the context it is given; nothing else in the class uses it.
         */
        WebAppInterface(Context c) {
            mContext = c;
        }


    }
}
