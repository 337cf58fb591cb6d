/*
 * Shows one of three fixed web pages, chosen by the intent's "type" extra, with a back control
 * that walks the page history before closing. Every load carries the same two headers from map,
 * the app name and the device's current language code, including links followed inside the page.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.library.interfaces.Constant;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private TextView tv_title;
    private WebView webView;
    /**
     * Filled once in onViewCreated, so the language is read when the screen opens. A change made
     * while the screen is open is not picked up.
     */
    private Map<String, String> map = new HashMap<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        iv_back.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.webView);
        map.put("App-Name", Constant.APP_NAME);
        map.put("Accept-Language", Locale.getDefault().getLanguage());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url, map);
                return true;
            }
        });

        iv_back.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {
        init();
    }

    public void init(){
        webView.getSettings().setJavaScriptEnabled(true);
        if(getIntent().getExtras() != null){
            // A missing extra reads as 0. Zero, or any value outside 1 to 3, sets no title and
            // loads nothing.
            int type = getIntent().getIntExtra("type", 0);  //1 为隐私政策  2为帮助  3为用户协议
            if(type == 1){
                tv_title.setText(getString(R.string.private_policy));
                webView.loadUrl("https://api.example" + "/site/i18n-secret-protocol-v2",map);
            }else if(type == 2){
                tv_title.setText(getString(R.string.help));
                webView.loadUrl("https://api.example" + "/manual/i18n-user-help-index-v2",map);
            }else if(type == 3){
                tv_title.setText(getString(R.string.user_agreement));
                webView.loadUrl("https://api.example" + "/site/i18n-register-protocol-v2",map);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back){
            // The toolbar arrow and the system back in onBackPressedSupport follow the same rule:
            // step back through the page history while there is any, otherwise close.
            if(webView.canGoBack()){
                webView.goBack();
            }else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        if(webView.canGoBack()){
            webView.goBack();
        }else {
            finish();
        }
    }
}
