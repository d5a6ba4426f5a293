/*
 * Binds fields of a model object to Android views by reflection, using each view's tag as a
 * property path, and loads image paths into views asynchronously with a file cache. Each bind call
 * sets the shared context and replaces the shared handler, then reads values through a
 * getter-or-field lookup and sets text, rating or image according to the view type. Image work
 * runs on ThreadExecutorUtil's pool. When no cache file exists, GetBitmap downloads the bytes and
 * posts them as what 1, while SaveImage writes the cache. When a cache file exists, GetBitmap
 * posts what 101, so the handler shows the cached file and DownloadImage refreshes it. Workers
 * read context and handler when they run, so they use whatever the latest bind call set.
 */
package com.example.ezh.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.ezh.Application.MyApplication;
import com.example.ezh.ui.RoundImageView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MySimpleAdapterObject {
	private List<View> views;
	private Object obj;
	private Handler handler;
	/**
	 * The latest Activity passed to a bind call. Workers cast it to Activity to reach
	 * MyApplication's session id, and the handler uses it for resources and the cache directory.
	 */
	private Context context;

	/**
	 * Reads one property. getDeclaredField only sees fields declared on the object's own class, so
	 * an inherited or missing name throws NoSuchFieldException, which propagates. A public getter
	 * built from the field name is preferred, for example imgPath gives getImgPath. If that getter
	 * is absent or its call fails, the field is read directly, and the accessible flag is restored
	 * afterwards.
	 */
	private Object getValue(Object object, String attname) throws Exception {
		Object o = null;
		Field field = object.getClass().getDeclaredField(attname);
		boolean flag = field.isAccessible();
		field.setAccessible(true);
		char[] chars = field.getName().toCharArray();// 获取每一个字母
		// Only ASCII a to z (97 to 122) is upper-cased by subtracting 32, so name becomes getName
		// but _id becomes get_id.
		if (chars[0] >= 97 && chars[0] <= 122) {
			// 字母转为大写
			chars[0] -= 32;
		}
		String gettername = "get" + new String(chars, 0, chars.length);
		try {
			Method method = object.getClass().getMethod(gettername);
			o = method.invoke(object);
		} catch (Exception e) {
			o = field.get(object);
		}
		field.setAccessible(flag);
		return o;
	}

	/**
	 * A download starts only when the lower-cased path contains a listed extension at an index
	 * above zero. For example "/img/A.PNG" matches, while null or "photo" does nothing.
	 */
	public void bindImageView(Activity activity, String imagePath, View view) throws Exception {
		this.context=activity;
		initHandler();
		if (imagePath != null) {
			if ((imagePath.toLowerCase().indexOf(".jpg") > 0
					|| imagePath.toLowerCase().indexOf(".jpeg") > 0
					|| imagePath.toLowerCase().indexOf(".gif") > 0
					|| imagePath.toLowerCase().indexOf(".bmp") > 0
					|| imagePath.toLowerCase().indexOf(".png") > 0)) {
				ThreadExecutorUtil.getPool().execute(new GetBitmap(view, imagePath));
			}
		}
		return;
	}

	/**
	 * Behaves exactly like bindImageView. Whether the bitmap becomes a background or an image is
	 * decided later by the handler from the view type.
	 */
	public void bindImageBackground(Activity activity, String imagePath, View view) throws Exception {
		this.context=activity;
		initHandler();
		if (imagePath != null) {
			if ((imagePath.toLowerCase().indexOf(".jpg") > 0
					|| imagePath.toLowerCase().indexOf(".jpeg") > 0
					|| imagePath.toLowerCase().indexOf(".gif") > 0
					|| imagePath.toLowerCase().indexOf(".bmp") > 0
					|| imagePath.toLowerCase().indexOf(".png") > 0)) {
				ThreadExecutorUtil.getPool().execute(new GetBitmap(view, imagePath));
			}
		}
		return;
	}

	public void bindViewByTag(Activity activity, Object object, List<View> views, String objname) throws Exception {
		this.context=activity;
		this.obj = object;
		this.views = views;
		initHandler();
		for (View view : views) {
			Object o = null;
			// Each view must carry a non-null tag, whose string is the property path, for example
			// "address.city".
			String attname = view.getTag().toString();
			// With objname set, everything up to and including its first occurrence is dropped, so
			// tag "user.imgPath" with objname "user." leaves "imgPath".
			if (objname != null && objname.length() > 0) {
				int nameStart = attname.indexOf(objname) + objname.length();
				attname = attname.substring(nameStart);
			}
			// A dot after the first character marks a nested path. It is split on every non-word
			// character and walked with one getValue per segment, so "address.city" reads address
			// and then its city. A null intermediate value makes the next getValue throw.
			if (attname.indexOf(".") > 0) {
				o = object;
				String[] attnameArrays = attname.split("\\W");
				for (String str : attnameArrays) {
					o = getValue(o, str);
				}
			} else {
				Field field = object.getClass().getDeclaredField(attname);
				boolean flag = field.isAccessible();
				field.setAccessible(true);
				char[] chars = field.getName().toCharArray();// 获取每一个字母
				if (chars[0] >= 97 && chars[0] <= 122) {
					// 字母转为大写
					chars[0] -= 32;
				}
				attname = "get" + new String(chars, 0, chars.length);
				try {
					Method method = object.getClass().getMethod(attname);
					o = method.invoke(object);
				} catch (Exception e) {
					o = field.get(object);
				}
				field.setAccessible(flag);
			}
			// A null value leaves the view unchanged here, while bindViewByTagAutoHideNull hides
			// it instead.
			if (o != null) {
				if (view instanceof ImageView || view instanceof ImageButton) {
					// 图片路径
					if ((o.toString().toLowerCase().indexOf(".jpg") > 0
							|| o.toString().toLowerCase().indexOf(".jpeg") > 0
							|| o.toString().toLowerCase().indexOf(".gif") > 0
							|| o.toString().toLowerCase().indexOf(".bmp") > 0
							|| o.toString().toLowerCase().indexOf(".png") > 0)) {
						ThreadExecutorUtil.getPool().execute(new GetBitmap(view, o.toString()));
					}
					// The raw value is stored as the content description whether or not it looked
					// like an image path.
					view.setContentDescription(o.toString());
				} else if (view instanceof TextView) {
					TextView textview = (TextView) view;
					// Dates and Timestamps print as yyyy-MM-dd HH:mm:ss in the default time zone.
					// Any other value uses toString.
					if (o instanceof Timestamp) {
						Timestamp timestamp = (Timestamp) o;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						textview.setText(sdf.format(timestamp));
					} else if (o instanceof Date) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						textview.setText(sdf.format(o));
					} else {
						textview.setText(o.toString());
					}
				} else if (view instanceof Button) {
					Button button = (Button) view;
					button.setText(o.toString());
				} else if (view instanceof EditText) {
					EditText edittext = (EditText) view;
					edittext.setText(o.toString());
				} else if (view instanceof RatingBar) {
					RatingBar bar = (RatingBar) view;
					// The value's string must parse as a float. Otherwise NumberFormatException
					// ends the whole loop and leaves later views unbound.
					bar.setRating(Float.parseFloat(o.toString()));
				}
			}
		}
	}

	/**
	 * 绑定view.tag属性，值为空时隐藏view
	 * 
	 * @param activity
	 * @param object
	 * @param views
	 * @param objname
	 *            ：object实例化名字
	 * @throws Exception
	 */
	public void bindViewByTagAutoHideNull(Activity activity, Object object, List<View> views, String objname) throws Exception {
		this.context=activity;
		this.obj = object;
		this.views = views;
		initHandler();
		for (View view : views) {
			Object o = null;
			// 获取tag中属性名
			String attname = view.getTag().toString();
			if (objname != null && objname.length() > 0) {
				int nameStart = attname.indexOf(objname) + objname.length();
				attname = attname.substring(nameStart);
			}
			if (attname.indexOf(".") > 0) {
				o = object;
				String[] attnameArrays = attname.split("\\W");
				for (String str : attnameArrays) {
					o = getValue(o, str);
				}
			} else {
				Field field = object.getClass().getDeclaredField(attname);
				boolean flag = field.isAccessible();
				field.setAccessible(true);
				char[] chars = field.getName().toCharArray();// 获取每一个字母
				if (chars[0] >= 97 && chars[0] <= 122) {
					// 字母转为大写
					chars[0] -= 32;
				}
				attname = "get" + new String(chars, 0, chars.length);
				try {
					Method method = object.getClass().getMethod(attname);
					o = method.invoke(object);
				} catch (Exception e) {
					o = field.get(object);
				}
				field.setAccessible(flag);
			}
			if (o != null) {
				view.setVisibility(View.VISIBLE);// 再次绑定时显示先前因空值隐藏的视图
				// The parent is cast to View and dereferenced, so each bound view needs a View
				// parent. A parent tagged "isHide" is shown or hidden together with its child.
				if ("isHide".equals(((View) view.getParent()).getTag())) {
					((View) view.getParent()).setVisibility(View.VISIBLE);
				}
				if (view instanceof ImageView || view instanceof ImageButton) {
					// 图片路径
					if (!(o.toString().toLowerCase().indexOf(".jpg") > 0
							|| o.toString().toLowerCase().indexOf(".jpeg") > 0
							|| o.toString().toLowerCase().indexOf(".gif") > 0
							|| o.toString().toLowerCase().indexOf(".bmp") > 0
							|| o.toString().toLowerCase().indexOf(".png") > 0)) {
						// A non-image value skips the view entirely, so no load happens and,
						// unlike bindViewByTag, no content description is set.
						continue;
					}
					ThreadExecutorUtil.getPool().execute(new GetBitmap(view, o.toString()));
				} else if (view instanceof TextView) {
					TextView textview = (TextView) view;
					if (o instanceof Timestamp) {
						Timestamp timestamp = (Timestamp) o;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						textview.setText(sdf.format(timestamp));
					} else if (o instanceof Date) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						textview.setText(sdf.format(o));
					} else {
						textview.setText(o.toString());
					}
				} else if (view instanceof Button) {
					Button button = (Button) view;
					button.setText(o.toString());
				} else if (view instanceof EditText) {
					EditText edittext = (EditText) view;
					edittext.setText(o.toString());
				} else if (view instanceof RatingBar) {
					RatingBar bar = (RatingBar) view;
					bar.setRating(Float.parseFloat(o.toString()));
				}
			} else {
				// A null value hides the view with GONE so it takes no layout space, and also
				// hides the parent when that parent is tagged "isHide".
				hideParent(view);
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only a parent whose tag equals "isHide" is hidden. Any other parent keeps its visibility.
	 */
	private void hideParent(View view) {
		View vp = (View) view.getParent();
		if (vp.getTag() != null && "isHide".equals(vp.getTag())) {
			vp.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	private void initHandler() {
		// Each instance has its own handler, replaced on every bind call, so results from earlier
		// downloads go to this instance's newest handler and use its newest context. It binds to the
		// calling thread's Looper, so binding must run on the UI thread; workers then hand views back
		// here to touch them.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View view = (View) msg.obj;
				Bundle bundle = msg.getData();
				Bitmap bitmap = null;
				
				// GetBitmap posts what 1 with downloaded bytes, or what 101 with the URL of an
				// existing cache file. The view type picks the target: a LinearLayout gets the
				// bitmap as background, an ImageView as its image, and a view matching no earlier
				// branch as background.
				switch (msg.what) {
				case 0:
					try {
						byte[] bytes = bundle.getByteArray("bytes");
						bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					} catch (Exception e) {

					}
					if (bitmap!= null&&view instanceof LinearLayout) {
						LinearLayout l = (LinearLayout) view;
						l.setBackground(new BitmapDrawable(context.getResources(),bitmap));
					}else if(bitmap!= null&&view instanceof ImageView){
						ImageView v=(ImageView)view;
						// A view whose tag is exactly "user.imgPath" gets a circular crop from
						// BitmapUtil.createCircleImage with 120 before display.
						if("user.imgPath".equals(view.getTag())) {
							bitmap=BitmapUtil.createCircleImage(bitmap,120);
						}
						v.setImageBitmap(bitmap);
					}else if(bitmap!= null&&view instanceof ImageButton){
						ImageButton b=(ImageButton)view;
						b.setImageBitmap(bitmap);
					}else if(bitmap!= null&&view instanceof RoundImageView){
						RoundImageView roundImageView=(RoundImageView)view;
						roundImageView.setImageBitmap(bitmap);
					}else if(bitmap!= null){
						view.setBackground(new BitmapDrawable(context.getResources(),bitmap));
					}
					break;
				case 1:
					// Decoding and applying share one try block, so null bytes or a decode failure
					// leave the view unchanged and log nothing.
					try {
						byte[] bytes = bundle.getByteArray("bytes");
						bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						if (bitmap!= null&&view instanceof LinearLayout) {
							LinearLayout l = (LinearLayout) view;
							l.setBackground(new BitmapDrawable(context.getResources(),
									bitmap));
						}else if(bitmap!= null&&view instanceof ImageView){
							ImageView v=(ImageView)view;
							if("user.imgPath".equals(view.getTag())) {
								bitmap=BitmapUtil.createCircleImage(bitmap,120);
							}
							v.setImageBitmap(bitmap);
						}else if(bitmap!= null&&view instanceof ImageButton){
							ImageButton b=(ImageButton)view;
							b.setImageBitmap(bitmap);
						}else if(bitmap!= null&&view instanceof RoundImageView){
							RoundImageView roundImageView=(RoundImageView)view;
							roundImageView.setImageBitmap(bitmap);
						}else if(bitmap!= null){
							view.setBackground(new BitmapDrawable(context.getResources(),bitmap));
						}
					} catch (Exception e) {

					}
					break;
				case 101: {// 从本地缓存加载图片，再在后台重新下载刷新缓存
					// Rebuilds the cache name the same way GetBitmap does. The domain string is
					// removed as a regex, then every "/", "?" and "=" is removed, along with any
					// character followed by "app". GetBitmap turns the relative path "/img/a.png"
					// into "imga.png". Here the domain plus "/img/a.png" first loses the domain
					// and then also yields "imga.png".
					String cacheFileName=bundle.getString("url").replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]","");

					File file=new File(context.getCacheDir().getPath()+"/"+cacheFileName);
					
					FileInputStream fileInputStream=null;
					// This runs on the UI thread. An empty or unreadable cache file leaves bitmap
					// null, so no branch applies, but the refresh below still runs.
					try {
						fileInputStream = new FileInputStream(file);
						bitmap= BitmapFactory.decodeStream(fileInputStream);
						fileInputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (bitmap!= null&&view instanceof LinearLayout) {
						LinearLayout l = (LinearLayout) view;
						l.setBackground(new BitmapDrawable(context.getResources(),
								bitmap));
					}else if(bitmap!= null&&view instanceof ImageView){
						ImageView v=(ImageView)view;
						
						if("user.imgPath".equals(view.getTag())) {
							bitmap=BitmapUtil.createCircleImage(bitmap,120);
						}
						
						v.setImageBitmap(bitmap);
					}else if(bitmap!= null&&view instanceof ImageButton){
						ImageButton b=(ImageButton)view;
						b.setImageBitmap(bitmap);
					}else if(bitmap!= null&&view instanceof RoundImageView){
						RoundImageView roundImageView=(RoundImageView)view;
						roundImageView.setImageBitmap(bitmap);
					}else if(bitmap!= null){
						view.setBackground(new BitmapDrawable(context.getResources(),bitmap));
					}
					
					// The cached image is shown now, and DownloadImage then fetches a fresh copy
					// into the same file, which a later bind displays. A path without "http" gets
					// the domain prefix first.
					String path=bundle.getString("url");
					if(path.indexOf("http")==-1) {
						path=URLUtil.getDomainName()+bundle.getString("url");
					}
					ThreadExecutorUtil.getPool().execute(
							new DownloadImage(path,
									new File(context.getCacheDir().getPath()+"/"+cacheFileName)));
				}
					break;
				}
			}
		};
	}
	
	class DownloadImage extends Thread {
		private String url;
		private File file;

		/**
		 * Creates the target file if it is absent. This runs on the UI thread because the handler
		 * constructs this object, and a creation failure is only logged.
		 */
		public DownloadImage(String url, File file) {
			this.url = url;
			this.file = file;
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			// context must be an Activity whose application is MyApplication, because the session
			// id is sent with the request. Bytes are written only when non-empty and write errors
			// are swallowed, so a failed fetch leaves the file as it was.
			Activity activity = (Activity) context;
			final MyApplication myApplication = (MyApplication) activity.getApplication();
			byte[] bytes = ImageUtil.getImage(url,myApplication.getSessionId());
			if (bytes != null && bytes.length > 0)
				try {
					FileUtil.copyfile(bytes, file);
				} catch (Exception e) {
				}
			super.run();
		}
	}
	
	/**
	 * Resolves one URL for one view on a pool thread. A cache hit is handed to the handler as what
	 * 101, and a miss is downloaded right here and posted as what 1.
	 */
	class GetBitmap extends Thread {
		private View view;
		private String url;
		private boolean isbackground = false;

		public GetBitmap(View view, String url) {
			this.view = view;
			this.url = url;
		}

		public GetBitmap(View view, String url, boolean isbackground) {
			this.view = view;
			this.url = url;
			this.isbackground = isbackground;
		}

		@Override		
		public void run() {
			Activity activity = (Activity) context;
			final MyApplication myApplication = (MyApplication) activity.getApplication();
			Message message = new Message();
			Bundle bundle = message.getData();
			
			// Stripping the domain lets an absolute URL containing the domain and its relative
			// form map to the same cache file.
			String cacheFileName=url.replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]","");//映射到本地的缓存文件名
			
			File file = new File(context.getCacheDir().getPath()+"/"+cacheFileName);
			
			// The file's existence alone counts as a hit, so an empty file created by
			// DownloadImage also takes this path.
			if(file!=null&&file.exists()) {
				String path=url;
				if(path.indexOf("http")==-1) {
					path=URLUtil.getDomainName()+url;
				}
				bundle.putString("url", path);
				message.setData(bundle);
				message.obj = view;
				message.what = 101;
				handler.sendMessage(message);
			}else{
				String path=url;
				if(path.indexOf("http")==-1) {
					path=URLUtil.getDomainName()+url;
				}
				// This is a blocking fetch that uses the session id. SaveImage is queued even for
				// null or empty bytes, in which case it writes nothing. Only non-empty bytes are
				// posted, so a failed fetch leaves the view as it was.
				byte[] bytes = ImageUtil.getImage(path,myApplication.getSessionId());
				
				ThreadExecutorUtil.getPool().execute(
						new SaveImage(bytes,
								file));
				if (bytes != null && bytes.length > 0) {
					bundle.putByteArray("bytes", bytes);
					if (isbackground) {
						bundle.putBoolean("isbackground", isbackground);
					}
					message.setData(bundle);
					message.obj = view;
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * Writes downloaded bytes to the cache file on its own pool task, apart from posting them to
	 * the handler. Null or empty bytes are skipped, and write errors are ignored.
	 */
	private class SaveImage extends Thread {
		private byte[] bytes;
		private File file;

		private SaveImage(byte[] bytes, File file) {
			this.bytes = bytes;
			this.file = file;
		}

		@Override
		public void run() {
			super.run();
			if (bytes != null && bytes.length > 0)
				try {
					FileUtil.copyfile(bytes, file);
				} catch (Exception e) {
				}
		}
	}
}
