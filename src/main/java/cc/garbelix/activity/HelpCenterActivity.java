/*
 * Displays a web page whose address and title come from the "url" and "title" intent extras, with
 * JavaScript enabled and links opened inside the same WebView. A progress bar tracks loading. Both
 * the on-screen back button and the device back key step back through the WebView history before
 * closing the screen.
 */
package cc.garbelix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;

public class HelpCenterActivity extends BaseActivity {
    private Button backButton;
    private TextView titleView;
    private String url;
    private String title;
    private ProgressBar progressBar;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initViews();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (WebView) findViewById(R.id.wv_agreement);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 the bar hides. Any lower value shows it again and sets its progress, so a
                // later page load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        // Prefers cached content, even when expired, and uses the network only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                // Steps back in the page history first. The screen finishes only when there is no
                // earlier page.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
                break;
        }
    }

    /**
     * 点击浏览器的返回按钮,事件为“后退”网页操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, the key is consumed by returning true. Otherwise finish is called and the
        // key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
