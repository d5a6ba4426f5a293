/*
 * Binds a list of row maps to the views of a swipeable row whose left half fills the width and
 * whose right half has a fixed width, and it loads images from URLs in the background. getView
 * pairs each from key with the to view at the same index. For image paths, getView hands a
 * GetBitmap task to a shared pool. That task checks for a cache file named after the URL and posts
 * either the downloaded bytes or a cache hit to the handler. For messages 0 and 100, the handler
 * decodes the image, keeps the bitmap in the images map, shows it and queues DownloadImage to
 * write the file. update rebinds the rows recorded in views from plain objects by reflection,
 * while upDateList, setData and DismantlingDateList turn objects into row maps. The context must
 * be an Activity whose application is MyApplication, because all three background tasks cast it
 * that way.
 */
package com.example.ezh.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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
import com.example.ezh.ShowImageActivity;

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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySimpleAdapterSwipeChat extends SimpleAdapter{
	// 视图内容
	private Context context;
	// 数据
	private List<? extends Map<String,?>> data;
	// 布局
	private int resource;
	// 字段列
	private String[] from;
	// 填充空间
	private int[] to;
	// 右侧布局的宽度
	private int rightWidth;
	/**
	 * Height of the row that getView handled last, read before that row is laid out, so a freshly
	 * inflated row gives 0 and a recycled one gives its old height.
	 */
	public int groupH;
	// 原来的左右布局
	private RelativeLayout item_left;
	/**
	 * Both halves belong to whichever row getView handled last; they are reassigned on every call
	 * and used only within it.
	 */
	private RelativeLayout item_right;
	/**
	 * Each adapter builds its own handler in initHandler, which uses that adapter's context, cache
	 * map and enableCache.
	 */
	private Handler handler;
	// 图片
	private Map<String, Bitmap> images = new HashMap<String, Bitmap>();
	// 是否开启缓存：默认不开启
	private boolean enableCache = false;
	/**
	 * While this stays 1, the handler and DownloadImage decode at full size; any other value makes
	 * them subsample by bytes.length/10000 when that exceeds 1, e.g. 45000 bytes gives a factor of
	 * 4.
	 */
	private int inSampleSize = 1;


	public MySimpleAdapterSwipeChat(Context context,
                                    List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,int rightWidth) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.rightWidth = rightWidth;
		initHandler();
		// The views array has the row count at construction and grows in getView when rows are
		// added later. getView stores into views[position], and update() walks this array in step
		// with its new list.
		views = new View[data.size()];
	}

	/**
	 * Same as the six-argument form, except that enableCache set true makes message 100 also keep
	 * a second decoded copy of the cache file in images.
	 */
	public MySimpleAdapterSwipeChat(Context context,
                                    List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,int rightWidth,boolean enableCache) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.rightWidth = rightWidth;
		this.enableCache = enableCache;
		initHandler();
		views = new View[data.size()];
	}

	/**
	 * The anonymous Handler binds to the looper of the thread running the constructor, so building
	 * the adapter on the main thread makes handleMessage run where views may be changed. Every
	 * message carries the url in its bundle and the target view in obj; 0 also carries downloaded
	 * bytes, while 100 and 110 mean the cache file exists.
	 */
	private void initHandler(){
		// 下载图片消息处理器
		handler = new Handler(){
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View view = (View) msg.obj;
				Bundle data = msg.getData();
				Bitmap bitmap = null;
				// A row recycled for another item since the load began describes that item's url
				// (this url may carry the domain in front), so the image is not shown there.
				if(view.getContentDescription() != null && !data.getString("url").endsWith(view.getContentDescription().toString().replaceAll("<img>", "")))
					view = null;
				String path;
				// A nulled view still lets each case fill the images map, and messages 0 and 100
				// still queue DownloadImage; only the showing is skipped, with the TextView
				// branches' catch absorbing the null.
				switch (msg.what) {
					case 0://网络下载图片加载显示
						ImageView imageView;
						try {
							// 下载图片
							byte[] bytes = data.getByteArray("bytes");
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Used only when inSampleSize is not 1, e.g. 120000 bytes gives a
							// subsampling factor of 12.
							int imageSize = bytes.length/10000;
							if(inSampleSize != 1){
								if(imageSize > 1){
									options.inSampleSize = imageSize;
								}
							}
							bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);
							// 缓存
							String newUrl = data.getString("url").replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", "");
							images.put(newUrl, bitmap);
						} catch (Exception e) {}

						// 显示图片
						if(bitmap != null && view instanceof ImageView){
							imageView = (ImageView)view;
							// Only views tagged user.imgPath get the circular crop; other image
							// views show the bitmap as decoded.
							if("user.imgPath".equals(imageView.getTag())){
								bitmap = BitmapUtil.createCircleImage(bitmap, 120);// 生成圆形头像
							}
							imageView.setImageBitmap(bitmap);
						} else if(bitmap != null && view instanceof ImageButton){
							ImageButton imageBtn = (ImageButton) view;
							if("user.imgPath".equals(view.getTag())){
								bitmap = BitmapUtil.createCircleImage(bitmap, 120);
							}
							imageBtn.setImageBitmap(bitmap);
						} else {//给textview添加背景图
							// Any view that is neither an ImageView nor an ImageButton lands here.
							// A TextView is resized to the bitmap's pixel size, e.g. 300 by 200,
							// and given the rounded bitmap as its background; any failure ends in
							// the catch.
							try {
								TextView btn = (TextView) view;
								bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, 20);
								//设置TextView调整到固定适合比例，防止成圆形
								double wN = bitmap.getWidth();
								double hN = bitmap.getHeight();
								android.view.ViewGroup.LayoutParams layoutParams = btn.getLayoutParams();
								layoutParams.height = (int)hN;
								layoutParams.width = (int)wN;
								btn.setLayoutParams(layoutParams);
								BitmapDrawable db = new BitmapDrawable(context.getResources(), bitmap);
								int sdk = Build.VERSION.SDK_INT;
								// setBackground exists from API 16, so older devices use
								// setBackgroundDrawable.
								if(sdk >= Build.VERSION_CODES.JELLY_BEAN)
									btn.setBackground(db);
								else
									btn.setBackgroundDrawable(db);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The bundle url here is the value as bound, so a relative one gets the
						// domain prefixed before download; one containing http anywhere is used as
						// it is.
						path = data.getString("url");
						if(path.indexOf("http") == -1){
							path = URLUtil.getDomainName() + data.getString("url");
						}
						// 保存图片
						ThreadExecutorUtil.getPool().execute(new DownloadImage(path,new File(context.getCacheDir().getPath() + "/" + "/" +data.getString("url").replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", ""))));
						break;
					case 100:
						ImageView imageView2;
						//获取相对地址作为key
						String url = data.getString("url").replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", "");
						try {
							// 本地获取图片到内存缓存
							if(images.containsKey(url)){
								bitmap = images.get(url);
							} else {
								FileInputStream fis = new FileInputStream(context.getCacheDir().getPath() + "/" + url);
								bitmap = BitmapFactory.decodeStream(fis);
								fis.close();
								// 缓存
								images.put(url, bitmap);
							}
						} catch (Exception e) {}

						// 显示图片
						if(bitmap != null && view instanceof ImageView){
							imageView2 = (ImageView)view;
							if("user.imgPath".equals(view.getTag())){
								bitmap = BitmapUtil.createCircleImage(bitmap, 120);// 生成圆形头像
							}
							imageView2.setImageBitmap(bitmap);
						} else if(bitmap != null && view instanceof ImageButton){
							ImageButton imageBtn = (ImageButton) view;
							if("user.imgPath".equals(view.getTag())){
								bitmap = BitmapUtil.createCircleImage(bitmap, 120);
							}
							imageBtn.setImageBitmap(bitmap);
						} else {//给textview添加背景图
							try {
								TextView btn = (TextView) view;
								bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, 20);
								//设置TextView调整到固定适合比例，防止成圆形
								double wN = bitmap.getWidth();
								double hN = bitmap.getHeight();
								android.view.ViewGroup.LayoutParams layoutParams = btn.getLayoutParams();
								layoutParams.height = (int)hN;
								layoutParams.width = (int)wN;
								btn.setLayoutParams(layoutParams);
								BitmapDrawable db = new BitmapDrawable(context.getResources(), bitmap);
								int sdk = Build.VERSION.SDK_INT;
								if(sdk >= Build.VERSION_CODES.JELLY_BEAN)
									btn.setBackground(db);
								else
									btn.setBackgroundDrawable(db);
							} catch (Exception e) {}
						}

						// 获取本地文件，判断是否开启缓存
						try {
							// With enableCache, the file is decoded a second time and stored under
							// a key that keeps the domain, unlike the key used above.
							FileInputStream fileInputStream = new FileInputStream(context.getCacheDir().getPath() + "/" + url);
							if(enableCache){
								images.put(data.getString("url").replaceAll(".app|[/?=]", ""), BitmapFactory.decodeStream(fileInputStream));
							}
							fileInputStream.close();
						} catch (IOException e) {}

						// 更新本地缓存
						path = data.getString("url");
						if(path.indexOf("http") == -1){
							path = URLUtil.getDomainName() + data.getString("url");
						}
						// This runs after every message 100, so the cache file is refreshed from
						// the network each time it is shown from disk.
						ThreadExecutorUtil.getPool().execute(new DownloadImage(path, new File(context.getCacheDir().getPath() + "/" + "/" + url)));
						break;
					// Sent only by GetLocalBitmap. It reads memory or the file like 100 but queues
					// no download and shows only on ImageView and ImageButton, so a TextView gets
					// nothing from it.
					case 110://本地更新读取图片
						ImageView imageView3;
						//获取相对地址作为key
						String urlLoc = data.getString("url").replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", "");
						try {
							if(images.containsKey(urlLoc)){
								bitmap = images.get(urlLoc);
							} else {
								FileInputStream fis = new FileInputStream(context.getCacheDir().getPath() + "/" + urlLoc);
								bitmap = BitmapFactory.decodeStream(fis);
								fis.close();
								images.put(urlLoc, bitmap);
							}
						} catch (Exception e) {}

						// 显示图片
						if(bitmap != null && view instanceof ImageView){
							imageView3 = (ImageView)view;
							if("user.imgPath".equals(view.getTag())){
								bitmap = BitmapUtil.createCircleImage(bitmap, 120);// 生成圆形头像
							}
							imageView3.setImageBitmap(bitmap);
						} else if(bitmap != null && view instanceof ImageButton){
							ImageButton imageBtn = (ImageButton) view;
							if("user.imgPath".equals(view.getTag())){
								bitmap = BitmapUtil.createCircleImage(bitmap, 120);
							}
							imageBtn.setImageBitmap(bitmap);
						}
						break;
					default:
						break;
				}
			}
		};
	}


	/**
	 * 自定义的Adapter的适配器
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Maps view ids to views and is kept as the row's tag, so a recycled row skips
		// findViewById for ids it has already looked up.
		Map<Integer, View> maps = new HashMap<Integer, View>();
		// A recycled view no longer shows the row it was last stored for.
		int shown = Arrays.asList(views).indexOf(convertView);
		if(convertView != null && shown >= 0)
			views[shown] = null;
		if(data.size() > 0){
			// A new row gets this map as its tag at once; a recycled row reuses its map only when
			// its tag is non-empty.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(resource, null);
				convertView.setTag(maps); 
			} else if(convertView.getTag() != null && convertView.getTag().toString().length() > 0){
				maps = (Map<Integer, View>) convertView.getTag();
			}
		}
		
		// tag标签初始化判断
		boolean isInit = false;
		// Every row that has a tag counts as initialised, so the tag is written back after
		// binding.
		if(convertView.getTag() != null){
			isInit = true;
		}
		
		//获取该行布局实例对象
		if(maps.containsKey(R.id.item_left)){
			item_left = (RelativeLayout)maps.get(R.id.item_left);
		} else {
			item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
		}
		if(maps.containsKey(R.id.item_right)){
			item_right = (RelativeLayout)maps.get(R.id.item_right);
		} else {
			item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
		}
		/**此处的lp1和lp2是用来设置item_left和item_right的宽高*/
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(rightWidth,LinearLayout.LayoutParams.MATCH_PARENT);
		item_right.setLayoutParams(lp2);
		groupH = convertView.getHeight();
		
		// views holds at each position the view that shows that row, or null.
		if(views.length <= position)
			views = Arrays.copyOf(views, position + 1);
		// When the list has grown, the array is extended to position + 1, e.g. 3 slots and
		// position 5 give 6 slots with nulls at 3 and 4.
		views[position] = convertView;
		
		try {
			int i = 0;
			// to and from are paired by index i, so from needs at least as many entries as to. Any
			// exception, such as a non-Boolean bound to a CheckBox, stops binding the rest of this
			// row but still returns the view.
			for(Integer id : to){
				View view;
				if(!maps.containsKey(id)){
					view = convertView.findViewById(id);
					maps.put(id, view);
				} else {
					view= maps.get(id);
				}
				Object tempValue = data.get(position).get(from[i]);
				if(tempValue != null) {
					if(view instanceof ImageView || view instanceof ImageButton) {
						// The test ignores case, and the extension must not start the string, e.g.
						// a.PNG matches; the task runs in the pool and posts back to the handler.
						if((tempValue.toString().toLowerCase().indexOf(".jpg") > 0) ||
						   (tempValue.toString().toLowerCase().indexOf(".jpeg") > 0) ||
						   (tempValue.toString().toLowerCase().indexOf(".gif") > 0) ||
						   (tempValue.toString().toLowerCase().indexOf(".bmp") > 0) ||
						   (tempValue.toString().toLowerCase().indexOf(".png") > 0)){
							ThreadExecutorUtil.getPool().execute(new GetBitmap(view, tempValue.toString()));

						}
						// The handler compares this description with the url it loaded, to tell
						// whether the view still shows the same item.
						view.setContentDescription(tempValue.toString());
					} else if(view instanceof CheckBox) {
						CheckBox checkBox = (CheckBox)view;
						checkBox.setChecked((Boolean)tempValue);
					} else if(view instanceof TextView){
						TextView textView = (TextView)view;
						// Timestamp extends Date, so both branches print the same pattern.
						if(tempValue instanceof Timestamp){
							Timestamp t = (Timestamp)tempValue;
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							textView.setText(sdf.format(t));
						} else if(tempValue instanceof Date){
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							textView.setText(sdf.format((Date)tempValue));
						} else if(tempValue.toString().indexOf("<img>") >= 0){
							if((tempValue.toString().toLowerCase().indexOf(".jpg") > 0) ||
							   (tempValue.toString().toLowerCase().indexOf(".jpeg") > 0) || 
							   (tempValue.toString().toLowerCase().indexOf(".gif") > 0) || 
							   (tempValue.toString().toLowerCase().indexOf(".bmp") > 0) || 
							   (tempValue.toString().toLowerCase().indexOf(".png") > 0)){
								view.setContentDescription(tempValue.toString());
								textView = (TextView)view;
								textView.setText("[点击查看图片]");
								textView.setClickable(true);
								textView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										context.startActivity(new Intent(context,ShowImageActivity.class).putExtra("url", v.getContentDescription().toString().replaceAll("<img>", "")));
									}
								});
							}
						} else {
							textView.setText(tempValue.toString());
						}
					} else if(view instanceof Button){
						Button button = (Button)view;
						button.setText(tempValue.toString());
					} else if(view instanceof EditText) {
						EditText editText = (EditText)view;
						editText.setText(tempValue.toString());
					} else if(view instanceof RatingBar){
						RatingBar ratingBar = (RatingBar)view;
						ratingBar.setRating(Float.parseFloat(tempValue.toString()));
					}
					// A parent hidden for a missing value, when this view last showed another row,
					// is shown again.
					if(view != null && "isHide".equals(((View) view.getParent()).getTag()))
						((View) view.getParent()).setVisibility(View.VISIBLE);
				} else {
					// A null value leaves the view's old content and hides its parent when that
					// parent is tagged isHide.
					hideParent(view);
				}
				i++;
			}
			if(isInit){
				// A new row's tag is already this same map object, so this write keeps the tag
				// pointing at the filled map.
				convertView.setTag(maps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	//原convertView集合,作为适配器数据源
	private View[] views;

	/**
	 * 更新适配器数据
	 * @param newList
	 */
	public void update(List newList){
		try {
			int i = 0;
			// The index i selects both the view that shows row i and the object in newList, so
			// newList needs at least views.length entries; rows with no view are skipped. Any
			// exception ends the whole update silently and leaves the later rows unchanged.
			for(View convertView : views){
				if(convertView == null){
					i++;
					continue;
				}
				int j = 0;
				for(Integer id : to){
					String attName = from[j];
					// The entry is a plain object, not a map, and its values are read by field
					// name.
					Object item = newList.get(i);
					Object value = null;
					// A dotted name such as user.imgPath splits on non-word characters into user
					// and imgPath, each read by getValue; a null step makes every later step null.
					if(attName.indexOf(".") > 0){
						String[] attnameArrays = attName.split("\\W");
						// 逐级取嵌套属性
						value = item;
						for(String str : attnameArrays){
							value = getValue(value, str);
						}
					} else {
						// getDeclaredField finds only fields declared on the object's own class.
						// An inherited or missing field binds nothing; the other fields and rows
						// are still updated.
						Field attribute;
						try {
							attribute = item.getClass().getDeclaredField(from[j]);
						} catch (NoSuchFieldException e) {
							j++;
							continue;
						}
						boolean accessible = attribute.isAccessible();
						attribute.setAccessible(true);
						// 属性
						char[] str = attName.toCharArray();
						// The getter name is the field name with its first lowercase letter
						// raised, e.g. name becomes getName; a public getter wins, and the field
						// is read directly if the getter is missing or fails.
						if(str[0] >= 'a' && str[0] <= 'z'){
							str[0] -= 32;
						}
						attName = "get" + new String(str, 0, str.length);
						try {
							Method method = item.getClass().getMethod(attName);
							value = method.invoke(item);
						} catch (Exception e) {
							value = attribute.get(item);
						}
						attribute.setAccessible(accessible);
					}

					// update looks the view up each time instead of using the row's tag map.
					View view = convertView.findViewById(id);
					if(value != null){
						if(view instanceof ImageView || view instanceof ImageButton) {
							if((value.toString().toLowerCase().indexOf(".jpg") > 0) || 
							   (value.toString().toLowerCase().indexOf(".jpeg") > 0) || 
							   (value.toString().toLowerCase().indexOf(".gif") > 0) || 
							   (value.toString().toLowerCase().indexOf(".bmp") > 0) || 
							   (value.toString().toLowerCase().indexOf(".png") > 0)){
								// Images go through GetLocalBitmap, so a cache hit shows the file
								// without downloading it again.
								ThreadExecutorUtil.getPool().execute(new GetLocalBitmap(view, value.toString()));
							}
							view.setContentDescription(value.toString());
						} else if(view instanceof CheckBox) {
							CheckBox checkBox = (CheckBox)view;
							checkBox.setChecked((Boolean)value);
						} else if(view instanceof TextView){
							TextView textView = (TextView)view;
							if(value instanceof Timestamp){
								Timestamp t = (Timestamp)value;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								textView.setText(sdf.format(t));
							} else if(value instanceof Date){
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								textView.setText(sdf.format((Date)value));
							} else if(value.toString().indexOf("<img>") >= 0){
								if((value.toString().toLowerCase().indexOf(".jpg") > 0) || 
								   (value.toString().toLowerCase().indexOf(".jpeg") > 0) || 
								   (value.toString().toLowerCase().indexOf(".gif") > 0) || 
								   (value.toString().toLowerCase().indexOf(".bmp") > 0) || 
								   (value.toString().toLowerCase().indexOf(".png") > 0)){
									// The <img> marker is removed for the lookup, but message 110
									// does not show anything on a TextView, so only a missing
									// file, which leads to message 0, sets its background.
									ThreadExecutorUtil.getPool().execute(new GetLocalBitmap(view, value.toString().replaceAll("<img>", "")));
								}
								// 发送图片描述
								view.setContentDescription(value.toString());
							} else {
								textView.setText(value.toString());
							}
							
						} else if(view instanceof Button){
							Button button = (Button)view;
							button.setText(value.toString());
						} else if(view instanceof EditText) {
							EditText editText = (EditText)view;
							editText.setText(value.toString());
						} else if(view instanceof RatingBar){
							RatingBar ratingBar = (RatingBar)view;
							ratingBar.setRating(Float.parseFloat(value.toString()));
						}
					}
					j++;
				}
				i++;
			}
		} catch (Exception e) {}
	}

	/**
	 * The list SimpleAdapter received, which drives the row count, is refilled in place. Nothing
	 * here notifies the list.
	 */
	public void upDateList(List newList){
		try {
			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			// Each object becomes a map of every field declared on its own class, keyed by field
			// name; inherited fields are left out and no dotted keys are made. The old rows are
			// cleared only after all objects convert, so a failure part way leaves them in place.
			for (Object object : newList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				Field[] fields = object.getClass().getDeclaredFields();
				for (Field field : fields) {
					// 记录可访问性
					boolean accessible = field.isAccessible();
					field.setAccessible(true);
					// 属性
					char[] str = field.getName().toCharArray();
					if(str[0] >= 'a' && str[0] <= 'z'){
						str[0] -= 32;
					}
					String getterName = "get" + new String(str, 0, str.length);
					Object value = null;
					try {
						Method method = object.getClass().getMethod(getterName);
						value = method.invoke(object);
					} catch (Exception e) {
						value = field.get(object);
					}
					map.put(field.getName(), value);
					field.setAccessible(accessible);
				}
				data.add(map);
			}
			((List) this.data).clear();
			((List) this.data).addAll(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新单个适配器属性字典
	 * @param atrri
	 * @param atrriValue
	 * @param index
	 */
	@SuppressWarnings("unchecked")
	public void upDateAttribute(String atrri,Object atrriValue,int index){
		try {
			// The row map is changed in place, and the shown view changes only when getView runs
			// again for that row; an index out of range is printed and ignored.
			Map<String, Object> map = (Map<String, Object>) data.get(index);
			map.put(atrri, atrriValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 把List列表解构成适配器数据
	 * @param newList
	 * @return List列表解构
	 */
	public List<HashMap<String, Object>> DismantlingDateList(List newList){
		// Keys follow from's order in a LinkedHashMap. A dotted name keeps its full text as the
		// key, e.g. user.imgPath, while a plain name is stored under the field's name.
		List<HashMap<String, Object>> data = null;
		try {
			data = new ArrayList<HashMap<String, Object>>();
			for (Object object : newList) {
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				for (String attname : from) {
					if(attname.indexOf(".") > 0){
						Object value = object;
						String[] attnameArrays = attname.split("\\W");
						for(String str : attnameArrays){
							value = getValue(value, str);
						}
						map.put(attname, value);
					} else {
						// A missing plain field throws here, and the outer catch turns the whole
						// result into null, whereas a missing nested step only gives a null value.
						Field field = object.getClass().getDeclaredField(attname);
						// 记录可访问性
						boolean accessible = field.isAccessible();
						field.setAccessible(true);
						// 属性
						char[] str = field.getName().toCharArray();
						if(str[0] >= 'a' && str[0] <= 'z'){
							str[0] -= 32;
						}
						// 是否存在Get方法
						String getterName = "get" + new String(str, 0, str.length);
						Object value = null;
						try {
							Method method = object.getClass().getMethod(getterName);
							value = method.invoke(object);
						} catch (Exception e) {
							value = field.get(object);
						}
						map.put(field.getName(), value);
						field.setAccessible(accessible);
					}
				}
				data.add(map);
			}
		} catch (Exception e) {
			data = null;
		}
		return data;
	}
	
	// 保存Bitmap为本地文件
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
	 * Reads one field by name from the object's own class, preferring the getter and falling back
	 * to the field. Any failure, including a null object, gives null, and the field's
	 * accessibility is restored after a successful read.
	 */
	protected Object getValue(Object object, String attName) {
		Object value = null;
		try {
			Field field = object.getClass().getDeclaredField(attName);
			// 记录可访问性
			boolean accessible = field.isAccessible();
			field.setAccessible(true);
			// 属性
			char[] str = field.getName().toCharArray();
			if(str[0] >= 'a' && str[0] <= 'z'){
				str[0] -= 32;
			}
			String getterName = "get" + new String(str, 0, str.length);
			try {
				Method method = object.getClass().getMethod(getterName);
				value = method.invoke(object);
			} catch (Exception e) {
				value = field.get(object);
			}
			field.setAccessible(accessible);
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * 当数据源填充父容器为空时，动态隐藏父容器，类似隐藏LinearLayout这种父容器
	 * @param view                     当前View视图
	 */
	private void hideParent(View view){
		// Only a parent tagged "isHide" is hidden; getView shows it again when a later row has the
		// value.
		View vp = (View) view.getParent();
		if(vp.getTag() != null && "isHide".equals(vp.getTag())){
			vp.setVisibility(View.GONE);
		}
	}

	// 获取图片缓存
	public Map<String, Bitmap> getImages() {
		return images;
	}

	// 设置图片缓存
	public void setImages(Map<String, Bitmap> images) {
		// The handler reads and fills this map when messages arrive, so a map shared between
		// adapters also shares their decoded bitmaps.
		this.images = images;
	}
	
	
	// 获取上下文
	public Context getContext() {
		return context;
	}

	// 设置上下文
	public void setContext(Context context) {
		// The background tasks cast this context to Activity, and the handler uses it for the
		// cache directory and for resources.
		this.context = context;
	}

	// 获取数据
	public List<? extends Map<String, ?>> getData() {
		return data;
	}

	// 设置数据
	public void setData(List<? extends Map<String, ?>> data) {
		// The list handed to SimpleAdapter's constructor, which drives its count, is refilled in
		// place with the new rows, so the count follows the list shown.
		List rows = new ArrayList(data);
		((List) this.data).clear();
		((List) this.data).addAll(rows);
	}

	// 获取当前布局资源
	public int getResource() {
		return resource;
	}

	// 设置当前布局资源
	public void setResource(int resource) {
		// Only rows that getView inflates afterwards use the new layout; recycled rows keep the
		// old one.
		this.resource = resource;
	}

	// 获取map的key注入
	public String[] getFrom() {
		return from;
	}

	// 设置map的key注入
	public void setFrom(String[] from) {
		// getView and update index from by the position in to, so the two arrays must be set so
		// they line up.
		this.from = from;
	}

	// 获取当前视图组件
	public int[] getTo() {
		return to;
	}

	// 设置当前视图组件
	public void setTo(int[] to) {
		this.to = to;
	}

	// 获取信息处理器
	public Handler getHandler() {
		return handler;
	}

	// 设置消息处理器
	public void setHandler(Handler handler) {
		// The tasks read this field when they send, so messages from tasks still running go to the
		// new handler.
		this.handler = handler;
	}
	
	// 根据URL保存图片到本地
	private class DownloadImage extends Thread{
		
		// 图片地址
		private String url;
		
		// 保存的文件
		private File file;
		
		/**
		 * An empty file is created at once if none exists, so a GetBitmap for the same url that
		 * runs before the write finishes finds the file and sends message 100.
		 */
		public DownloadImage(String url, File file) {
			super();
			this.url = url;
			this.file = file;
			if(!file.exists()){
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
			MyApplication myApplication = (MyApplication) activity.getApplication();
			// The fetch uses MyApplication's session id, and nothing is written when the result is
			// null or empty.
			byte[] bytes = ImageUtil.getImage(url, myApplication.getSessionId());
			if(bytes != null && bytes.length > 0){
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					int imageSize = bytes.length/10000;
					if(inSampleSize != 1){
						if(imageSize > 1){
							options.inSampleSize = imageSize;
						}
					}
					// The image is decoded and re-encoded as JPEG at quality 100 instead of saving
					// the fetched bytes, so a cache file for a PNG or GIF holds JPEG data.
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;  
				    int quality = 100;  
				    OutputStream stream = null;  
				    try {  
				        stream = new FileOutputStream(file);  
				    } catch (FileNotFoundException e) {  
				        e.printStackTrace();  
				    } 
				    bitmap.compress(format, quality, stream);
				    stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	};
	
	// 网络获取图片
	class GetBitmap extends Thread {
		private String url;
		private View view;

		public GetBitmap(View view, String url) {
			this.view = view;
			this.url = url;
		}

		@Override
		public void run() {
			super.run();

			Activity activity = (Activity) context;
			MyApplication myApplication = (MyApplication) activity.getApplication();
			Message msg = new Message();
			Bundle data = msg.getData();
			// 获取缓存文件，判断是否已缓存
			File file = new File(context.getCacheDir().getPath() + "/" + url.replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", ""));
			String newUrl;
			if (file == null || !file.exists()) {
				newUrl = url;
				if(newUrl.indexOf("http") == -1){
					newUrl = URLUtil.getDomainName() + url;
				}
				byte[] bytes = ImageUtil.getImage(newUrl,myApplication.getSessionId());
				if (bytes != null && bytes.length > 0) {
					// 存储到bundle中
					data.putByteArray("bytes", bytes);
					data.putString("url", url);
					msg.setData(data);
					msg.obj = view;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			} else {
				newUrl = url;
				if(newUrl.indexOf("http") == -1){
					newUrl = URLUtil.getDomainName() + url;
				}
				data.putString("url", newUrl);
				msg.setData(data);
				msg.obj = view;
				msg.what = 100;
				handler.sendMessage(msg);
			}
		}
	}
	
	// 本地获取图片
		class GetLocalBitmap extends Thread {
			private String url;
			private View view;

			public GetLocalBitmap(View view, String url) {
				this.view = view;
				this.url = url;
			}

			@Override
			public void run() {
				super.run();

				Activity activity = (Activity) context;
				MyApplication myApplication = (MyApplication) activity.getApplication();
				Message msg = new Message();
				Bundle data = msg.getData();
				// 获取缓存文件，判断是否已缓存
				File file = new File(context.getCacheDir().getPath() + "/" + url.replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", ""));
				String newUrl;
				if (file == null || !file.exists()) {
					newUrl = url;
					if(newUrl.indexOf("http") == -1){
						newUrl = URLUtil.getDomainName() + url;
					}
					byte[] bytes = ImageUtil.getImage(newUrl, myApplication.getSessionId());
					if (bytes != null && bytes.length > 0) {
						// 存储到bundle中
						data.putByteArray("bytes", bytes);
						data.putString("url", url);
						msg.setData(data);
						msg.obj = view;
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} else {
					newUrl = url;
					if(newUrl.indexOf("http") == -1){
						newUrl = URLUtil.getDomainName() + url;
					}
					data.putString("url", newUrl);
					msg.setData(data);
					msg.obj = view;
					msg.what = 110;
					handler.sendMessage(msg);
				}
			}
		}
}
