/*
 * Shows HTML text from the "content" extra, titled by the "name" extra, inside a WebView built in
 * code. The WebView loads a bundled asset page with JavaScript enabled. When loading reaches 100,
 * the content is handed to that page's showinfo function. The view is hidden when there is no
 * content.
 */
package com.example.ezh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ezh.Utils.DipUtil;

import org.json.JSONObject;

/**
 *  显示html网页
 */
public class ShowHtmlActivity extends MyActivity {

/******************************    全局变量    ******************************************/
	private static final long serialVersionUID = 1L;
	/**内容信息显示区*/
	private WebView contentInfo;
	private LinearLayout contentView;
	private TextView name;
	/** html内容 */
	private String content;
	
/******************************    系统     ******************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setSelfThis(this);
		setContentView(R.layout.activity_show_html);
		Intent intent=this.getIntent();
		content=intent.getStringExtra("content");
		contentView=(LinearLayout) findViewById(R.id.content);
		name=(TextView) findViewById(R.id.name);
		// A failure setting the title is swallowed so the page still loads.
		try {
			name.setText(intent.getStringExtra("name"));
		} catch (Exception e) {
		}
		this.initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Built here and added to contentView further down rather than taken from the layout.
		contentInfo=new WebView(this);
		if(content==null||content.length()<1){
			contentInfo.setVisibility(View.GONE);
		}
		WebSettings webSetting = contentInfo.getSettings();
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(false);
		contentInfo.getSettings().setDefaultTextEncodingName("utf-8") ;   
		contentInfo.getSettings().setJavaScriptEnabled(true);  
		contentInfo.loadUrl("file:///android_asset/index.html");
	    contentInfo.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);   
	    contentInfo.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		// Activity.setProgress expects 0 to 10000, so 100 percent becomes 10000.
        		ShowHtmlActivity.this.setProgress(newProgress*100);
        		// 页面加载完成后，将内容交给页面中的 showinfo 显示
        		if(newProgress==100&&content!=null){
	        		// 内容作为 JS 字符串字面量传入（引号、反斜杠照原样），% 也转义，免得 javascript: 地址解码时被改
	        		contentInfo.loadUrl("javascript:showinfo("+JSONObject.quote(content.replaceAll("\\n", "<br/>").replaceAll("\\r", "<br/>")).replace("%", "%25")+")");
        		}
        	}
		});
		contentView.addView(contentInfo);
		// Read after addView, because adding to a LinearLayout without params gives the view
		// LinearLayout.LayoutParams, which this cast needs.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentInfo.getLayoutParams();
		lp.setMargins(DipUtil.px2dip(ShowHtmlActivity.this, 10), 0, DipUtil.px2dip(ShowHtmlActivity.this, 10), 0);
		contentInfo.setLayoutParams(lp);
	}
	
	
}
