/*
 * Binds list rows from maps of values to child views through the parallel from and to arrays, as
 * SimpleAdapter does, and loads image values in the background. getView records each row's view by
 * position, and update later rebinds those recorded views from bean objects read through getters
 * or fields. For an image value ending in a picture extension, a pool worker either finds a cache
 * file or downloads the bytes. It then posts a message to the adapter's handler, which decodes the
 * image, keeps the bitmap in the images map and sets it on the view. Downloads are also written to
 * the app's cache directory as JPEG files named by a key stripped from the url.
 */
package com.example.ezh.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.ezh.Application.MyApplication;
import com.example.ezh.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySimpleAdapterSwipe extends SimpleAdapter {
	/**
	 * Decoded bitmaps keyed by the url with the domain and the parts matched by the .app|[/?=]
	 * pattern removed; cache file names use the same key, and the handler reads and fills this map
	 * on its own thread.
	 */
	private Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	/**
	 * When false, a code 100 cache hit decodes the cache file a second time and stores it in
	 * images, replacing the entry just used; when true that step is skipped.
	 */
	private boolean enableCache=false;
	private int inSampleSize = 1;
	private Context context;
	/**
	 * The same list object passed to SimpleAdapter, so filling it in place changes the count the
	 * superclass reports.
	 */
	private List<? extends Map<String, ?>> data;
	private int resource;
	/**
	 * from[i] names the value bound to the view with id to[i]; the loops run over to, so from
	 * needs at least as many entries.
	 */
	private String[] from;
	private int[] to;
	/**
	 * Each adapter builds its own handler, which decodes with that adapter's context and image map.
	 */
	private Handler handler;

	private RelativeLayout item_left;
	private RelativeLayout item_right;

	/**
	 * Height of the last row passed through getView; a newly inflated row has not been laid out
	 * yet, so it reads 0 then.
	 */
	public int groupH;
	/**
	 * Width in pixels given to each row's right part.
	 */
	private int rightWidth;

	/**
	 * Filled only by getView; update walks it, so rows never bound yet are not updated.
	 */
	private List<View> views = new ArrayList<View>();

	/**
	 * Leaves enableCache false, so code 100 cache hits also re-decode the file into images.
	 */
	public MySimpleAdapterSwipe(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,int rightWidth) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.rightWidth=rightWidth;
		// Runs last so the handler exists before any getView submits a worker. Handler's
		// no-argument form binds to the calling thread's Looper, so the adapter must be built on a
		// thread that has one, and every image is set on that thread.
		this.initHandler();
	}

	public MySimpleAdapterSwipe(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,int rightWidth, boolean enableCache) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.rightWidth=rightWidth;
		this.enableCache = enableCache;
		this.initHandler();
	}
	
	/**
	 * Builds the handler for three message codes: 0 carries downloaded bytes, 100 says a cache
	 * file exists for a GetBitmap request, and 110 says the same for a GetLocalBitmap request.
	 * Each message has the url in its data and the target view in obj.
	 */
	private void initHandler(){
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View view = (View) msg.obj;
				byte[] bytes;
				Bundle b = msg.getData();
				// A row recycled for another item since the load began describes that item's url
				// (this url may carry the domain in front), so the image is not shown there.
				if (view.getContentDescription() != null && !b.getString("url").endsWith(view.getContentDescription().toString()))
					view = null;
				Bitmap bm;
				Activity activity = (Activity) context;
				switch (msg.what) {
				// 网络下载
				case 0:
					bm = null;
					try {
						bytes = b.getByteArray("bytes");
						BitmapFactory.Options options = new BitmapFactory.Options();
						// One sample step per 10,000 bytes. A 45,000-byte image gives a factor of 4, so it
						// decodes at a quarter of the width and height. This applies only while
						// the inSampleSize field is not 1, and it starts at 1.
						int sampleFactor = bytes.length / 10000;
						if (inSampleSize != 1)
							if (sampleFactor > 1)
								options.inSampleSize = sampleFactor;

						bm = BitmapFactory.decodeByteArray(bytes, 0,
								bytes.length, options);
						// Stored under the stripped key before the view check, so even a bitmap
						// whose row was recycled is kept for later requests.
						images.put(b
								.getString("url")
								.replaceAll(
										URLUtil.getDomainName(), "")
								.replaceAll(".app|[/?=]", ""), bm);
					} catch (Exception e) {
					}

					// A null bitmap from a decode failure, or a view cleared by the recycle check,
					// shows nothing. Views tagged user.imgPath get a circular crop at 120 before
					// display.
					if (bm != null && view instanceof ImageView) {
						ImageView imageView = (ImageView) view;
						if ("user.imgPath".equals(imageView.getTag()))
							bm = BitmapUtil.createCircleImage(bm,
									120);
						imageView.setImageBitmap(bm);
					} else if (bm != null && view instanceof ImageButton) {
						ImageButton imageButton = (ImageButton) view;
						if ("user.imgPath".equals(view.getTag()))
							bm = BitmapUtil.createCircleImage(bm,
									120);
						imageButton.setImageBitmap(bm);
					}

					// Relative urls get the domain in front. This second fetch writes the image to
					// the cache file, so the next request for it takes the code 100 path.
					String path = b.getString("url");
					if (path.indexOf("http") == -1)
						path = URLUtil.getDomainName() + b.getString("url");
					ThreadExecutorUtil.getPool().execute(
							new DownloadImage(path, new File(context
									.getCacheDir().getPath()
									+ "/"
									+ b.getString("url").replaceAll(
											URLUtil.getDomainName(),
											"").replaceAll(".app|[/?=]", ""))));
					break;
				// 本地加载
				case 100:
					bm = null;
					// Same key as the network path, so a bitmap stored there is found here without
					// reading the file.
					String imagesName = b
							.getString("url")
							.replaceAll(
									URLUtil.getDomainName(), "")
							.replaceAll(".app|[/?=]", "");
					try {

						if (images.containsKey(imagesName)) {

							bm = images.get(imagesName);
						} else {
							// A missing or unreadable file ends in the empty catch with bm still
							// null, and nothing is shown.
							FileInputStream fis = new FileInputStream(context
									.getCacheDir().getPath() + "/" + imagesName);
							bm = BitmapFactory.decodeStream(fis);
							fis.close();
							images.put(imagesName, bm);
						}

					} catch (Exception e) {
					}

					if (bm != null && view instanceof ImageView) {
						ImageView imageView = (ImageView) view;
						if ("user.imgPath".equals(view.getTag()))
							bm = BitmapUtil.createCircleImage(bm,
									120);
						imageView.setImageBitmap(bm);
					} else if (bm != null && view instanceof ImageButton) {
						ImageButton imageButton = (ImageButton) view;
						if ("user.imgPath".equals(view.getTag()))
							bm = BitmapUtil.createCircleImage(bm,
									120);
						imageButton.setImageBitmap(bm);
					}

					try {
						FileInputStream fis = new FileInputStream(context
								.getCacheDir().getPath() + "/" + imagesName);
						if (!enableCache)
							images.put(imagesName, BitmapFactory.decodeStream(fis));
						fis.close();
					} catch (IOException e) {
					}

					// The cached copy is shown first and then refreshed from the network in the
					// background; only later requests read the new file.
					String path1 = b.getString("url");
					if (path1.indexOf("http") == -1)
						path1 = URLUtil.getDomainName() + b.getString("url");
					ThreadExecutorUtil.getPool().execute(
							new DownloadImage(path1, new File(context
									.getCacheDir().getPath()
									+ "/"
									+ imagesName)));
					break;
				// Code 110 shows the image from the map or the cache file only and schedules no
				// refresh.
				case 110:
					bm = null;
					try {
						String imagesName1 = b
								.getString("url")
								.replaceAll(
										URLUtil.getDomainName(), "")
								.replaceAll(".app|[/?=]", "");

						if (images.containsKey(imagesName1)) {
							bm = images.get(imagesName1);
						} else {

							FileInputStream fis = new FileInputStream(context
									.getCacheDir().getPath() + "/" + imagesName1);
							bm = BitmapFactory.decodeStream(fis);
							fis.close();
							images.put(imagesName1, bm);
						}

					} catch (Exception e) {
					}

					if (bm != null && view instanceof ImageView) {
						ImageView imageView = (ImageView) view;
						if ("user.imgPath".equals(view.getTag()))
							bm = BitmapUtil.createCircleImage(bm,
									120);
						imageView.setImageBitmap(bm);
					} else if (bm != null && view instanceof ImageButton) {
						ImageButton imageButton = (ImageButton) view;
						if ("user.imgPath".equals(view.getTag()))
							bm = BitmapUtil.createCircleImage(bm,
									120);
						imageButton.setImageBitmap(bm);
					}
					break;
				}
			}
		};
	}

	/**
	 * Binds one row and records it in views. The id-to-view map kept as the row's tag saves
	 * repeated findViewById calls when the row is recycled. Any exception while binding is
	 * printed, and the row is returned partly bound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<Integer, View> map = new HashMap<Integer, View>();
		// A recycled view no longer shows the row it was last stored for.
		int shown = views.indexOf(convertView);
		if (convertView != null && shown >= 0)
			views.set(shown, null);

		if (data.size() > 0) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(resource, null);
				convertView.setTag(map);
			} else {
				// A recycled row that already has a tag is bound again to this position through
				// its id-to-view map, with or without enableCache.
				if (convertView.getTag() != null&&convertView.getTag().toString().length()>0) {
					map = (Map<Integer, View>) convertView.getTag();
				}
			}
		}

		boolean isInit = false;
		// A freshly inflated row already carries its map as tag, so isInit is true then too; it is
		// false only for a recycled row without a tag, which then keeps none.
		if (convertView.getTag() != null)
			isInit = true;

		if (map.containsKey(R.id.item_left))
			item_left = (RelativeLayout) map.get(R.id.item_left);
		else
			item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);

		if (map.containsKey(R.id.item_right))
			item_right = (RelativeLayout) map.get(R.id.item_right);
		else
			item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);

		// The left part fills the row, and the right part is rightWidth pixels wide; both take the
		// full height.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		item_left.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		item_right.setLayoutParams(lp2);

		groupH = convertView.getHeight();
		// views holds at each position the view that shows that row, or null. update() pairs the
		// nth view with newList.get(n).
		while (views.size() <= position)
			views.add(null);
		views.set(position, convertView);

		try {
			View cView;
			int i = 0;
			// i walks from in step with to; a shorter from throws out of bounds and ends the
			// binding through the catch.
			for (int id : to) {

				if (!map.containsKey(id)) {
					cView = convertView.findViewById(id);
					map.put(id, cView);
				} else
					cView = map.get(id);

				// A key missing from the row's map gives null, which hides the view's parent when
				// that parent is tagged isHide.
				Object value = data.get(position).get(from[i++]);

				if (value != null) {
					if (cView instanceof ImageView
							|| cView instanceof ImageButton) {
						// An extension found past index 0 anywhere in the lowercased value starts
						// a load, so a.png?x=1 counts but a value starting with .png does not. The
						// content description is set either way, and the handler compares it with
						// the loaded url.
						if (value.toString().toLowerCase().indexOf(".jpg") > 0
								|| value.toString().toLowerCase()
										.indexOf(".jpeg") > 0
								|| value.toString().toLowerCase()
										.indexOf(".gif") > 0
								|| value.toString().toLowerCase()
										.indexOf(".bmp") > 0
								|| value.toString().toLowerCase()
										.indexOf(".png") > 0)
							ThreadExecutorUtil.getPool().execute(
									new GetBitmap(cView, value.toString()));

						cView.setContentDescription(value.toString());
					} else if (cView instanceof CheckBox) {
						// CheckBox is a TextView subclass, so it has to be tested first; a value
						// that is not a Boolean throws and ends the binding of the row.
						CheckBox cb = (CheckBox) cView;
						cb.setChecked((boolean) value);
					} else if (cView instanceof TextView) {
						TextView tv = (TextView) cView;
						// Timestamp is a Date subclass; both print with the same pattern, to whole
						// seconds.
						if (value instanceof Timestamp) {
							Timestamp t = (Timestamp) value;
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							tv.setText(df.format(t));
						} else if (value instanceof Date) {
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							tv.setText(df.format(value));
						} else
							tv.setText(value.toString());
					} else if (cView instanceof Button) {
						Button btn = (Button) cView;
						btn.setText(value.toString());
					} else if (cView instanceof EditText) {
						EditText et = (EditText) cView;
						et.setText(value.toString());
					} else if (cView instanceof RatingBar) {
						RatingBar rb = (RatingBar) cView;
						// The value's text must parse as a float, such as 3.5 for three and a half
						// stars.
						rb.setRating(Float.parseFloat(value.toString()));
					}
					// A parent hidden for a missing value, when this view last showed another
					// row, is shown again.
					if (cView != null && "isHide".equals(((View) cView.getParent()).getTag()))
						((View) cView.getParent()).setVisibility(View.VISIBLE);
				} else {
					this.hideParent(cView);
				}
			}

			// Stores the map, with any views looked up in this pass, for the next time the row is
			// recycled.
			if (isInit)
				convertView.setTag(map);

			return convertView;
		} catch (Exception ep) {
			ep.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Rebinds the recorded row views, each with the item of the row it shows, from bean objects read
	 * by reflection instead of from maps. Rows with no view are skipped. newList needs at least as
	 * many items as there are recorded views, or the loop stops at the first gap.
	 */
	public void update(List newList) {

		// Any exception, such as a non-Boolean value for a CheckBox or a missing item in newList,
		// silently stops the rest of the update.
		try {
			Object value = null;
			int pos = 0;
			for (View rowView : views) {
				if (rowView == null) {
					pos++;
					continue;
				}
				int i = 0;
				for (int id : to) {
					
					String attrName = from[i];
					Object obj = newList.get(pos);

					if (attrName.indexOf(".") > 0) {
						// Split on non-word characters, so user.name reads the user field and then
						// its name field through getValue; a missing step gives null, which binds
						// nothing and hides nothing.
						String[] attnameArrays = attrName.split("\\W");
						value = obj;
						for (String string : attnameArrays) {
							value = getValue(value, string);
						}
					} else {
						// Only fields declared on the object's own class are found. A missing
						// field binds nothing; the other fields and rows are still updated.
						Field field;
						try {
							field = obj.getClass().getDeclaredField(
									from[i]);
						} catch (NoSuchFieldException e) {
							i++;
							continue;
						}
						boolean b = field.isAccessible();
						field.setAccessible(true);
						// Uppercases an ASCII lowercase first letter by subtracting 32, so name
						// becomes getName; any other first character is kept as it is.
						char[] chars = attrName.toCharArray();
						if (chars[0] >= 'a' && chars[0] <= 'z')
							chars[0] = (char) (chars[0] - 32);
						attrName = "get" + new String(chars, 0, chars.length);
						try {
							// getMethod finds only public getters, inherited ones included; any
							// failure falls back to reading the field directly.
							Method method = obj.getClass().getMethod(attrName);
							value = method.invoke(obj);
						} catch (Exception e) {
							value = field.get(obj);
						}
						field.setAccessible(b);
					}

					// Looked up in the row on each pass, since update does not use the tag map.
					View cView = rowView.findViewById(id);

					if (value != null) {
						if (cView instanceof ImageView
								|| cView instanceof ImageButton) {

							if (value.toString().toLowerCase().indexOf(".jpg") > 0
									|| value.toString().toLowerCase()
											.indexOf(".jpeg") > 0
									|| value.toString().toLowerCase()
											.indexOf(".gif") > 0
									|| value.toString().toLowerCase()
											.indexOf(".bmp") > 0
									|| value.toString().toLowerCase()
											.indexOf(".png") > 0) {
								// GetLocalBitmap leads to code 110 on a cache hit, which shows the
								// image without a network refresh.
								ThreadExecutorUtil.getPool().execute(
										new GetLocalBitmap(cView, value
												.toString()));
							}
							cView.setContentDescription(value.toString());
						} else if (cView instanceof CheckBox) {
							CheckBox cb = (CheckBox) cView;
							cb.setChecked((boolean) value);
						} else if (cView instanceof TextView) {
							TextView tv = (TextView) cView;
							if (value instanceof Timestamp) {
								Timestamp t = (Timestamp) value;
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								tv.setText(df.format(t));
							} else if (value instanceof Date) {
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								tv.setText(df.format(value));
							} else
								tv.setText(value.toString());
						} else if (cView instanceof Button) {
							Button btn = (Button) cView;
							btn.setText(value.toString());
						} else if (cView instanceof EditText) {
							EditText et = (EditText) cView;
							et.setText(value.toString());
						} else if (cView instanceof RatingBar) {
							RatingBar rb = (RatingBar) cView;
							rb.setRating(Float.parseFloat(value.toString()));
						}
					}
					i++;
				}
				pos++;
			}
		} catch (Exception ep) {
		}
	}

	/**
	 * Turns every declared field of each object into a map entry keyed by the field name. It refills
	 * the list handed to SimpleAdapter's constructor, which drives its count, in place, but does not
	 * call notifyDataSetChanged.
	 */
	public void upDateList(List newList) {
		try {

			// Built in full before the shared list is touched, so an exception while reading the
			// objects leaves the old rows in place.
			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> item;
			for (Object obj : newList) {
				item = new HashMap<String, Object>();
				// getDeclaredFields omits inherited fields, and each map is keyed by field names,
				// so from must use those names for getView to find the values.
				Field[] df = obj.getClass().getDeclaredFields();
				for (Field f : df) {
					boolean b = f.isAccessible();
					f.setAccessible(true); // 设置些属性是可以访问的
					char[] chars = f.getName().toCharArray();
					if (chars[0] >= 'a' && chars[0] <= 'z')
						chars[0] = (char) (chars[0] - 32);
					String getterName = "get"
							+ new String(chars, 0, chars.length);
					Object value;
					try {
						Method method = obj.getClass().getMethod(getterName);
						value = method.invoke(obj);
					} catch (Exception e) {
						value = f.get(obj);
					}
					item.put(f.getName(), value);
					f.setAccessible(b);
				}
				data.add(item);
			}

			((List) this.data).clear();
			((List) this.data).addAll(data);
		} catch (Exception ep) {
			ep.printStackTrace();
		}
	}

	/**
	 * Sets one key on the row map at index. It does not notify the adapter, and an index out of
	 * range is printed and ignored.
	 */
	public void upDateAttribute(String AttributeName, Object AttributeValue,
			int index) {
		try {
			Map m = this.data.get(index);
			m.put(AttributeName, AttributeValue);
		} catch (Exception ep) {
			ep.printStackTrace();
		}
	}

	/**
	 * Builds one ordered map per object holding only the from attributes, in from order and keyed
	 * as written in from. A plain name with no field declared on the object's class makes the
	 * whole call return null, whereas update skips such a name. The adapter's own data is left
	 * unchanged.
	 */
	public List<HashMap<String, Object>> DismantlingDateList(List newList) {
		try {
			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			LinkedHashMap<String, Object> item;
			for (Object obj : newList) {
				item = new LinkedHashMap<String, Object>();
				for (String attname : from) {

					if (attname.indexOf(".") > 0) {
						Object value = obj;
						String[] attnameArrays = attname.split("\\W");

						for (String string : attnameArrays) {
							value = getValue(value, string);
						}
						item.put(attname, value);
					} else {
						Field f = obj.getClass().getDeclaredField(
								attname);
						boolean b = f.isAccessible();
						f.setAccessible(true); // 设置些属性是可以访问的
						char[] chars = f.getName().toCharArray();
						if (chars[0] >= 'a' && chars[0] <= 'z')
							chars[0] = (char) (chars[0] - 32);
						String getterName = "get"
								+ new String(chars, 0, chars.length);
						Object value;
						try {
							Method method = obj.getClass().getMethod(getterName);
							value = method.invoke(obj);
						} catch (Exception e) {
							value = f.get(obj);
						}
						// f.getName() equals attname here, so the keys match from.
						item.put(f.getName(), value);
						f.setAccessible(b);
					}

				}
				data.add(item);
			}

			return data;
		} catch (Exception ep) {
		}
		return null;
	}

	/**
	 * 将信息转换的bitmap，并保存到本机
	 */
	static boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			// The path is fixed under /sdcard/ rather than the app cache directory used elsewhere;
			// the method returns what compress returns.
			stream = new FileOutputStream("/sdcard/" + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bmp.compress(format, quality, stream);
	}

	/**
	 * Submitted to the pool, so run executes on a pool thread. The cache file name for the existence
	 * check is the stripped key the files are saved under. A failed or empty download posts nothing.
	 */
	class GetBitmap extends Thread {
		private View view;
		private String url;

		public GetBitmap(View view, String url) {
			this.view = view;
			this.url = url;

		}

		@Override
		public void run() {
			super.run();
			Activity activity = (Activity) context;
			MyApplication myApplication = (MyApplication) activity
					.getApplication();

			byte[] bytes;
			Message msg = new Message();
			Bundle b = msg.getData();
			// 判断本地是否存在该图片
			File file = new File(context.getCacheDir().getPath() + "/"
					+ url.replaceAll(URLUtil.getDomainName(), "")
							.replaceAll(".app|[/?=]", ""));
			if (file != null && file.exists()) {
				b.putString("url", url);
				msg.setData(b);
				msg.obj = view;
				msg.what = 100;
				handler.sendMessage(msg);
			}
			// 网络下载
			else {
				String path = url;
				if (path.indexOf("http") == -1)
					path = URLUtil.getDomainName() + url;
				// The session id from MyApplication goes with the request.
				bytes = ImageUtil.getImage(path, myApplication.getSessionId());

				if (bytes != null && bytes.length > 0) {
					b.putByteArray("bytes", bytes);
					b.putString("url", url);
					msg.setData(b);
					msg.obj = view;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Works like GetBitmap, but a cache hit posts code 110 with the url given the domain in front
	 * when it lacks http. The handler's endsWith check still matches that url against the view's
	 * stored value.
	 */
	class GetLocalBitmap extends Thread {
		private View view;
		private String url;

		public GetLocalBitmap(View view, String url) {
			this.view = view;
			this.url = url;

		}

		@Override
		public void run() {
			super.run();
			Activity activity = (Activity) context;
			MyApplication myApplication = (MyApplication) activity
					.getApplication();

			byte[] bytes;
			Message msg = new Message();
			Bundle b = msg.getData();
			// 判断本地是否存在该图片
			File file = new File(context.getCacheDir().getPath() + "/"
					+ url.replaceAll(URLUtil.getDomainName(), "")
							.replaceAll(".app|[/?=]", ""));
			if (file != null && file.exists()) {
				String path = url;
				if (path.indexOf("http") == -1)
					path = URLUtil.getDomainName() + url;
				b.putString("url", path);
				msg.setData(b);
				msg.obj = view;
				msg.what = 110;
				handler.sendMessage(msg);
			}
			// 网络下载
			else {
				String path = url;
				if (path.indexOf("http") == -1)
					path = URLUtil.getDomainName() + url;
				bytes = ImageUtil.getImage(path, myApplication.getSessionId());

				// A miss downloads the image and posts code 0 with the url as given, so the
				// handler also rewrites the cache file.
				if (bytes != null && bytes.length > 0) {
					b.putByteArray("bytes", bytes);
					b.putString("url", url);
					msg.setData(b);
					msg.obj = view;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Reads one attribute through its get getter, or through the declared field when the getter
	 * fails. Any failure, including a null obj, returns null, so a chain of calls yields null from
	 * the first missing step on.
	 */
	protected Object getValue(Object obj, String attName) {
		Object o = null;
		try {
			Field f = obj.getClass().getDeclaredField(attName);

			boolean b = f.isAccessible();
			f.setAccessible(true); // 设置些属性是可以访问的
			char[] chars = f.getName().toCharArray();
			if (chars[0] >= 'a' && chars[0] <= 'z')
				chars[0] = (char) (chars[0] - 32);
			String getterName = "get" + new String(chars, 0, chars.length);

			try {
				Method method = obj.getClass().getMethod(getterName);
				o = method.invoke(obj);
			} catch (Exception e) {
				o = f.get(obj);
			}

			f.setAccessible(b);
		} catch (Exception e) {
		}
		return o;
	}

	/**
	 * Fetches url with the session id and writes it to file as JPEG at quality 100, whatever the
	 * source format, after applying the same sampling rule as the handler. The constructor runs on
	 * the submitting thread and creates the file when it is missing; a failed or empty download
	 * leaves the file as created.
	 */
	private class DownloadImage extends Thread {
		private String url;
		private File file;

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
			Activity activity = (Activity) context;
			MyApplication myApplication = (MyApplication) activity
					.getApplication();
			byte[] bytes = ImageUtil.getImage(url, myApplication.getSessionId());
			if (bytes != null && bytes.length > 0) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					int sampleFactor = bytes.length / 10000;
					if (inSampleSize != 1)
						if (sampleFactor > 1)
							options.inSampleSize = sampleFactor;
					Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length, options);
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
					int quality = 100;
					OutputStream stream = null;
					try {
						stream = new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					bm.compress(format, quality, stream);
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			super.run();
		}

	}

	/**
	 * Sets the parent to GONE only when its tag is the string isHide; getView makes it VISIBLE
	 * again when a later value is not null.
	 */
	private void hideParent(View view) {
		View vp = (View) view.getParent();
		if (vp.getTag() != null)
			if ("isHide".equals(vp.getTag()))
				vp.setVisibility(View.GONE);
	}

	/**
	 * Returns the live map that the handler fills.
	 */
	public Map<String, Bitmap> getImages() {
		return images;
	}

	/**
	 * The handler reads this field when each message arrives, so the new map takes effect for
	 * later loads.
	 */
	public void setImages(Map<String, Bitmap> images) {
		this.images = images;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Workers and the handler cast this to Activity and its application to MyApplication, and they
	 * use its cache directory.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the live list shared with SimpleAdapter.
	 */
	public List<? extends Map<String, ?>> getData() {
		return data;
	}

	public void setData(List<? extends Map<String, ?>> data) {
		// The list handed to SimpleAdapter's constructor, which drives its count, is refilled in
		// place with the new rows, so the count follows the list shown.
		List rows = new ArrayList(data);
		((List) this.data).clear();
		((List) this.data).addAll(rows);
	}

	public int getResource() {
		return resource;
	}

	/**
	 * getView reads resource when it inflates a row, so a change applies only to rows inflated
	 * afterwards; recycled rows keep the old layout.
	 */
	public void setResource(int resource) {
		this.resource = resource;
	}

	public String[] getFrom() {
		return from;
	}

	/**
	 * getView and update read from and to on each call, so the two arrays must stay paired entry
	 * by entry.
	 */
	public void setFrom(String[] from) {
		this.from = from;
	}

	public int[] getTo() {
		return to;
	}

	public void setTo(int[] to) {
		this.to = to;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Workers read this field when they post, so messages for loads in progress go to the
	 * replacement, which then has to handle codes 0, 100 and 110.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
