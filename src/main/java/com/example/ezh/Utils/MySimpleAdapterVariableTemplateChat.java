/*
 * Binds a list of row maps to list rows whose layout can differ per row: the value under the
 * ItemWhere key picks a layout id from items, each from[i] value is written into the child view
 * with id to[i], and image values start jobs on ThreadExecutorUtil's pool. Those jobs either find
 * the image's cache file or fetch the bytes with the application's session id, then post a Message
 * carrying the target view to the adapter's handler, which decodes, reshapes and applies the
 * bitmap on the handler's thread. getView records in views which view shows each position, and
 * update later walks that list to rebind rows from plain objects read by reflection. Content
 * descriptions carry state: a row root holds its layout id as text, and an image view holds the
 * url it should show.
 */
package com.example.ezh.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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
import com.example.ezh.ui.RoundImageView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks each row's layout from items, keyed by the row's ItemWhere value, binds from[i] to view id
 * to[i], and loads images on the thread pool, applying them through the adapter's own handler.
 */
public class MySimpleAdapterVariableTemplateChat extends SimpleAdapter {
	private Context context;
	/**
	 * The very list given to the constructor; setData refills it in place and upDateAttribute
	 * edits its maps, so SimpleAdapter's count and getView both see those changes.
	 */
	private List<? extends Map<String, ?>> data;
	private int resource;
	/**
	 * Parallel to to: from[i] is the row key (in update, a field name or dotted path) for the view
	 * with id to[i]; the loops run over to, so from needs at least as many entries, or binding
	 * throws and the rest of the row is skipped.
	 */
	private String[] from; 
	private int[] to;
	private boolean enableCache=false; //是否緩存圖片
	/**
	 * Built once per adapter in the constructor; decoded bitmaps reach views only through its
	 * handleMessage.
	 */
	private Handler handler;
	public int groupH;
	private String ItemWhere;  //Item类型显示判断依据字段名
	/**
	 * Maps each row's ItemWhere value to a layout resource id; that id, as text, is also stored as
	 * the row root's content description so getView can tell whether a recycled row has the right
	 * layout.
	 */
	private Map<Object, Integer> items; //Item
	private List<View> views=new ArrayList<View>();  //所有项目布局得到的视图
	/**
	 * Decoded bitmaps keyed by cache file name, read and written only in handleMessage; entries
	 * are never removed, and once a key is present this adapter no longer reads that file, even
	 * after DownloadImage rewrites it.
	 */
	private Map<String, Bitmap>images=new HashMap<String, Bitmap>(); //缓存的图片
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param data  数据
	 * @param resource  列表项视图
	 * @param from  字段
	 * @param to   视图中对应的UI组件ID
	 * @param ItemWhere  Item类型显示判断依据字段名
	 * @param items  Item
	 */
	public MySimpleAdapterVariableTemplateChat(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,String ItemWhere,Map<Object, Integer> items) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data=data;
		this.resource = resource;
		this.from=from;
		this.to=to;
		this.ItemWhere=ItemWhere;
		this.items=items;
		// The field has only just been initialized, so the test always passes and every adapter
		// gets its own handler.
		if(handler==null)
			initHandler();
	}
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param data  数据
	 * @param resource  列表项视图
	 * @param from  字段
	 * @param to   视图中对应的UI组件ID
	 * @param ItemWhere  Item类型显示判断依据字段名
	 * @param items  Item
	 * @param enableCache  是否缓存视图
	 */
	public MySimpleAdapterVariableTemplateChat(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,String ItemWhere,Map<Object, Integer> items,boolean enableCache) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data=data;
		this.resource = resource;
		this.from=from;
		this.to=to;
		this.ItemWhere=ItemWhere;
		this.items=items;
		if(handler==null)
			initHandler();
		this.enableCache=enableCache;
	} 
	
	private void initHandler(){
		// Each adapter builds its own handler, whose callbacks use that adapter's context and images
		// map. new Handler() binds to the looper of the constructing thread, so build the adapter on
		// the main thread; image views are then changed only there.
		handler=new Handler(){
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View view=((View)msg.obj);
				Bundle bundle=msg.getData();
				// A row recycled for another item since the load began describes that item's url
				// (this url may carry the domain in front), so the image is not shown there.
				if(view.getContentDescription()!=null && !bundle.getString("url").endsWith(view.getContentDescription().toString().replaceAll("<img>", "")))
					view=null;
				Bitmap bitmap=null;
				switch (msg.what) {
				case 100:   //缓存性图片加载
					// Cache file name: the domain text is removed, then every match of the
					// pattern; GetBitmap, GetLocalBitmap and DownloadImage apply the same steps,
					// so all of them agree on one file.
					String url=bundle.getString("url").replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", "");
					// A missing or unreadable file throws here and is swallowed, leaving bitmap
					// null.
					try {
						if(images.containsKey(url)) 
							bitmap=images.get(url);
						else{
							FileInputStream fis=new FileInputStream(context.getCacheDir().getPath()+"/"+url);
							bitmap=android.graphics.BitmapFactory.decodeStream(fis);
							fis.close();
							images.put(url, bitmap);
						}
					} catch (Exception e) {
					}
					if(bitmap!=null && view instanceof ImageView){
						ImageView imageView=(ImageView) view;
						// Views tagged "user.imgPath" get a circular crop of size 120 from
						// BitmapUtil; other image views show the bitmap as decoded.
						if("user.imgPath".equals(view.getTag()))
							bitmap=BitmapUtil.createCircleImage(bitmap, 120);
						imageView.setImageBitmap(bitmap);
					}else if(bitmap!=null && view instanceof RoundImageView){
						RoundImageView roundImageView=(RoundImageView) view;
						roundImageView.setImageBitmap(bitmap);
					} else if(bitmap!=null && view instanceof  ImageButton){
						ImageButton imageButton=(ImageButton) view;
						if("user.imgPath".equals(view.getTag()))
							bitmap=BitmapUtil.createCircleImage(bitmap, 120);
						imageButton.setImageBitmap(bitmap);
					}else{
						// Any other view, including one cleared as stale above, is treated as a
						// TextView: the bitmap with 20-pixel rounded corners becomes its
						// background, the view is sized to it (a 300x200 bitmap makes it 300 wide
						// and 200 high) and its text is cleared; a null view or bitmap throws and
						// is swallowed, so nothing changes.
						try {
							TextView textView = (TextView)view;
							bitmap=BitmapUtil.getRoundedCornerBitmap(bitmap,20);
							double btmw = bitmap.getWidth(), btmh = bitmap.getHeight();
							ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();//取控件view当前的布局参数 
							layoutParams.height = (int) btmh;// 控件的高设成图片的高
							layoutParams.width = (int) btmw;// 控件的宽设成图片的宽
							textView.setLayoutParams(layoutParams); //使设置好的布局参数应用到控件
							BitmapDrawable bd= new BitmapDrawable(context.getResources(), bitmap);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								textView.setBackground(bd);
							} else {
								textView.setBackgroundDrawable(bd);
							}
							textView.setText("");
						} catch (Exception e) {
						}
					}
					// After the cached copy is shown, the image is fetched again on the pool and
					// written over the same cache file; the view is not updated from that
					// download.
					String path=bundle.getString("url");
					if(path.indexOf("http")==-1)
						path=URLUtil.getDomainName()+bundle.getString("url");
					ThreadExecutorUtil.getPool().execute(new DownloadImage(path, new File(context.getCacheDir().getPath()+"/"+bundle.getString("url").replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", ""))));
					break;
				case 110:   //缓存性本地图片加载
					// Same lookup and display as case 100, but no refresh download follows.
					String url2=bundle.getString("url").replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", "");
					try {
						if(images.containsKey(url2))
							bitmap=images.get(url2);
						else{
							FileInputStream fis=new FileInputStream(context.getCacheDir().getPath()+"/"+url2);
							bitmap=android.graphics.BitmapFactory.decodeStream(fis);
							fis.close();
							images.put(url2, bitmap);
						}
					} catch (Exception e) {
					}
					if(bitmap!=null && view instanceof ImageView){
						ImageView imageView=(ImageView) view;
						if("user.imgPath".equals(view.getTag()))
							bitmap=BitmapUtil.createCircleImage(bitmap, 120);
						imageView.setImageBitmap(bitmap);
					}else if(bitmap!=null && view instanceof RoundImageView){
						RoundImageView roundImageView=(RoundImageView) view;
						roundImageView.setImageBitmap(bitmap);
					} else if(bitmap!=null && view instanceof  ImageButton){
						ImageButton imageButton=(ImageButton) view;
						if("user.imgPath".equals(view.getTag()))
							bitmap=BitmapUtil.createCircleImage(bitmap, 120);
						imageButton.setImageBitmap(bitmap);
					}else{
						try {
							TextView textView = (TextView)view;
							bitmap=BitmapUtil.getRoundedCornerBitmap(bitmap,20);
							double btmw = bitmap.getWidth(), btmh = bitmap.getHeight();
							ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();//取控件view当前的布局参数
							layoutParams.height = (int) btmh;// 控件的高设成图片的高
							layoutParams.width = (int) btmw;// 控件的宽设成图片的宽
							textView.setLayoutParams(layoutParams); //使设置好的布局参数应用到控件
							BitmapDrawable bd= new BitmapDrawable(context.getResources(), bitmap);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								textView.setBackground(bd);
							} else {
								textView.setBackgroundDrawable(bd);
							}
							textView.setText("");
						} catch (Exception e) {
						}
					}
					break;
				case 0:	 //非缓存性图片加载
					try {
						// Bytes fetched directly by GetBitmap or GetLocalBitmap; they are decoded
						// and shown but never put into images or onto disk, and a missing array
						// throws here and is swallowed.
						bitmap = BitmapFactory.decodeByteArray(bundle.getByteArray("bytes"), 0, bundle.getByteArray("bytes").length);
					} catch (Exception e) {
					}
					if(bitmap!=null && view instanceof ImageView){
						ImageView imageView=((ImageView)view);
						if("user.imgPath".equals(view.getTag()))
							bitmap=BitmapUtil.createCircleImage(bitmap, 120);
						imageView.setImageBitmap(bitmap);
					}else if(bitmap!=null && view instanceof  ImageButton){
						ImageButton imageButton=(ImageButton) view;
						if("user.imgPath".equals(view.getTag()))
							bitmap=BitmapUtil.createCircleImage(bitmap, 120);
						imageButton.setImageBitmap(bitmap);
					}else{
						try {
							TextView textView = (TextView)view;
							bitmap=BitmapUtil.getRoundedCornerBitmap(bitmap,20);
							double btmw = bitmap.getWidth(), btmh = bitmap.getHeight();
							ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();//取控件view当前的布局参数
							layoutParams.height = (int) btmh;// 控件的高设成图片的高
							layoutParams.width = (int) btmw;// 控件的宽设成图片的宽
							textView.setLayoutParams(layoutParams); //使设置好的布局参数应用到控件
							BitmapDrawable bd= new BitmapDrawable(context.getResources(), bitmap);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								textView.setBackground(bd);
							} else {
								textView.setBackgroundDrawable(bd);
							}
							textView.setText("");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 更新项目属性
	 * @param AttributeName 项目属性名
	 * @param AttributeValue 属性值
	 * @param index 项目下标
	 */
	public void upDateAttribute(String AttributeName,Object AttributeValue,int index){
		try {
			// Edits the row map in place; nothing notifies the list, so the change shows only when
			// getView next binds that row, and a bad index or a map that rejects put is logged and
			// ignored.
			Map m=data.get(index);
			
			m.put(AttributeName, AttributeValue);
		} catch (Exception e) {
			Log.e("控制台", e.toString());
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		// Holder from view id to child view: taken from the tag of a reused row, otherwise filled
		// by findViewById below and stored as the tag of a new row.
		Map<Integer, View> map=new HashMap<Integer, View>();
		boolean isInit=false;
		// A recycled view no longer shows the row it was last stored for.
		int shown=views.indexOf(cv);
		if(cv!=null&&shown>=0)
			views.set(shown, null);
		final Map<String, ?> baseData=data.get(position);
		Object itemId=baseData.get(ItemWhere);
		if(data.size()>0){
			boolean isNEW=false; //是否是新视图
			// A recycled row is kept only if its root's description equals, as text, the layout id
			// chosen for this row; e.g. with true mapped to layout 7 and false to 8, a row needing
			// 8 whose recycled view says "7" is inflated afresh.
			if(cv != null && cv.getContentDescription()!=null && cv.getContentDescription().length()>0){
				String itemIdSTR=""+String.valueOf(items.get(baseData.get(ItemWhere)));
				String cvItemId=cv.getContentDescription().toString();
				isNEW=!itemIdSTR.equals(cvItemId);
			}
			
			if (isNEW||cv == null) { //是否是新视图
				isInit=true;
				// Only Integer or Boolean ItemWhere values lead to inflation; the layout is
				// inflated with no parent.
				if(itemId instanceof Integer){
					cv = LayoutInflater.from(context).inflate(items.get((Integer)baseData.get(ItemWhere)), null);
				} else if(itemId instanceof Boolean){
					cv = LayoutInflater.from(context).inflate(items.get((Boolean)baseData.get(ItemWhere)), null);
				}
				
				// Stores the layout id for the reuse test above, unless the layout's root already
				// has a description of its own.
				if(cv.getContentDescription()==null||cv.getContentDescription().length()<1)
					cv.setContentDescription(items.get(baseData.get(ItemWhere))+"");
			} else {
				if(cv.getTag()!=null&&cv.getTag().toString().length()>0)
					map =(Map<Integer, View>) cv.getTag();
			}
		}
		// views holds at each position the view that shows that row, or null; update depends on
		// that order.
		while(views.size()<=position)
			views.add(null);
		views.set(position, cv);
		try {
			int index=0;
			for (Integer id : to) {
				View view;
				if(!map.containsKey(id)){
					view=cv.findViewById(id);
					map.put(id, view);
				}else{
					view=map.get(id);
				}
				// Read from data on every bind, so values changed through upDateAttribute or
				// setData appear here.
				Object value=data.get(position).get(from[index]);
				if(value!=null){
					
					if (view instanceof ImageView||view instanceof  ImageButton||view instanceof RoundImageView){
						// Only values with an image extension after their first character start a
						// download; the description is set to the value either way, and the
						// handler compares its url with it to drop an image meant for a row that
						// has since been rebound.
						if(value.toString().toLowerCase().indexOf(".jpg")>0||value.toString().toLowerCase().indexOf(".jpeg")>0||value.toString().toLowerCase().indexOf(".gif")>0||value.toString().toLowerCase().indexOf(".bmp")>0||value.toString().toLowerCase().indexOf(".png")>0)
							ThreadExecutorUtil.getPool().execute(new GetBitmap(view, value.toString()));
						view.setContentDescription(value.toString());
					}else if(view instanceof CheckBox){
						CheckBox checkBox = (CheckBox)view;
						checkBox.setChecked((Boolean)value);
					}else if(view instanceof TextView){
						TextView textView = (TextView)view; 
						// Timestamp extends Date, so both branches print the same yyyy-MM-dd
						// HH:mm:ss form.
						if (value instanceof Timestamp) {  
							Timestamp dbTime = (Timestamp) value;  
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
							textView.setText(sdf.format(dbTime));    
						}  else if(value instanceof Date){
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
							textView.setText(sdf.format(value));    
						}else if(value.toString().indexOf("<img>")>=0){
							if(value.toString().toLowerCase().indexOf(".jpg")>0||value.toString().toLowerCase().indexOf(".jpeg")>0||value.toString().toLowerCase().indexOf(".gif")>0||value.toString().toLowerCase().indexOf(".bmp")>0||value.toString().toLowerCase().indexOf(".png")>0)
								ThreadExecutorUtil.getPool().execute(new GetLocalBitmap(view, value.toString().replaceAll("<img>", "")));
							view.setContentDescription(value.toString());
						}else if(value.toString().indexOf("<e>")>=0){
							Resources res=context.getResources();
							int i=res.getIdentifier(value.toString().replaceAll("<e>",""), "drawable",context.getPackageName());
							Drawable drawable = ContextCompat.getDrawable(context,i);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								textView.setBackground(drawable);
							} else {
								textView.setBackgroundDrawable(drawable);
							}
							textView.setText("");
						}else
							textView.setText(value.toString()); 
					}else if(view instanceof Button){
						Button button = (Button)view; 
						button.setText(value.toString());
					}else if(view instanceof EditText){
						EditText editText = (EditText)view; 
						editText.setText(value.toString());
					}else if(view instanceof RatingBar){
						RatingBar ratingBar=(RatingBar)view;
						// A value that is not a number throws here, and the remaining views of the
						// row are skipped.
						ratingBar.setRating(Float.parseFloat(value.toString()));
					}
				}
				index++;
			}
			// Only a newly inflated row needs the holder as its tag; a reused row already carries
			// it.
			if(isInit)
				cv.setTag(map);
			
		} catch (Exception ex) {
			// Any failure stops binding the remaining views of this row, but the row view is still
			// returned.
			Log.e("控制台", ex.toString());
			ex.printStackTrace();
		}
		return cv;
	}
	
	/**
	 * Rebinds the rows that are on screen from newList without touching data; newList holds plain
	 * objects whose values are read by field name, not maps.
	 */
	public final void update(List newList){
		try {
			int index=0;
			int position=0;
			Object value=null;
			// Pairs the view that shows row i with newList.get(i); rows with no view are skipped.
			// newList needs at least as many entries as there are stored views, otherwise the outer
			// catch ends the update at the first missing position.
			for (View rowView : views) {
				if(rowView==null){
					position++;
					continue;
				}
				index=0;
				for (Integer id : to) {
					String attrName=from[index];
					Object obj=newList.get(position);
					// A dotted name is a path: "user.imgPath" splits on non-word characters into
					// user and imgPath, so getValue reads obj.user and then its imgPath; a missing
					// link yields null and the view is left as it was.
					if(attrName.indexOf(".")>0){
						String[] attnameArrays=attrName.split("\\W");
						value=obj;
						for (String string : attnameArrays) {
							value=getValue(value, string);
						}
					}else{
						// getDeclaredField sees only fields declared on the object's own class, so
						// an inherited or missing field binds nothing; the other fields and rows
						// are still updated.
						Field field;
						try {
							field=obj.getClass().getDeclaredField(from[index]);
						} catch (NoSuchFieldException e) {
							index++;
							continue;
						}
						boolean b=field.isAccessible();
						field.setAccessible(true);
						// Builds the getter name from the field name, e.g. nickName gives
						// getNickName; getMethod finds only a public getter, otherwise the field
						// is read directly.
						char[] chars=attrName.toCharArray();
						//首字母大写
						if(chars[0]>='a'&&chars[0]<='z')
							chars[0]=(char) (chars[0]-32);
						attrName="get"+new String(chars,0,chars.length);
						try {
							Method method=obj.getClass().getMethod(attrName);
							value=method.invoke(obj, new Object[]{});
						} catch (Exception ex) {
							value=field.get(obj);
						}
						field.setAccessible(b);
					}
					// Looks the view up on each call; the holder in the row's tag is not used
					// here.
					View view=rowView.findViewById(id);
					if(value!=null){
						
						// Unlike getView, image views load through GetLocalBitmap, which shows a
						// cached file without a refresh download, and there is no <e> branch.
						if (view instanceof ImageView||view instanceof  ImageButton||view instanceof RoundImageView){
							if(value.toString().toLowerCase().indexOf(".jpg")>0||value.toString().toLowerCase().indexOf(".jpeg")>0||value.toString().toLowerCase().indexOf(".gif")>0||value.toString().toLowerCase().indexOf(".bmp")>0||value.toString().toLowerCase().indexOf(".png")>0)
								ThreadExecutorUtil.getPool().execute(new GetLocalBitmap(view, value.toString()));
							view.setContentDescription(value.toString());
						}else if(view instanceof CheckBox){
							CheckBox checkBox = (CheckBox)view;
							checkBox.setChecked((Boolean)value);
						}else if(view instanceof TextView){
							TextView textView = (TextView)view;
							if (value instanceof Timestamp) {
								Timestamp dbTime = (Timestamp) value;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								textView.setText(sdf.format(dbTime));
							}  else if(value instanceof Date){
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								textView.setText(sdf.format(value));
							}else if(value.toString().indexOf("<img>")>=0){
								if(value.toString().toLowerCase().indexOf(".jpg")>0||value.toString().toLowerCase().indexOf(".jpeg")>0||value.toString().toLowerCase().indexOf(".gif")>0||value.toString().toLowerCase().indexOf(".bmp")>0||value.toString().toLowerCase().indexOf(".png")>0)
									ThreadExecutorUtil.getPool().execute(new GetLocalBitmap(view, value.toString().replaceAll("<img>", "")));
								view.setContentDescription(value.toString());
							}else
								textView.setText(value.toString());
						}else if(view instanceof Button){
							Button button = (Button)view; 
							button.setText(value.toString());
						}else if(view instanceof EditText){
							EditText editText = (EditText)view; 
							editText.setText(value.toString());
						}else if(view instanceof RatingBar){
							RatingBar ratingBar=(RatingBar)view;
							ratingBar.setRating(Float.parseFloat(value.toString()));
						}
					}
					index++;
				}
				position++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取对象指定属性的值
	 * @param obj 对象
	 * @param attName 属性名
	 * @return
	 */
	protected Object getValue(Object obj,String attName){
		// Returns null when obj is null, when its own class does not declare attName, or when
		// reading fails; every error is swallowed.
		Object o=null;
		try {
			Field field=obj.getClass().getDeclaredField(attName);
			boolean b=field.isAccessible();
			field.setAccessible(true);
			String name=field.getName();
			char[] chars=name.toCharArray();
			//首字母大写
			if(chars[0]>='a'&&chars[0]<='z')
				chars[0]=(char) (chars[0]-32);
			String getterName="get"+new String(chars,0,chars.length);
			try {
				Method method=obj.getClass().getMethod(getterName);
				o=method.invoke(obj, new Object[]{});
			} catch (Exception ex) {
				o=field.get(obj);
			}
			field.setAccessible(b);
		} catch (Exception e) {
		}
		return o;
	}
	
	/**
	 * 下载图片到本地
	 */
	final class DownloadImage extends Thread{
		private String url;
		private File file;
		public DownloadImage(String url,File file){
			this.url=url;
			this.file=file;
			// Creates an empty file up front if none exists; failures are only printed.
			if(!file.exists())
				try {
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		@Override
		public void run() {
			// The adapter's context must be an Activity whose application is MyApplication, or
			// this cast throws on the pool thread and nothing is saved.
			Activity ac=(Activity)context;
			MyApplication myApplication=(MyApplication)ac.getApplication();
			byte[] bts=ImageUtil.getImage(url, myApplication.getSessionId());
			// Only a non-empty result overwrites the file, so a failed fetch keeps the old cached
			// copy.
			if(bts!=null&&bts.length>0){
				try {
					FileUtil.copyfile(bts, file);
				} catch (Exception e) {
					Log.e("控制台", e.toString());
				}
			}
			super.run();
		}
	}
	
	/**
	 * 提取缓存图片
	 */
	final class GetBitmap extends Thread{
		private View view;
		private String url;
		public GetBitmap(View view,String url){
			this.view=view;
			this.url=url;
		}
		
		@Override
		public void run() {
			super.run();
			Activity ac=(Activity)context;
			MyApplication myApplication=(MyApplication)ac.getApplication();
			Message message=new Message();
			Bundle bundle=message.getData();
			
			String path=url;
			// Looks for the cache file under the same name the handler computes.
			File icon=new File(context.getCacheDir().getPath()+"/"+path.replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", ""));
			// Cached: send what 100 with the url, prefixed with the domain when it lacks "http",
			// so the handler shows the file and then refreshes it.
			if(icon!=null&&icon.exists()){
				if(path.indexOf("http")==-1)
					path=URLUtil.getDomainName()+url;
				bundle.putString("url", path);
				message.setData(bundle);
				message.obj=view;
				message.what=100;
				handler.sendMessage(message);
			}else{
				// Not cached: fetch the bytes now and send them as what 0 with the raw url; a null
				// or empty result sends nothing, so the view keeps what it showed.
				path=url;
				if(path.indexOf("http")==-1)
					path=URLUtil.getDomainName()+url;
				byte[] bts=ImageUtil.getImage(path, myApplication.getSessionId());
				if(bts!=null&&bts.length>0){
					bundle.putByteArray("bytes", bts);
					bundle.putString("url", url);
					message.setData(bundle);
					message.obj=view;
					message.what=0;
					handler.sendMessage(message);
				}
			}
			
		}
	}
	final class GetLocalBitmap extends Thread{
		private View view;
		private String url;
		public GetLocalBitmap(View view,String url){
			this.view=view;
			this.url=url;
		}
		
		@Override
		public void run() {
			super.run();
			Activity ac=(Activity)context;
			MyApplication myApplication=(MyApplication)ac.getApplication();
			Message message=new Message();
			Bundle bundle=message.getData();
			
			// Works like GetBitmap, except that a cached file is sent as what 110, which is shown
			// without a refresh download.
			String path=url;
			File icon=new File(context.getCacheDir().getPath()+"/"+path.replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", ""));
			if(icon!=null&&icon.exists()){
				if(path.indexOf("http")==-1)
					path=URLUtil.getDomainName()+url;
				bundle.putString("url", path);
				message.setData(bundle);
				message.obj=view;
				message.what=110;
				handler.sendMessage(message);
			}else{
				path=url;
				if(path.indexOf("http")==-1)
					path=URLUtil.getDomainName()+url;
				byte[] bts=ImageUtil.getImage(path, myApplication.getSessionId());
				if(bts!=null&&bts.length>0){
					bundle.putByteArray("bytes", bts);
					bundle.putString("url", url);
					message.setData(bundle);
					message.obj=view;
					message.what=0;
					handler.sendMessage(message);
				}
			}
			
		}
	}

	public List<? extends Map<String, ?>> getData() {
		// Returns the live list, not a copy, so changes through it alter what getView binds.
		return data;
	}

	/**
	 * Refills the list given to the constructor in place, so SimpleAdapter, which answers getCount
	 * from it, counts the rows shown.
	 */
	public void setData(List<? extends Map<String, ?>> data) {
		// Copies first so that passing this adapter's own list, as in setData(getData()), is not
		// emptied by clear before addAll reads it; nothing notifies the list, so redrawing is left
		// to the caller.
		List rows=new ArrayList(data);
		((List) this.data).clear();
		((List) this.data).addAll(rows);
	}
	
}
