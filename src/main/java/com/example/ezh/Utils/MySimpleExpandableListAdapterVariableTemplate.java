/*
 * Binds a two-level list of maps to views for an expandable list. It inflates one view per group
 * and one per child, and keeps each in an array, so later calls return that same view and ignore
 * the recycled one the list offers. Group rows all use one layout, while each child picks its
 * layout from items by the value under its ItemWhere key. Values are copied into views by index,
 * pairing from with to and childFrom with childTo. Image paths go to pool threads that check the
 * cache file or fetch bytes, then post a message to handler, which decodes the image and sets it
 * on the thread that built the adapter.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.ezh.Application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySimpleExpandableListAdapterVariableTemplate extends
		BaseExpandableListAdapter {

	private Context context;
	private List<? extends Map<String, ?>> data;
	private int resource;
	private String[] from;
	private int[] to;

	/**
	 * One inflated view per group, indexed by group position; sized from data in the constructor,
	 * so it does not grow if data later gains groups.
	 */
	private View[] convertViewsGroup;

	/**
	 * Child views cached by [group][child]; each row is sized from childData at construction or by
	 * updateChildData.
	 */
	private View[][] convertViews;
	/**
	 * Key read from each child map; its value selects the child's layout from items.
	 */
	private String ItemWhere;
	/**
	 * Maps a child's ItemWhere value (an Integer, a Boolean or any other key) to a layout resource
	 * id.
	 */
	private Map<Object, Integer> items;

	private List<? extends List<? extends Map<String, ?>>> childData;
	private String[] childFrom;
	private int[] childTo;
	/**
	 * Each instance has its own, so image results from its threads are delivered to its own
	 * handleMessage.
	 */
	private Handler handler;

	/**
	 * Bitmaps already read from cache files, keyed by the stripped file name; read and filled only
	 * inside handleMessage.
	 */
	private Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	public MySimpleExpandableListAdapterVariableTemplate(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,
			List<? extends List<? extends Map<String, ?>>> childData,
			String[] childFrom, int[] childTo,
			String ItemWhere, Map<Object, Integer> items) {
		super();
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;

		this.ItemWhere = ItemWhere;
		this.items = items;

		this.childData = childData;
		this.childFrom = childFrom;
		this.childTo = childTo;

		// Both caches are sized now, so childData must hold one list for each group in data, or
		// get(i) throws.
		convertViewsGroup = new View[data.size()];
		convertViews = new View[data.size()][];
		for (int i = 0; i < data.size(); i++) {
			convertViews[i] = new View[childData.get(i).size()];
		}
		initHandler();
	}

	/**
	 * Only the cache row for index is renewed, so its children are inflated and bound again from
	 * cdata, while the cached views of every other group are kept.
	 */
	public void updateChildData(List<? extends List<? extends Map<String, ?>>> cdata,int index) {
		// The new child count is taken from cdata.get(index), so this row matches what
		// getChildrenCount reports after the swap.
		convertViews[index] = new View[cdata.get(index).size()];
		this.childData = cdata;

		// The list then asks again for every view; groups whose rows were not replaced get their
		// cached views back unchanged.
		notifyDataSetInvalidated();// 重绘
	}

	/**
	 * The no-argument Handler binds to the Looper of the calling thread, the constructor's thread,
	 * so pool threads hand results to handleMessage there.
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View view = (View) msg.obj;
				Bundle b = msg.getData();
				Bitmap bitmap = null;
				// what is 0 for raw bytes fetched from the network, 100 for an existing cache file
				// that is shown and then downloaded again, and 110 for a cache file that is only
				// shown.
				switch (msg.what) {
				case 0:
					// 获取图片bytes[]
					try {
						// If bytes is missing the exception is swallowed and bitmap stays null, so
						// the view keeps its current image.
						byte[] bytes = b.getByteArray("bytes");

						bitmap = BitmapFactory.decodeByteArray(bytes, 0,
								bytes.length);

					} catch (Exception e) {

					}

					if (bitmap != null && view instanceof ImageView) {
						ImageView iview = (ImageView) view;
						// Only a view whose tag equals "user.imgPath" gets a circular crop, built
						// with 120, before display.
						if ("user.imgPath".equals(view.getTag())) {
							bitmap = BitmapUtil.createCircleImage(bitmap, 120);
						}
						iview.setImageBitmap(bitmap);
					} else if (bitmap != null && view instanceof ImageButton) {
						ImageButton imageButton = (ImageButton) view;
						if ("user.imgPath".equals(view.getTag())) {
							bitmap = BitmapUtil.createCircleImage(bitmap, 120);
						}
						imageButton.setImageBitmap(bitmap);
					}
					break;
				case 100:
					// 获取本地图片，之后重新下载
					String getimgurl = b.getString("url").replaceAll(
							URLUtil.getDomainName(), "")
							.replaceAll(".app|[/?=]", "");
					// The cache name is the url with the domain removed, then every '/', '?' and
					// '=' and each character followed by "app" removed, the same rule the loader
					// threads use; e.g. "/img/a.png?v=1" becomes "imga.pngv1".
					try {
						// After the first read a name is served from images; if decodeStream
						// yields null, that null is stored and returned later without reading the
						// file again.
						if (images.containsKey(getimgurl)) {
							bitmap = images.get(getimgurl);
						} else {
							FileInputStream fis = new FileInputStream(
									context.getCacheDir().getPath() + "/" + getimgurl);
							bitmap = BitmapFactory.decodeStream(fis);
							fis.close();
							images.put(getimgurl, bitmap);

						}

					} catch (Exception e) {

					}

					if (bitmap != null && view instanceof ImageView) {
						ImageView iview = (ImageView) view;
						if ("user.imgPath".equals(view.getTag())) {
							bitmap = BitmapUtil.createCircleImage(bitmap, 120);
						}
						iview.setImageBitmap(bitmap);
					} else if (bitmap != null && view instanceof ImageButton) {
						ImageButton imageButton = (ImageButton) view;
						if ("user.imgPath".equals(view.getTag())) {
							bitmap = BitmapUtil.createCircleImage(bitmap, 120);
						}
						imageButton.setImageBitmap(bitmap);
					}
					// The download only rewrites the cache file with fresh bytes for later
					// displays and does not touch the view; a url without "http" gets the domain
					// prefixed first.
					String downurl = b.getString("url");
					if (downurl.indexOf("http") == -1) {
						downurl = URLUtil.getDomainName() + b.getString("url");
					}
					ThreadExecutorUtil.getPool().execute(
							new DownloadImage(downurl, new File(context
									.getCacheDir().getPath() + "/" + getimgurl)));
					break;

					case 110:
						// 获取本地图片
						String getimgurl1 = b.getString("url").replaceAll(
								URLUtil.getDomainName(), "")
								.replaceAll(".app|[/?=]", "");
						// Same lookup as case 100, but no download follows, so the cache file is
						// not refreshed.
						try {
							if (images.containsKey(getimgurl1)) {
								bitmap = images.get(getimgurl1);
							} else {
								FileInputStream fis = new FileInputStream(
										context.getCacheDir().getPath() + "/" + getimgurl1);
								bitmap = BitmapFactory.decodeStream(fis);
								fis.close();
								images.put(getimgurl1, bitmap);

							}

						} catch (Exception e) {

						}

						if (bitmap != null && view instanceof ImageView) {
							ImageView iview = (ImageView) view;
							if ("user.imgPath".equals(view.getTag())) {
								bitmap = BitmapUtil.createCircleImage(bitmap, 120);
							}
							iview.setImageBitmap(bitmap);
						} else if (bitmap != null && view instanceof ImageButton) {
							ImageButton imageButton = (ImageButton) view;
							if ("user.imgPath".equals(view.getTag())) {
								bitmap = BitmapUtil.createCircleImage(bitmap, 120);
							}
							imageButton.setImageBitmap(bitmap);
						}

						break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * Writes one value into the group map at index; a bad index or a read-only map is logged and
	 * ignored. Cached group views keep their old contents, since getGroupView stops at ids it has
	 * already bound.
	 */
	public void upDateAttribute(String AttributeName, Object AttributeValue,
			int index) {
		Map map;
		try {
			map = data.get(index);
			map.put(AttributeName, AttributeValue);
		} catch (Exception e) {
			Log.e("控制台", e.toString());
			e.printStackTrace();
		}

	}


	/**
	 * Reads attName from obj through a public getter named get plus the name with its first letter
	 * upper-cased, e.g. "name" calls getName(), and falls back to reading the field directly. The
	 * field must be declared on obj's own class; any failure returns null.
	 */
	protected Object getValue(Object obj, String attName) {
		Object value = null;
		try {
			Field field = obj.getClass().getDeclaredField(attName);
			boolean accessible = field.isAccessible();
			field.setAccessible(true);
			// 首字母大写，拼出get方法名
			char[] cs = field.getName().toCharArray();
			// Only a lower-case ASCII first letter is shifted up by 32 to its upper-case form; any
			// other first character is kept.
			if (cs[0] >= 'a' && cs[0] <= 'z') {
				cs[0] -= 32;
			}
			String getterName = "get" + new String(cs, 0, cs.length);
			// 调用方法
			try {
				// 查看是否有get方法
				Method getter = obj.getClass()
						.getMethod(getterName);
				value = getter.invoke(obj);
			} catch (Exception e) {
				// 没有get方法直接读取字段
				value = field.get(obj);
			}
			// Restores the accessible flag read before, so the field is left as it was found.
			field.setAccessible(accessible);
		} catch (Exception e) {

		}
		return value;
	}

	@Override
	public int getGroupCount() {

		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Child ids are just child positions, so children of different groups share ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (data.size() > 0) {
			@SuppressWarnings("rawtypes")
			Map<Integer, View> map = new HashMap();
			// First display inflates the row and tags it with an empty id map; later calls reuse
			// the cached view and its tag map, and the convertView passed in is never used.
			if (convertViewsGroup[groupPosition] == null) {
				convertViewsGroup[groupPosition] = LayoutInflater.from(context)
						.inflate(resource, null);
				convertViewsGroup[groupPosition].setTag(map);
			} else {
				if (convertViewsGroup[groupPosition].getTag() != null
						&& convertViewsGroup[groupPosition].getTag()
								.toString().length() > 0) {
					@SuppressWarnings("unchecked")
					Map<Integer, View> map0 = (Map<Integer, View>) convertViewsGroup[groupPosition]
							.getTag();
					map = map0;
				}
			}

			// The cached row always carries its map tag after inflation, so isTag is true and the
			// map is stored back after binding.
			boolean isTag = false;
			if (convertViewsGroup[groupPosition].getTag() != null) {
				isTag = true;
			}

			try {
				
				int i = 0;
				// i walks from in step with to, so from[i] feeds the view with id to[i]; from must
				// be at least as long as to, or from[i] throws and the catch ends the row.
				for (Integer id : to) {
					// 已绑定过的视图不再重复绑定
					if (map.containsKey(id)) {
						View view = map.get(id);
						i++;
						break;
					}
					View view = convertViewsGroup[groupPosition]
							.findViewById(id);
					// map is the same object as the view's tag, so adding the id here marks it
					// bound even if binding below throws.
					map.put(id, view);
					Object value = data.get(groupPosition).get(from[i]);

					if (value != null) {
						// An image loads only when the lower-cased value holds .jpg, .jpeg, .gif,
						// .bmp or .png after its first character; any other value leaves the image
						// untouched.
						if (view instanceof ImageView
								|| view instanceof ImageButton) {
							if (value.toString().toLowerCase().indexOf(".jpg") > 0) {
								
								ThreadExecutorUtil.getPool().execute(
										new GetBitmap(view, value
												.toString()));
							} else if (value.toString().toLowerCase()
									.indexOf(".jpeg") > 0) {
								ThreadExecutorUtil.getPool().execute(
										new GetBitmap(view, value
												.toString()));
							} else if (value.toString().toLowerCase()
									.indexOf(".gif") > 0) {
								ThreadExecutorUtil.getPool().execute(
										new GetBitmap(view, value
												.toString()));
							} else if (value.toString().toLowerCase()
									.indexOf(".bmp") > 0) {
								ThreadExecutorUtil.getPool().execute(
										new GetBitmap(view, value
												.toString()));
							} else if (value.toString().toLowerCase()
									.indexOf(".png") > 0) {
								ThreadExecutorUtil.getPool().execute(
										new GetBitmap(view, value
												.toString()));
							}

						} else if (view instanceof CheckBox) {
							CheckBox checkBox = (CheckBox) view;
							// The value must be a Boolean; anything else throws ClassCastException
							// and the catch stops binding the rest of the row.
							checkBox.setChecked((Boolean) value);
						} else if (view instanceof TextView) {
							TextView textView = (TextView) view;

							// Timestamp extends Date, so both print as yyyy-MM-dd HH:mm:ss in the
							// default time zone.
							if (value instanceof Timestamp) {
								Timestamp tempTimestamp = (Timestamp) value;
								SimpleDateFormat fdate = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								String formatTime = fdate.format(tempTimestamp);
								textView.setText(formatTime);
							} else if (value instanceof Date) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								textView.setText(sdf.format(value));
							} else {
								textView.setText(value.toString());
							}
						} else if (view instanceof Button) {
							Button button = (Button) view;
							button.setText(value.toString());
						} else if (view instanceof EditText) {
							EditText editText = (EditText) view;
							editText.setText(value.toString());
						} else if (view instanceof RatingBar) {
							RatingBar ratingBar = (RatingBar) view;
							// The value's text must parse as a float, e.g. "3.5"; anything else
							// throws NumberFormatException and ends binding.
							ratingBar.setRating(Float.parseFloat(value.toString()));

						}
					} else {
						// A null value hides the view's parent only when that parent's content
						// description is "isHide"; the view itself is left as is.
						hideParent(view);
					}
					i++;
				}
				if (isTag) {
					convertViewsGroup[groupPosition].setTag(map);
				}
			} catch (Exception e) {
				Log.e("控制台", e.toString());
				e.printStackTrace();
			}

		}
		return convertViewsGroup[groupPosition];
	}

	private void hideParent(View view) {
		// The parent must be a View; with no parent the null check below throws, and the caller's
		// catch ends the row.
		View vp = (View) view.getParent();
		if (vp.getContentDescription() != null) {
			if ("isHide".equals(vp.getContentDescription())) {
				vp.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Map<String, ?> baseData = childData.get(groupPosition).get(
				childPosition);
		// itemId picks the child layout; the three branches below differ only in the cast, and if
		// items has no layout for the value, unboxing null throws out of this method.
		Object itemId = baseData.get(ItemWhere);
		if (data.size() > 0) {

			@SuppressWarnings("rawtypes")
			Map<Integer, View> map = new HashMap();

			boolean isTag = false;
			int resource;
			if (itemId instanceof Integer) {
				if (convertViews[groupPosition][childPosition] == null) {
					// isTag is set only when the view is inflated here, so the tag map is attached
					// only after a binding pass finishes without throwing. If that pass throws,
					// the view is left without a tag, so each later call binds into a fresh map
					// and repeats the binding.
					isTag = true;
					resource = items.get((Integer) baseData.get(ItemWhere));
					convertViews[groupPosition][childPosition] = LayoutInflater
							.from(context).inflate(resource, null);
				} else {
					if (convertViews[groupPosition][childPosition].getTag() != null
							&& convertViews[groupPosition][childPosition]
									.getTag().toString().length() > 0) {
						@SuppressWarnings("unchecked")
						Map<Integer, View> map0 = (Map<Integer, View>) convertViews[groupPosition][childPosition]
								.getTag();
						map = map0;
					}
				}
			} else if (itemId instanceof Boolean) {
				if (convertViews[groupPosition][childPosition] == null) {
					isTag = true;
					resource = items.get((Boolean) baseData.get(ItemWhere));
					convertViews[groupPosition][childPosition] = LayoutInflater
							.from(context).inflate(resource, null);
				} else {
					if (convertViews[groupPosition][childPosition].getTag() != null
							&& convertViews[groupPosition][childPosition]
									.getTag().toString().length() > 0) {
						@SuppressWarnings("unchecked")
						Map<Integer, View> map0 = (Map<Integer, View>) convertViews[groupPosition][childPosition]
								.getTag();
						map = map0;
					}
				}
			} else {
				if (convertViews[groupPosition][childPosition] == null) {
					isTag = true;
					Object flag = baseData.get(ItemWhere);
					resource = items.get(flag);
					convertViews[groupPosition][childPosition] = LayoutInflater
							.from(context).inflate(resource, null);
				} else {
					if (convertViews[groupPosition][childPosition].getTag() != null
							&& convertViews[groupPosition][childPosition]
									.getTag().toString().length() > 0) {
						@SuppressWarnings("unchecked")
						Map<Integer, View> map0 = (Map<Integer, View>) convertViews[groupPosition][childPosition]
								.getTag();
						map = map0;
					}
				}
			}
			try {
				int i = 0;
				// Same pairing as for groups: childFrom[i] feeds the view with id childTo[i], and
				// a shorter childFrom throws into the catch.
				for (Integer id : childTo) {
					// 已绑定过的视图不再重复绑定
					if (map.containsKey(id)) {
						View view = map.get(id);
						i++;
						break;
					}
					View view = convertViews[groupPosition][childPosition]
							.findViewById(id);
					map.put(id, view);
					Object value = childData.get(groupPosition)
							.get(childPosition).get(childFrom[i]);
					// Unlike group rows, a null child value leaves the view untouched and its
					// parent visible.
					if (value != null) {
						if (view instanceof ImageView
								|| view instanceof ImageButton) {
							// The extension is matched in lower case; the path is loaded as given.
							if (value.toString().toLowerCase().indexOf(".jpg") > 0) {
								ThreadExecutorUtil.getPool().execute(
										new GetBitmap(view, value
												.toString()));
							} else if (value.toString().toLowerCase()
									.indexOf(".jpeg") > 0) {
								ThreadExecutorUtil.getPool().execute(
										new GetBitmap(view, value
												.toString()));

							} else if (value.toString().toLowerCase()
									.indexOf(".gif") > 0) {
								ThreadExecutorUtil.getPool().execute(
										new GetBitmap(view, value
												.toString()));
							} else if (value.toString().toLowerCase()
									.indexOf(".bmp") > 0) {
								ThreadExecutorUtil.getPool().execute(
										new GetBitmap(view, value
												.toString()));
							} else if (value.toString().toLowerCase()
									.indexOf(".png") > 0) {
								ThreadExecutorUtil.getPool().execute(
										new GetBitmap(view, value
												.toString()));
							}
						} else if (view instanceof CheckBox) {
							CheckBox checkBox = (CheckBox) view;
							// The cast unboxes directly, so a non-Boolean value throws
							// ClassCastException here.
							checkBox.setChecked((boolean) value);
						} else if (view instanceof TextView) {
							TextView textView = (TextView) view;

							if (value instanceof Timestamp) {
								Timestamp tempTimestamp = (Timestamp) value;
								SimpleDateFormat fdate = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								String formatTime = fdate
										.format(tempTimestamp);
								textView.setText(formatTime);
							} else if (value instanceof Date) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								textView.setText(sdf.format(value));
							} else {
								textView.setText(value.toString());
							}
						} else if (view instanceof Button) {
							Button button = (Button) view;
							button.setText(value.toString());
						} else if (view instanceof EditText) {
							EditText editText = (EditText) view;
							editText.setText(value.toString());
						} else if (view instanceof RatingBar) {
							RatingBar ratingBar = (RatingBar) view;
							ratingBar.setRating(Float.parseFloat(value.toString()));

						}
					}
					i++;
				}
				if (isTag) {
					convertViews[groupPosition][childPosition].setTag(map);
				}
			} catch (Exception e) {
				Log.e("控制台", e.toString());
				e.printStackTrace();
			}
			return convertViews[groupPosition][childPosition];
		}
		// null is returned only when data has no groups.
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	public View[][] getConvertViews() {
		return convertViews;
	}

	/**
	 * A replacement array must match the current group and child counts, since getChildView
	 * indexes it by position.
	 */
	public void setConvertViews(View[][] convertViews) {
		this.convertViews = convertViews;
	}

	public View[] getConvertViewsGroup() {
		return convertViewsGroup;
	}

	/**
	 * A replacement array needs one slot per group, since getGroupView indexes it by position.
	 */
	public void setConvertViewsGroup(View[] convertViewsGroup) {
		this.convertViewsGroup = convertViewsGroup;
	}

	/*
	 * 自定义一个下载图片 线程
	 */
	final class DownloadImage extends Thread {
		private String url;
		private File file;

		/**
		 * The target file is created empty right away, on the thread that builds this task, before
		 * any download runs.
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
			// context must be an Activity whose application is MyApplication, or the cast throws;
			// the session id travels with the request.
			Activity act = (Activity) context;
			MyApplication application = (MyApplication) act.getApplication();
			byte[] bytes = ImageUtil.getImage(url, application.getSessionId());
			// Only a non-empty response overwrites the file, so a failed fetch leaves the existing
			// cache untouched.
			if (bytes != null && bytes.length > 0) {
				try {
					FileUtil.copyfile(bytes, file);
				} catch (Exception e) {
					Log.e("控制台", e.toString());
				}
			}
			super.run();
		}
	}

	// 自定义一个线程，从缓存或网络获取图片.
	final class GetBitmap extends Thread {
		private View view;
		private String url;

		public GetBitmap(View view, String url) {
			this.view = view;
			this.url = url;

		}

		@Override
		public void run() {

			super.run();
			// context must be an Activity whose application is MyApplication, or this cast throws
			// on the pool thread.
			Activity act = (Activity) context;
			MyApplication application = (MyApplication) act.getApplication();

			Message msg = new Message();
			Bundle b = msg.getData();
			String imgpath = url.replaceAll(
					URLUtil.getDomainName(), "");

			// 去掉.app和路径符号
			imgpath = imgpath.replaceAll(".app|[/?=]", "");
			String path = context.getCacheDir().getPath() + "/" + imgpath;
			File tempfile = new File(path);
			// A cached file sends only the full url with what 100, and the handler reads it and
			// refreshes it. Otherwise the bytes are fetched here and sent with what 0 together
			// with the url as given; an empty or failed fetch posts nothing.
			if (tempfile != null && tempfile.exists()) {
				String downurl = url;
				if (downurl.indexOf("http") == -1) {
					downurl = URLUtil.getDomainName() + url;
				}
				b.putString("url", downurl);
				msg.setData(b);
				msg.obj = view;
				msg.what = 100;
				handler.sendMessage(msg);
			} else {
				String downurl = url;
				if (downurl.indexOf("http") == -1) {
					downurl = URLUtil.getDomainName() + url;
				}
				byte[] bytes = ImageUtil.getImage(downurl,
						application.getSessionId());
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

	// 自定义一个线程，从缓存或网络获取图片.
	final class GetLocalBitmap extends Thread {
		private View view;
		private String url;

		public GetLocalBitmap(View view, String url) {
			this.view = view;
			this.url = url;

		}

		@Override
		public void run() {

			// Same steps as GetBitmap, except a cached file is posted with what 110, so the
			// handler shows it without downloading again.
			super.run();
			Activity act = (Activity) context;
			MyApplication application = (MyApplication) act.getApplication();

			Message msg = new Message();
			Bundle b = msg.getData();
			String imgpath = url.replaceAll(
					URLUtil.getDomainName(), "");

			// 去掉.app和路径符号
			imgpath = imgpath.replaceAll(".app|[/?=]", "");
			String path = context.getCacheDir().getPath() + "/" + imgpath;
			File tempfile = new File(path);
			if (tempfile != null && tempfile.exists()) {
				String downurl = url;
				if (downurl.indexOf("http") == -1) {
					downurl = URLUtil.getDomainName() + url;
				}
				b.putString("url", downurl);
				msg.setData(b);
				msg.obj = view;
				msg.what = 110;
				handler.sendMessage(msg);
			} else {
				String downurl = url;
				if (downurl.indexOf("http") == -1) {
					downurl = URLUtil.getDomainName() + url;
				}
				byte[] bytes = ImageUtil.getImage(downurl,
						application.getSessionId());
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
}
