/*
 * Downloads the image named by the "url" extra and shows it in an ImageView. A background thread
 * completes the path, fetches the bitmap into a field and sends message 0. The handler then sets
 * the image on the UI thread.
 */
package com.example.ezh;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.widget.ImageView;

import com.example.ezh.Utils.ImageUtil;
import com.example.ezh.Utils.URLUtil;

/**
 *  显示图片 和 查看图片 的类
 */
public class ShowImageActivity extends MyActivity {

	/**图片路径*/
	private String path;
	/**图片*/
	private Bitmap bitmap;
	private GestureDetector mGestureDetector;
	/**显示图片的控件*/
	private ImageView imageView;
/******************************    系统     ******************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		this.setSelfThis(this);
		imageView = (ImageView)this.findViewById(R.id.imageView);
		this.path=this.getIntent().getStringExtra("url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A path lacking the domain gets URLUtil.getDomainname() prefixed.
					if(ShowImageActivity.this.path.indexOf(URLUtil.getDomainName())<0){
						ShowImageActivity.this.path=URLUtil.getDomainname()+ShowImageActivity.this.path;
					}
					if(ShowImageActivity.this.path.indexOf("_logo.png")>=0){
						// replaceAll treats the pattern as a regex, turning "/img/a_logo.png" into
						// "/img/a".
						ShowImageActivity.this.path=ShowImageActivity.this.path.replaceAll("_logo.png", "");
					}
					ShowImageActivity.this.bitmap=ImageUtil.getHttpBitmap(ShowImageActivity.this.path);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					// On failure only a log line is written and no message is sent, so the view
					// stays empty.
					Log.e("控制台", e.toString());
				}
			}
		}).start();
	}
	/**  计算两个点之间的距离  */
	private final float distance(float x1,float x2,float y1,float y2) {
	    // Arguments are both x values, then both y values: distance(3, 0, 0, 4) gives dx 3, dy -4
	    // and returns 5.
	    float dx=x1-x2;
	    float dy=y1-y2;
	    return FloatMath.sqrt(dx*dx+dy*dy);
	}
	
	

/******************************    处理类    ******************************************/
	/**
	 * 消息处理类
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 arrives only after bitmap has been assigned by the download thread.
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					imageView.setImageBitmap(bitmap);
					break;
			}
		};
	};
}
