/*
 * Binds a list of maps to list rows, setting each view named in to from the value under the
 * matching key in from, and loads image values off the UI thread. getView inflates or reuses a
 * row, keeps its id-to-view map in the row's tag, records in views which view shows each position,
 * and hands image paths to GetBitmap on the shared pool. GetBitmap and GetLocalBitmap either find
 * a cached file in the app cache directory or download the bytes, then post to the adapter's
 * handler. The handler decodes the image, keeps it in images, sets it on the view if the row still
 * shows that url, and may start DownloadImage to write the cache file. update rebinds the shown
 * rows from plain objects read by reflection, upDateList and DismantlingDateList turn such objects
 * into maps, and setData refills the backing list.
 */
package com.example.ezh.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.ezh.Application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends SimpleAdapter {
	/**
	 * Created in initHandler; GetBitmap and GetLocalBitmap read this field when they post, so
	 * setHandler redirects the results of loads still running.
	 */
	private Handler						handler;
	private Context						context;
	/**
	 * getView reads row values from here by position, and upDateAttribute edits its maps in place.
	 */
	private List<? extends Map<String, ?>>	data;
	private int							resource;
	/**
	 * from[i] names the key bound to the view with id to[i]; getView and update walk both arrays
	 * with one index, so a to entry past the end of from throws and ends binding of that row.
	 */
	private String[]					from;
	private int[]						to;
	private boolean						enableCache	= false;
	/**
	 * Decoded bitmaps keyed by the url with the domain and every '/', '?' and '=' removed, e.g.
	 * "/upload/a.jpg?v=2" becomes "uploada.jpgv2"; the same string names the file in the cache
	 * directory.
	 */
	private Map<String, Bitmap>			images		= new HashMap<String, Bitmap>();
	/**
	 * Slot i holds the row view currently showing position i, or null; update relies on it to find
	 * the visible rows.
	 */
	private View[]						views;
	/**
	 * Height of the last view passed through getView, read before binding, so a freshly inflated
	 * row not yet laid out gives 0.
	 */
	public int							groupH;
	/**
	 * Only whether this equals 1 matters: any other value turns on downsampling by a factor taken
	 * from the image's byte count.
	 */
	private int							inSampleSize=1;
	/**
	 * When true, getView sets each bound view's tag to its value as a string, "null" for a missing
	 * value.
	 */
	private boolean						bindTag=false;
	/**
	 * Run at the end of every getView; this default does nothing, and a null given by a
	 * constructor or setter is skipped.
	 */
	private Runnable                    runnable=new Runnable() {
		
		@Override
		public void run() {
			
		}
	};
	/***
	 * 重写adapter某些方法
	 * @param context
	 *            页面上下文
	 * @param data
	 *            数据
	 * @param resource
	 *            布局
	 * @param from
	 *            属性名
	 * @param to
	 *            控件id
	 */
	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		// Every constructor stores the same fields the base class got, builds the handler and
		// sizes views to the current row count.
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		initHandler();
		views = new View[data.size()];
	}
	/***
	 * 重写adapter某些方法
	 * 可指定加载图片时是否缩小
	 * @param context 页面上下文
	 * @param data  数据
	 * @param resource 布局
	 * @param from 属性名
	 * @param to 控件id
	 * @param inSampleSize 不为1时按图片数据大小缩小加载
	 */
	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,int inSampleSize) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		// With a value other than 1, a 45,000-byte image gives factor 45,000/10,000 = 4 and is
		// decoded smaller, while a 15,000-byte image gives 1 and is decoded at full size.
		this.inSampleSize=inSampleSize;
		initHandler();
		views = new View[data.size()];
	}
	/***
	 * 重写adapter某些方法
	 * 每次getView结束时调用Runnable对象
	 * @param context 页面上下文
	 * @param data 数据
	 * @param resource 布局
	 * @param from 属性名
	 * @param to 控件id
	 * @param runnable 在getView结束时执行的方法,可以传null
	 */
	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,Runnable runnable) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.runnable=runnable;
		initHandler();
		views = new View[data.size()];
	}

	/**
	 * 重写adapter某些方法
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 * @param from
	 * @param to
	 * @param enableCache
	 *            是否使用缓存系统
	 */
	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			boolean enableCache) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.enableCache = enableCache;
		initHandler();
		views = new View[data.size()];
	}
	/**
	 * With bindTag a bound view's tag becomes its value string, so the handler's "user.imgPath"
	 * tag test then sees that string instead of a tag from the layout.
	 */
	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			boolean enableCache,boolean bindTag) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.enableCache = enableCache;
		this.bindTag=bindTag;
		initHandler();
		views = new View[data.size()];
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread running the constructor, so
	 * messages posted from pool threads are handled on that thread; an adapter built on the UI
	 * thread thus touches views only there.
	 */
	private void initHandler() {
		// Each adapter builds its own handler, which reads that adapter's images map, context and
		// inSampleSize.
		handler = new Handler() {

			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap b = null;
				// The ImageView or ImageButton the loader was given; set to null below when the
				// row moved on, in which case the image is only cached.
				View imgView = (View) msg.obj;
				Bundle bundle = msg.getData();
				// A row recycled for another item since the load began describes that item's url
				// (this url may carry the domain in front), so the image is not shown there.
				if (imgView.getContentDescription() != null && !bundle.getString("url").endsWith(imgView.getContentDescription().toString()))
					imgView = null;
				// 0 carries downloaded bytes, 100 a cached file found by GetBitmap, 110 a cached
				// file found by GetLocalBitmap.
				switch (msg.what) {
				case 0: {
					try {
						byte[] bb = bundle.getByteArray("bytes");
						BitmapFactory.Options option = new BitmapFactory.Options();
						// Integer division, so an image under 20,000 bytes gives at most 1 and is
						// never downsampled.
						int sampleFactor=bb.length/10000;
						if(inSampleSize!=1&&sampleFactor>1){
							option.inSampleSize=sampleFactor;
						}
						b = BitmapFactory.decodeByteArray(bb, 0, bb.length,option);	
						
						// Cached even when the row has moved on, so a later 100 or 110 message for
						// the same url takes it from memory.
						images.put(bundle.getString("url").replaceAll(URLUtil.getDomainName(), "")
								.replaceAll(".app|[/?=]", ""), b);

					} catch (Exception e) {

					}
					// A failed decode is swallowed and leaves b null, so the view keeps its
					// current image while the cache download below still starts.
					if (b != null && imgView instanceof ImageView) {
						ImageView iv = (ImageView) imgView;
						// A view tagged "user.imgPath" shows the result of
						// BitmapUtil.createCircleImage with 120; the images entry keeps the bitmap
						// from before that call.
						if("user.imgPath".equals(iv.getTag())){
							b=BitmapUtil.createCircleImage(b, 120);
						}
						iv.setImageBitmap(b);
					} else if (b != null && imgView instanceof ImageButton) {
						ImageButton iv = (ImageButton) imgView;
						if("user.imgPath".equals(imgView.getTag())){
							b=BitmapUtil.createCircleImage(b, 120);
						}
						iv.setImageBitmap(b);
					}
					// The bytes message carries the url as the row holds it, so a relative path
					// gets the domain in front before the download.
					String url = bundle.getString("url");
					if (url.indexOf("http") == -1)
						url = URLUtil.getDomainName() + bundle.getString("url");
					// DownloadImage fetches the same url again on the pool and writes it to the
					// cache file, so the next GetBitmap for this url finds the file and sends 100.
					ThreadExecutorUtil
							.getPool()
							.execute(
									new DownloadImage(url, new File(context.getCacheDir().getPath() + "/"
											+ (bundle.getString("url").replaceAll(URLUtil.getDomainName(), "")
													.replaceAll(".app|[/?=]", "")))));

				}
					break;
				case 100: {
					InputStream is;
					String fileName = bundle.getString("url").replaceAll(URLUtil.getDomainName(), "")
							.replaceAll(".app|[/?=]", "");
					try {
						// Memory first, then the cache file; a missing or unreadable file leaves b
						// null.
						if(images.containsKey(fileName)){
							b=images.get(fileName);
						}
						else{
							is = new FileInputStream(context.getCacheDir().getPath() + "/" + fileName);
							b = BitmapFactory.decodeStream(is);
							is.close();
							images.put(fileName, b);

						}

					} catch (Exception e) {

					}
					if (b != null && imgView instanceof ImageView) {
						ImageView iv = (ImageView) imgView;
						if("user.imgPath".equals(imgView.getTag())){
							b=BitmapUtil.createCircleImage(b, 120);
						}
						iv.setImageBitmap(b);
					} else if (b != null && imgView instanceof ImageButton) {
						ImageButton iv = (ImageButton) imgView;
						if("user.imgPath".equals(imgView.getTag())){
							b=BitmapUtil.createCircleImage(b, 120);
						}
						iv.setImageBitmap(b);
					}
					// The file is decoded a second time and replaces the images entry, even when
					// the bitmap shown came from memory.
					try {
						is = new FileInputStream(context.getCacheDir().getPath() + "/" + fileName);
						images.put(fileName, BitmapFactory.decodeStream(is));
						is.close();
					} catch (IOException e) {

					}
					String url = bundle.getString("url");
					if (url.indexOf("http") == -1)
						url = URLUtil.getDomainName() + bundle.getString("url");
					// The cached copy is shown at once and then refreshed in the background, so an
					// image bound through getView is fetched again after display even when its
					// file is cached.
					ThreadExecutorUtil.getPool().execute(new DownloadImage(url,new File(context.getCacheDir().getPath()+ "/"+fileName)));
				}
					break;
				// Same lookup as message 100 but with no refresh download, so rows rebound by
				// update reuse the cached file as it is.
				case 110: {
					try {
						InputStream is;
						String fileName = bundle.getString("url").replaceAll(URLUtil.getDomainName(), "")
								.replaceAll(".app|[/?=]", "");
						if(images.containsKey(fileName)){
							b=images.get(fileName);
						}
						else{
							is = new FileInputStream(context.getCacheDir().getPath() + "/" + fileName);
							b = BitmapFactory.decodeStream(is);
							is.close();
							images.put(fileName, b);

						}
					} catch (Exception e) {

					}
					if (b != null && imgView instanceof ImageView) {
						ImageView iv = (ImageView) imgView;
						if("user.imgPath".equals(imgView.getTag())){
							b=BitmapUtil.createCircleImage(b, 120);
						}
						iv.setImageBitmap(b);
					} else if (b != null && imgView instanceof ImageButton) {
						ImageButton iv = (ImageButton) imgView;
						if("user.imgPath".equals(imgView.getTag())){
							b=BitmapUtil.createCircleImage(b, 120);
						}
						iv.setImageBitmap(b);
					}
				}
					break;
				}

			}
		};
	}

	/**
	 * An exception while binding stops the rest of that row, skips storing the view map, but still
	 * runs runnable and returns the view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The views array is sized from data at construction and grows when rows are added later.
		if (views == null) {
			views = new View[data.size()];
		}
		// A recycled view no longer shows the row it was last stored for.
		int shown = Arrays.asList(views).indexOf(convertView);
		if (convertView != null && shown >= 0) {
			views[shown] = null;
		}
		// A fresh map, filled below through findViewById, unless a recycled row's tag supplies
		// one.
		Map<Integer, View> mp = new HashMap<Integer, View>();
		if (data.size() > 0) {
			if (convertView == null) {
				// Inflated without a parent, so the layout params of the row's root are not
				// applied.
				convertView = LayoutInflater.from(context).inflate(resource, null);
				convertView.setTag(mp);
			} else if (convertView.getTag() != null && convertView.getTag().toString().length() > 0) {
				// A recycled row is bound again through its id-to-view map, with or without the
				// cache.
				mp = (Map<Integer, View>) convertView.getTag();
			}
		}
		// views holds at each position the view that shows that row, or null.
		if (views.length <= position) {
			views = Arrays.copyOf(views, position + 1);
		}
		views[position] = convertView;
		// True once the row has a tag, which holds for each row inflated here, so the filled map
		// is stored back at the end.
		boolean init = convertView.getTag() == null ? false : true;
		groupH = convertView.getHeight();
		try {
			int index = 0;
			for (Integer id : to) {
				View v = null;
				// Each id is looked up once per row view; later binds of the same recycled row
				// take the view from the map.
				if (!mp.containsKey(id)) {
					v = convertView.findViewById(id);
					mp.put(id, v);
				} else {
					v = mp.get(id);
				}
				
					Object value = data.get(position).get(from[index]);
					// The tag is set even for a null value, giving the string "null", and replaces
					// any tag set in the layout.
					if(bindTag){
						v.setTag(value+"");
					}
					if (value != null) {
						if (v instanceof ImageView || v instanceof ImageButton) {
							// Only a string with an image extension after its first character
							// starts a load; matching ignores case, so "a.PNG" loads, while other
							// values only set the content description.
							if (value.toString().toLowerCase().indexOf(".jpg") > 0
									|| value.toString().toLowerCase().indexOf(".jpeg") > 0
									|| value.toString().toLowerCase().indexOf(".gif") > 0
									|| value.toString().toLowerCase().indexOf(".bmp") > 0
									|| value.toString().toLowerCase().indexOf(".png") > 0) {
								// The content description is set on this thread right after,
								// before the handler can process the result, and the handler
								// compares the url against it.
								GetBitmap gb = new GetBitmap(v, value.toString());
								ThreadExecutorUtil.getPool().execute(gb);
							}
							v.setContentDescription(value.toString());
						} else if (v instanceof CheckBox) {
							CheckBox ct = (CheckBox) v;
							ct.setChecked((Boolean) value);
						} else if (v instanceof TextView) {
							TextView tv = (TextView) v;
							// Timestamp is a Date subclass, so both branches print the same
							// yyyy-MM-dd HH:mm:ss pattern.
							if (value instanceof Timestamp) {
								Timestamp ts = (Timestamp) value;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								tv.setText(sdf.format(ts));
							} else if (value instanceof Date) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								tv.setText(sdf.format(value));
							} else {
								tv.setText(value.toString());
							}

						} else if (v instanceof Button) {
							Button bn = (Button) v;
							bn.setText(value.toString());
						} else if (v instanceof EditText) {
							EditText et = (EditText) v;
							et.setText(value.toString());
						} else if (v instanceof RatingBar) {
							RatingBar rb = (RatingBar) v;
							// The value's text is parsed, e.g. "3.5" sets three and a half stars;
							// text that is not a number throws and ends binding of this row.
							rb.setRating(Float.parseFloat(value.toString()));
						}
						// A parent hidden for a missing value, when this view last showed another
						// row, is shown again.
						if (v != null && "isHide".equals(((View) v.getParent()).getTag())) {
							((View) v.getParent()).setVisibility(View.VISIBLE);
						}
					} else {
						// A null value hides the parent only when the parent's tag is "isHide";
						// the view's own content is left as it was.
						hideParent(v);
					}
				
				index++;
			}
			// Storing the map lets a recycled row skip findViewById next time.
			if (init) {
				convertView.setTag(mp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(runnable!=null){
			runnable.run();
		}
		return convertView;
	}

	/**
	 * 更新 View[] 的内容
	 * 
	 * @param list
	 */
	public void update(List list) {
		// Any exception ends the whole update silently, leaving the rows not yet reached
		// unchanged.
		try {
			int listIndex = 0;
			// views[i], the view that shows row i, is paired with list.get(i), so the list must have
			// at least as many items as views. Rows with no view are skipped.
			for (View rowView : views) {
				if (rowView == null) {
					listIndex++;
					continue;
				}
				int index = 0;
				for (Integer id : to) {
					String paramName = from[index];
					Object value = null;
					Object obj = list.get(listIndex);
					// A dotted name such as "user.name" splits on non-word characters into "user"
					// and "name", and getValue walks them, giving the item's user's name, or null
					// once a link fails.
					if (paramName.indexOf(".") > 0) {
						String names[] = paramName.split("\\W");
						value = obj;
						for (String ns : names) {
							value = getValue(value, ns);
						}
					} else {
						Field field;
						// A name the row's class does not declare binds nothing; the other
						// fields and rows are still updated.
						try {
							// getDeclaredField sees only fields declared by the item's own class,
							// not inherited ones.
							field = obj.getClass().getDeclaredField(from[index]);
						} catch (NoSuchFieldException e) {
							index++;
							continue;
						}
						boolean flag = field.isAccessible();
						field.setAccessible(true);
						// The getter name upper-cases an ASCII lowercase first letter by
						// subtracting 32, e.g. "price" turns 'p' (112) into 'P' (80) and gives
						// "getPrice"; a public getter wins, otherwise the field is read directly.
						char[] methodName = paramName.toCharArray();
						if (methodName[0] >= 'a' && methodName[0] <= 'z') {
							methodName[0] = (char) (methodName[0] - 32);
						}
						String methodname = "get" + new String(methodName, 0, methodName.length);
						try {
							Method method = obj.getClass().getMethod(methodname);
							value = method.invoke(obj);

						} catch (Exception ex) {
							value = field.get(obj);
						}
						field.setAccessible(flag);
					}
					// Looked up on each call rather than through the map kept in the row's tag.
					View v = rowView.findViewById(id);

					// Unlike getView, a null value leaves the view and its parent untouched.
					if (value != null) {
						if (v instanceof ImageView || v instanceof ImageButton) {
							if (value.toString().toLowerCase().indexOf(".jpg") > 0
									|| value.toString().toLowerCase().indexOf(".jpeg") > 0
									|| value.toString().toLowerCase().indexOf(".gif") > 0
									|| value.toString().toLowerCase().indexOf(".bmp") > 0
									|| value.toString().toLowerCase().indexOf(".png") > 0) {
								// GetLocalBitmap posts 110 for a cached file, so rebinding starts
								// no refresh download; an uncached image is still downloaded and
								// cached through message 0.
								GetLocalBitmap gb = new GetLocalBitmap(v, value.toString());
								ThreadExecutorUtil.getPool().execute(gb);
							}
							v.setContentDescription(value.toString());
						} else if (v instanceof CheckBox) {
							CheckBox ct = (CheckBox) v;
							ct.setChecked((Boolean) value);
						} else if (v instanceof TextView) {
							TextView tv = (TextView) v;
							if (value instanceof Timestamp) {
								Timestamp ts = (Timestamp) value;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								tv.setText(sdf.format(ts));
							} else if (value instanceof Date) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								tv.setText(sdf.format(value));
							} else {
								tv.setText(value.toString());
							}
						} else if (v instanceof Button) {
							Button bn = (Button) v;
							bn.setText(value.toString());
						} else if (v instanceof EditText) {
							EditText et = (EditText) v;
							et.setText(value.toString());
						} else if (v instanceof RatingBar) {
							RatingBar rb = (RatingBar) v;
							rb.setRating(Float.parseFloat(value.toString()));
						}
					}
					index++;
				}
				listIndex++;
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Every declared field of each item becomes a map entry keyed by field name. The list handed to
	 * SimpleAdapter's constructor, which drives its count, is refilled in place with the new rows.
	 */
	public void upDateList(List list) {
		// The old rows are cleared only after every item has been converted, so an exception
		// leaves data as it was.
		try {
			List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
			for (Object obj : list) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// getDeclaredFields includes static fields, so they become entries too; each value
				// comes from the getter when one exists, as in update.
				Field field[] = obj.getClass().getDeclaredFields();
				for (Field f : field) {
					boolean flag = f.isAccessible();
					f.setAccessible(true);
					char[] methodName = f.getName().toCharArray();
					if (methodName[0] >= 'a' && methodName[0] <= 'z') {
						methodName[0] = (char) (methodName[0] - 32);
					}
					String methodname = "get" + new String(methodName, 0, methodName.length);
					Object o = null;
					try {
						Method method = obj.getClass().getMethod(methodname);
						o = method.invoke(obj);

					} catch (Exception e) {
						o = f.get(obj);
					}
					map.put(f.getName(), o);
					f.setAccessible(flag);
				}
				dataList.add(map);
			}
			((List) data).clear();
			((List) data).addAll(dataList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 手动更新属性值
	public void upDateAttribute(String AttributeName, Object AttributeValue, int index) {
		// Changes the map at index in place; a bad index or a map that refuses put is printed and
		// ignored, and the view shows the change on its next getView.
		try {
			
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) data.get(index);
				m.put(AttributeName, AttributeValue);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 把对象集合拆解为HashMap集合
	public List<HashMap<String, Object>> DismantlingDateList(List list) {
		// One map per item with only the from names as keys, in from order; a dotted name is
		// stored under the whole path, e.g. "user.name".
		List<HashMap<String, Object>> dataList = null;
		try {
			dataList = new ArrayList<HashMap<String, Object>>();
			for (Object obj : list) {
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				for (String paramName : from) {
					Object o = null;
					if (paramName.indexOf(".") > 0) {
						o = obj;
						String names[] = paramName.split("\\W");
						for (String ns : names) {
							o = getValue(o, ns);
						}
						map.put(paramName, o);
					} else {
						// Unlike update, a plain name the class does not declare throws here, and
						// the whole call returns null.
						Field f = obj.getClass().getDeclaredField(paramName);
						boolean flag = f.isAccessible();
						f.setAccessible(true);
						char[] methodName = f.getName().toCharArray();
						if (methodName[0] >= 'a' && methodName[0] <= 'z') {
							methodName[0] = (char) (methodName[0] - 32);
						}
						String methodname = "get" + new String(methodName, 0, methodName.length);
						try {
							Method method = obj.getClass().getMethod(methodname);
							o = method.invoke(obj);

						} catch (Exception e) {
							o = f.get(obj);
						}
						map.put(f.getName(), o);
						f.setAccessible(flag);
					}
				}
				dataList.add(map);
			}

		} catch (Exception e) {
			return null;

		}
		return dataList;
	}

	/**
	 * Writes bmp as JPEG at quality 100 to "/sdcard/" plus filename and returns what compress
	 * returns; a file that cannot be opened is only printed.
	 */
	static boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream("/sdcard/" + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bmp.compress(format, quality, stream);
	}

	/**
	 * 获取指定对象某属性的值
	 * 
	 * @param obj
	 * @param attName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Object getValue(Object obj, String attName) {
		// Returns null on any failure, including a null obj or an undeclared name, so a dotted
		// chain in update ends quietly with null.
		Object o = null;
		try {
			Field f = obj.getClass().getDeclaredField(attName);
			boolean flag = f.isAccessible();
			f.setAccessible(true);
			char[] methodName = f.getName().toCharArray();
			if (methodName[0] >= 'a' && methodName[0] <= 'z') {
				methodName[0] = (char) (methodName[0] - 32);
			}
			String methodname = "get" + new String(methodName, 0, methodName.length);
			try {
				Method method = obj.getClass().getMethod(methodname);
				o = method.invoke(obj);
			} catch (Exception e) {
				o = f.get(obj);
			}

			f.setAccessible(flag);
		} catch (Exception e) {

		}
		return o;
	}

	class GetBitmap extends Thread {
		private View	view;
		private String	url;

		public GetBitmap(View view, String url) {
			this.view = view;
			this.url = url;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			super.run();
			// The context must be an Activity whose application is MyApplication, whose session id
			// goes with the download.
			Activity activity = (Activity) context;
			MyApplication myApplication = (MyApplication) activity.getApplication();
			Message msg = new Message();
			Bundle b = msg.getData();
			// Same cleaned name the handler uses for images and the cache file; the doubled '/'
			// still names the same file.
			File file = new File(context.getCacheDir().getPath() + "/"
					+ "/" + (url.replaceAll(URLUtil.getDomainName(), "")).replaceAll(".app|[/?=]", ""));
			if (file != null && file.exists()) {
				String urls = url;
				if (urls.indexOf("http") == -1)
					urls = URLUtil.getDomainName() + url;
				// The 100 message carries the url with the domain, the 0 message below the url as
				// the row holds it; the handler's endsWith check accepts both.
				b.putString("url", urls);
				msg.setData(b);
				msg.obj = view;
				msg.what = 100;
				handler.sendMessage(msg);
			} else {
				String urls = url;
				if (urls.indexOf("http") == -1)
					urls = URLUtil.getDomainName() + url;
				byte[] bytes = ImageUtil.getImage(urls, myApplication.getSessionId());

				// A null or empty download sends nothing, so the view keeps its current image.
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
	 * Same as GetBitmap except that a cached file is reported with 110, which shows it without a
	 * refresh download.
	 */
	class GetLocalBitmap extends Thread {
		private View	view;
		private String	url;

		public GetLocalBitmap(View view, String url) {
			this.view = view;
			this.url = url;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			super.run();
			Activity activity = (Activity) context;
			MyApplication myApplication = (MyApplication) activity.getApplication();
			Message msg = new Message();
			Bundle b = msg.getData();
			File file = new File(context.getCacheDir().getPath() + "/"
					+ "/" + (url.replaceAll(URLUtil.getDomainName(), "")).replaceAll(".app|[/?=]", ""));
			if (file != null && file.exists()) {
				String urls = url;
				if (urls.indexOf("http") == -1)
					urls = URLUtil.getDomainName() + url;
				b.putString("url", urls);
				msg.setData(b);
				msg.obj = view;
				msg.what = 110;
				handler.sendMessage(msg);
			} else {
				String urls = url;
				if (urls.indexOf("http") == -1)
					urls = URLUtil.getDomainName() + url;
				byte[] bytes = ImageUtil.getImage(urls, myApplication.getSessionId());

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
	private class DownloadImage extends Thread {
		private String	url;
		private File	file;

		public DownloadImage(String url, File file) {
			this.url = url;
			this.file = file;
			// The file is created, empty, when the task is built, before run downloads into it; a
			// creation failure is logged and run still tries to write.
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (Exception e) {
					Log.e("控制台", file.getPath() + " 创建失败");
					e.printStackTrace();
				}
			}

		}

		public void run() {
			Activity activity = (Activity) context;
			MyApplication myApplication = (MyApplication) activity.getApplication();

			byte[] bb = ImageUtil.getImage(url, myApplication.getSessionId());

			if (bb != null && bb.length > 0) {
				try {
					BitmapFactory.Options option = new BitmapFactory.Options();
					// Same downsampling rule as the handler, so the cached file is stored at the
					// reduced size.
					int sampleFactor=bb.length/10000;
					if(inSampleSize!=1&&sampleFactor>1){
						option.inSampleSize=sampleFactor;
					}
					Bitmap b = BitmapFactory.decodeByteArray(bb, 0, bb.length,option);
					FileOutputStream out = new FileOutputStream(file);
					// Re-encoded as JPEG at quality 100 whatever the source format, replacing the
					// file's contents.
					b.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

	public Map<String, Bitmap> getImages() {
		return images;
	}

	public void setImages(Map<String, Bitmap> images) {
		// The handler reads this field on each message, so later loads cache into the new map.
		this.images = images;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Later loads take the cache directory from this context and cast it to Activity.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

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

	public void setResource(int resource) {
		this.resource = resource;
	}

	public String[] getFrom() {
		return from;
	}

	/**
	 * getView and update index from and to together, so both arrays are paired by position.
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

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isEnableCache() {
		return enableCache;
	}

	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}

	public View[] getViews() {
		return views;
	}

	/**
	 * update pairs views[i] with the list's item i.
	 */
	public void setViews(View[] views) {
		this.views = views;
	}

	public int getGroupH() {
		return groupH;
	}

	public void setGroupH(int groupH) {
		this.groupH = groupH;
	}
	public int getInSampleSize() {
		return inSampleSize;
	}
	/**
	 * Read at decode time, so it applies to images decoded after the call.
	 */
	public void setInSampleSize(int inSampleSize) {
		this.inSampleSize = inSampleSize;
	}
	/**
	 * getView shows the parent again when a later row has the value.
	 */
	private void hideParent(View v){
		View vp=(View)v.getParent();
		// Hides only parents tagged "isHide"; other parents stay visible.
		if(vp.getTag()!=null&&"isHide".equals(vp.getTag())){
			vp.setVisibility(View.GONE);
		}
	}
	public boolean isBindTag() {
		return bindTag;
	}
	public void setBindTag(boolean bindTag) {
		this.bindTag = bindTag;
	}
	public Runnable getRunnable() {
		return runnable;
	}
	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}
	
}
