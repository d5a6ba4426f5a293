/*
 * Shows a resource URL from the intent in a WebView, adding the server domain in front when the
 * URL does not start with http.
 */
package com.example.ezh.resourcecenter;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.URLUtil;

/**
 * 资料详情：在网页中打开资料的地址
 */
public class ShowResourceDetailsActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_showresourcedatails);
		String url = getIntent().getStringExtra("url");
		// 服务器给出的相对地址加上服务器前缀
		if (url.indexOf("http") != 0) {
			url = URLUtil.getDomainName() + url;
		}
		WebView webView = (WebView) findViewById(R.id.webview_showresourcedetails);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
