/*
 * Binds a list of Map rows to list rows whose layout is picked per row. The value under the
 * ItemWhere key is looked up in items to get a layout id, which is inflated and stored in the row
 * view's content description, so a recycled view is inflated again only when its layout differs.
 * getView copies each from key's value into the view with the matching to id according to widget
 * type, and hands image-like values to pool threads. Those threads post Messages to the adapter's
 * Handler, which decodes on the UI thread, keeps bitmaps in images and may schedule DownloadImage
 * to rewrite the cache file. The views list records which view shows each row position, so update
 * can rebind visible rows in place from plain objects read by reflection, loading images through
 * GetLocalBitmap.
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
 * <table>
 *  <tr>
 *      类说明:在List中嵌入<font color="red">多种类型</font>布局的适配器<br>
 *      需要一个数据结构items来描述List中每一个元素需要使用的布局文件
 *  </tr>
 *  <tr></tr>
 *  <tr>
 *     <pre>
 *         items的标识类别:
 *         1.当有且仅有一条数据时
 *                 第一项:int(任意一个,参考值为0)     第二项:Integer值
 *         2.当有两条数据且大于两条数据时
 *                 (1)identify条件值为Integer或者为String    (2)identify条件列值为Boolean:
 *                （2.1）第一项:booleab(真值)     第二项:Integer值
 *                （2.2）第一项:booleab(假值)     第二项:Integer值
 *                 (3)identify条件列值为Interge:
 *                (3.1）第一项:Integer一个值     第二项:Integer值
 *                (3.2）第一项:Integer一个值     第二项:Integer值
 *        【注意】:二者必须选其一
 *     </pre>
 *  </tr>
 *  <tr></tr>
 * </table>
 */
@SuppressWarnings("ALL")
public class MySimpleAdapterVariableTemplate extends SimpleAdapter {
    /**
     * Created by initHandler during construction; GetBitmap and GetLocalBitmap post to it, so it
     * must exist before any row is bound.
     */
    private Handler handler;
    public int groupH;
    /**
     * Must be an Activity once images load: the loader threads cast it to reach the application's
     * session id, and its cache directory holds the image files.
     */
    private Context context;
    /**
     * The same list given to SimpleAdapter; getView reads rows from it by position, and setData
     * refills it rather than replacing it.
     */
    private List<? extends Map<String, ?>> data;
    private int resource;
    /**
     * from[i] names the key (in update, the field) whose value goes to the view with id to[i]; a
     * to longer than from throws while binding and ends it.
     */
    private String[] from;
    private int[] to;
    private String ItemWhere;//根据对象中的某一个参数值动态指定了这一项需要使用的布局
    /**
     * Keys are compared with equals, so an Integer 1 key does not match a row value of Long 1, and
     * such a row gets the fallback layout.
     */
    private Map<Object, Integer> items;//条件值与布局id的对应关系

    private boolean enableCache = false;//是否开启缓存

    /**
     * Indexed by row position: entry n is the view last bound to row n, or null; getView maintains
     * it and update walks it.
     */
    private List<View> views = new ArrayList<View>();//缓存视图
    /**
     * Keyed by the flattened cache file name; the shown code never removes entries, so each
     * distinct image decoded by the Handler stays in memory.
     */
    private Map<String, Bitmap> images = new HashMap<String, Bitmap>();//图片缓存

    /**
     * Same as the eight-argument constructor with enableCache left false.
     */
    public MySimpleAdapterVariableTemplate(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, String ItemWhere, Map<Object, Integer> items) {
        super(context, data, resource, from, to);
        this.context = context;
        this.data = data;
        this.resource = resource;
        this.from = from;
        this.to = to;
        this.ItemWhere = ItemWhere;
        this.items = items;
        // handler is still null at this point, so every adapter gets its own.
        if (handler == null) {
            initHandler();
        }
    }

    /**
     * <table>
     * 构造函数
     * <tr>根据Map对象里的某一个参数值动态指定了这一项需要使用的布局</tr>
     * </table>
     *
     * @param context  上下文对象
     * @param data     List对象
     * @param resource 布局id
     * @param from     需要映射的属性名称
     * @param to       需要映射的控件id
     * @param ItemWhere 动态条件
     * @param items    描述使用的布局文件
     */
    public MySimpleAdapterVariableTemplate(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, String ItemWhere, Map<Object, Integer> items, boolean enableCache) {
        super(context, data, resource, from, to);
        this.context = context;
        this.data = data;
        this.resource = resource;
        this.from = from;
        this.to = to;
        this.ItemWhere = ItemWhere;
        this.items = items;
        if (handler == null) {
            initHandler();
        }
        this.enableCache = enableCache;
    }

    /**
     * 消息处理
     */
    private void initHandler() {
        // Each adapter builds its own Handler, which decodes against that adapter's context and
        // images cache. The no-argument Handler binds to the current thread's Looper, so the
        // constructor has to run on the UI thread for setImageBitmap to be legal here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = null;
                // msg.obj is the image view captured when the load was scheduled; the Bundle
                // carries the url and, for code 0, the raw bytes.
                View view = (View) msg.obj;
                bundle = msg.getData();
                // A row recycled for another item since the load began describes that item's url
                // (this url may carry the domain in front), so the image is not shown there.
                if (view.getContentDescription() != null && !bundle.getString("url").endsWith(view.getContentDescription().toString()))
                    view = null;
                Bitmap bitmap = null;
                ImageView imageView;
                ImageButton imageButton;
                // Code 0 shows bytes fetched over the network, 100 shows the cached file and then
                // refreshes it by download, and 110 shows the cached file only.
                switch (msg.what) {
                    case 0://直接使用字节
                        try {
                            byte[] bytes = bundle.getByteArray("bytes");
                            // A missing byte array or undecodable data leaves bitmap null, and
                            // then nothing is shown.
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        } catch (Exception e) {

                        }
                        if (bitmap != null && view instanceof ImageView) {
                            imageView = (ImageView) view;
                            // A view whose tag is the string user.imgPath gets its bitmap passed
                            // through BitmapUtil.createCircleImage with 120 before display.
                            if ("user.imgPath".equals(view.getTag())) {
                                bitmap = BitmapUtil.createCircleImage(bitmap, 120);
                            }

                            imageView.setImageBitmap(bitmap);
                        } else if (bitmap != null && view instanceof ImageButton) {
                            imageButton = (ImageButton) view;
                            if ("user.imgPath".equals(view.getTag())) {
                                bitmap = BitmapUtil.createCircleImage(bitmap, 120);
                            }

                            imageButton.setImageBitmap(bitmap);
                        }
                        break;
                    // The file name is the url with the value of URLUtil.getDomainName() removed
                    // as a regex, then every '/', '?' and '=' and each match of .app (any
                    // character followed by app) removed; for example img/a.png?x=1 becomes
                    // imga.pngx1, as in GetBitmap.
                    case 100:
                        //使用缓存图片
                        String url = bundle.getString("url").replaceAll(
                                URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", "");
                        try {
                            FileInputStream fis = null;
                            // Once a name is in images it is served from memory, so a later
                            // download that rewrites the file does not change what this adapter
                            // shows for it.
                            if (images.containsKey(url)) {
                                bitmap = images.get(url);
                            } else {
                                // A missing file throws FileNotFoundException into the empty
                                // catch, leaving bitmap null.
                                fis = new FileInputStream(context.getCacheDir().getPath() + "/" + url);
                                bitmap = BitmapFactory.decodeStream(fis);
                                fis.close();
                                images.put(url, bitmap);
                            }
                        } catch (Exception e) {

                        }
                        if (bitmap != null && view instanceof ImageView) {
                            imageView = (ImageView) view;
                            if ("user.imgPath".equals(view.getTag())) {
                                bitmap = BitmapUtil.createCircleImage(bitmap, 120);
                            }

                            imageView.setImageBitmap(bitmap);
                        } else if (bitmap != null && view instanceof RoundImageView) {
                            ((RoundImageView) view).setImageBitmap(bitmap);
                        } else if (bitmap != null && view instanceof ImageButton) {
                            imageButton = (ImageButton) view;
                            if ("user.imgPath".equals(view.getTag())) {
                                bitmap = BitmapUtil.createCircleImage(bitmap, 120);
                            }

                            imageButton.setImageBitmap(bitmap);
                        }
                        // Whether or not the cached copy was found, the image is fetched again in
                        // the background to overwrite the cache file.
                        String path = bundle.getString("url");
                        // A url with no http anywhere in it is taken as relative and gets
                        // URLUtil.getDomainName() prepended.
                        if (path.indexOf("http") == -1) {
                            path = URLUtil.getDomainName()+bundle.getString("url");
                        }
                        // The refreshed file is not shown now; it is read only on a later code-100
                        // message whose name is not yet in images.
                        ThreadExecutorUtil.getPool().execute(
                                new DownloadImage(
                                        path,
                                        new File(context.getCacheDir().getPath() + "/" + bundle.getString("url").replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", ""))
                                )
                        );
                        break;
                    // Same lookup as code 100, sent by GetLocalBitmap from update, but no download
                    // is scheduled.
                    case 110:
                        //使用本地缓存(不下载网络图片)
                        String url1 = bundle.getString("url").replaceAll(
                                URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", "");
                        try {
                            FileInputStream fis = null;
                            if (images.containsKey(url1)) {
                                bitmap = images.get(url1);
                            } else {
                                fis = new FileInputStream(context.getCacheDir().getPath() + "/" + url1);
                                bitmap = BitmapFactory.decodeStream(fis);
                                fis.close();
                                images.put(url1, bitmap);
                            }
                        } catch (Exception e) {

                        }
                        if (bitmap != null && view instanceof ImageView) {
                            imageView = (ImageView) view;
                            if ("user.imgPath".equals(view.getTag())) {
                                bitmap = BitmapUtil.createCircleImage(bitmap, 120);
                            }

                            imageView.setImageBitmap(bitmap);
                        } else if (bitmap != null && view instanceof RoundImageView) {
                            ((RoundImageView) view).setImageBitmap(bitmap);
                        } else if (bitmap != null && view instanceof ImageButton) {
                            imageButton = (ImageButton) view;
                            if ("user.imgPath".equals(view.getTag())) {
                                bitmap = BitmapUtil.createCircleImage(bitmap, 120);
                            }

                            imageButton.setImageBitmap(bitmap);
                        }
                        break;
                }
            }
        };
    }

    /**
     * <table>
     * 更新数据行某一个属性值
     * <tr>更新对应行的某一个属性值</tr>
     * </table>
     *
     * @param AttributeName  属性名称
     * @param AttributeValue 属性值
     * @param index          更新的数据行的下标
     */
    public void upDateAttribute(String AttributeName, Object AttributeValue, int index) {
        try {
            Map m = data.get(index);
            m.put(AttributeName, AttributeValue);
        } catch (Exception e) {
            Log.e("控制台", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * （１）获取对应下标位置的view
     * （２）通过data集合获取对应下标位置的数据
     * （３）根据控件类型将对应的属性值显示到控件上
     * （４）使用handler异步获取远程图片
     */
    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        //基本列表控件缓存-------IDs，MAPs
        Map<Integer, View> map = new HashMap<Integer, View>();
        //判断是否是第一次加载视图
        boolean isInit = false;
        // A recycled view no longer shows the row it was last stored for.
        int shown = views.indexOf(cv);
        // Example: if cv was stored at views[3] and now serves row 7, slot 3 becomes null so
        // update no longer rebinds row 3 through it.
        if (cv != null && shown >= 0) {
            views.set(shown, null);
        }
        //得到数据项---------------------------------------------------1
        Map<String, ?> baseData = data.get(position);
        // The condition value selects the layout through items; a null value is passed to
        // items.get as it is.
        Object itemValue = baseData.get(ItemWhere);
        //条件判断-----------------------------------------------------2
        //View控件id(数据标识: ItemWhere(items中通过from获取的key值))
        //1.数据集合中保存这个id与items中items中ItemWhere(items中通过from获取的key值)
        //2.ContentDescription中保存这个id
        if (data.size() > 0) {
            boolean isNEW = false;//是否需要采用新的布局文件
            // A row view's content description holds, as text, the layout id it was inflated from.
            // With items {0 to A, 1 to B} and a row whose condition value is 1, cv is reused only
            // if its description equals B's id in decimal.
            if (cv != null && cv.getContentDescription() != null && cv.getContentDescription().length() > 0) {
                // String.valueOf of a missing key gives the text null, so a value absent from
                // items matches views marked null.
                String itemIdSTR = "" + String.valueOf(items.get(baseData.get(ItemWhere)));
                String cvItemId = cv.getContentDescription().toString();
                if (itemIdSTR.equals(cvItemId)) {//不需要加载新的布局文件
                    isNEW = false;
                } else {//需要加载新的布局文件
                    isNEW = true;
                }
            }
            if (isNEW || cv == null) {
                isInit = true;
                // Integer, Boolean and any other condition value (e.g. a String) select the layout
                // mapped for it; a value missing from items falls back to the first layout.
                if (itemValue instanceof Integer) {
                    int itemValueInt = (int) itemValue;
                    try {
                        // For a value with no layout, items.get returns null and unboxing it
                        // throws, so the catch inflates the layout of whichever key the key set
                        // lists first.
                        cv = LayoutInflater.from(context).inflate(items.get(itemValueInt), null);
                    }catch (Exception e){
                        cv = LayoutInflater.from(context).inflate(
                                items.get(items.keySet().toArray()[0]),
                                null);
                    }
                    // The description is set only when the layout root has none; a description
                    // given in the layout is kept, and unless it equals the id text, such rows are
                    // inflated afresh on every bind.
                    if (cv.getContentDescription() == null || cv.getContentDescription().length() < 1) {
                        // After a fallback inflation this stores null as text, which the check
                        // above then matches on later binds.
                        cv.setContentDescription("" + String.valueOf(items.get(itemValueInt)));
                    }
                } else {
                    try {
                        cv = LayoutInflater.from(context).inflate(items.get(itemValue), null);
                    }catch (Exception e){
                        cv = LayoutInflater.from(context).inflate(
                                items.get(items.keySet().toArray()[0]),
                                null);
                    }
                    if (cv.getContentDescription() == null || cv.getContentDescription().length() < 1) {
                        cv.setContentDescription("" + String.valueOf(items.get(itemValue)));
                    }
                }
            } else {
                // The tag holds the id-to-view map saved on first binding; a recycled view is bound
                // again through it to this row, with or without enableCache.
                if (cv.getTag() != null && cv.getTag().toString().length() > 0) {
                    // A reused view with no tag keeps the fresh empty map, so its ids are looked
                    // up again below.
                    map = (Map<Integer, View>) cv.getTag();
                }
            }
        }
        //视图缓存[保存新增加的视图]-------------------------------------------
        // views holds at each position the view that shows that row, or null.
        while (views.size() <= position) {
            // Example: with views holding 2 entries, binding position 5 appends four nulls (slots
            // 2 to 5) before slot 5 is set.
            views.add(null);
        }
        views.set(position, cv);
        //保存控件id-------------------------------------------------------
        //map=================控件的id,VIEW
        try {
            int index = 0;
            for (Integer id : this.to) {//遍历控件id
                View view;
                // An id in to that the inflated layout lacks is kept as null and left unbound.
                if (!map.containsKey(id)) {
                    view = cv.findViewById(id);
                    map.put(id, view);//保存控件id
                } else {
                    view = map.get(id);
                }
                // from is read in step with to; a to longer than from throws here, and the outer
                // catch ends binding for the row.
                Object value = data
                        .get(position)
                        .get(from[index]);
                if (value != null) {
                    // An image fetch starts only when the value contains one of these extensions
                    // after its first character, in any case. The value becomes the view's content
                    // description either way, so the Handler can drop a late image meant for
                    // another row.
                    if (view instanceof ImageView
                            || view instanceof ImageButton
                            || view instanceof RoundImageView) {
                        if (
                                value.toString().toLowerCase().indexOf(".jpg") > 0
                                        || value.toString().toLowerCase().indexOf(".jpeg") > 0
                                        || value.toString().toLowerCase().indexOf(".gif") > 0
                                        || value.toString().toLowerCase().indexOf(".bmp") > 0
                                        || value.toString().toLowerCase().indexOf(".png") > 0
                                ) {
                            // Loading runs on the pool; GetBitmap posts code 100 if a cache file
                            // exists, else code 0 with the fetched bytes.
                            ThreadExecutorUtil.getPool().execute(new GetBitmap(view, value.toString()));
                        }
                        view.setContentDescription(value.toString());
                    } else if (view instanceof CheckBox) {
                        // CheckBox is tested before TextView because it is a TextView subclass; a
                        // non-Boolean value throws ClassCastException, ending this row's binding
                        // in the catch below.
                        CheckBox checkBox = (CheckBox) view;
                        checkBox.setChecked((boolean) value);
                    } else if (view instanceof TextView) {
                        // Button and EditText are TextView subclasses, so they are set here too,
                        // with the same date formatting.
                        TextView textView = (TextView) view;
                        if (value instanceof Timestamp) {
                            Timestamp timestamp = (Timestamp) value;
                            // A new SimpleDateFormat is made for each bind, using the default
                            // locale and time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            textView.setText(sdf.format(timestamp));
                        } else if (value instanceof Date) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
                        // A value that is not a float string throws NumberFormatException and
                        // stops the row's binding.
                        ratingBar.setRating(Float.parseFloat(value.toString()));
                    }
                }
                index++;
            }

            // The map is stored only for a newly inflated view; an exception thrown earlier skips
            // this, so that view carries no map and its ids are found again next time.
            if (isInit) {//保存视图上控件id---------------------------------
                cv.setTag(map);
            }
        } catch (Exception e) {
            Log.e("控制台", e.toString());
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * <table>
     * 更新列表数据
     * <tr>更新列表数据</tr>
     * </table>
     *
     * @param newList 新列表集合
     */
    final public void update(List newList) {
        try {
            // position steps through views and newList together, so views slot n is always paired
            // with element n.
            int position = 0;
            Object value = null;
            // update() pairs the view that shows row n with newList element n; rows with no view
            // are skipped. newList must hold at least views.size() elements, or the
            // IndexOutOfBoundsException stops the update there. Values come from object fields
            // and getters via reflection, not from Map keys.
            for (View rowView : views) {
                if (rowView == null) {
                    position++;
                    continue;
                }
                int index = 0;
                for (int id : this.to) {
                    String attrName = from[index];
                    // Elements are plain objects, not Maps; a null element makes obj.getClass
                    // throw for a plain name and ends the whole update.
                    Object obj = newList.get(position);
                    // Dotted names are split on non-word characters and each part is read from the
                    // previous part's value. "user.imgPath" therefore yields obj's user's imgPath,
                    // or null if a part is missing.
                    if (attrName.indexOf(".") > 0) {
                        String[] attnameArrays = attrName.split("\\W");
                        value = obj;
                        for (String string : attnameArrays) {
                            value = getValue(value, string);
                        }
                    } else {
                        //通过反射直接使用from查找需要映射的属性名称,通过属性名称获取属性值
                        // A name the row's class does not declare binds nothing; the other
                        // fields and rows are still updated.
                        Field field;
                        try {
                            // getDeclaredField sees only fields declared by the element's own
                            // class, so a field inherited from a superclass counts as missing.
                            field = obj.getClass().getDeclaredField(from[index]);
                        } catch (NoSuchFieldException e) {
                            index++;
                            continue;
                        }
                        boolean b = field.isAccessible();
                        // Access is opened so the fallback field read works on private fields, and
                        // restored afterwards.
                        field.setAccessible(true);
                        char[] chars = attrName.toCharArray();
                        // Only an ASCII lowercase first letter (97 to 122) is raised by 32: name
                        // becomes getName, while _id stays as it is and gives get_id.
                        if (chars[0] >= 97 && chars[0] <= 122) {
                            chars[0] -= 32;//ASCII:将小写字母转成大写
                        }
                        attrName = "get" + new String(chars, 0, chars.length);
                        Method method;
                        try {
                            // getMethod finds only public getters, inherited ones included; when
                            // lookup fails or the getter throws, the field value is used.
                            method = obj.getClass().getMethod(attrName);
                            value = method.invoke(obj, (Object[]) null);
                        } catch (Exception e) {
                            value = field.get(obj);
                        }
                        field.setAccessible(b);
                    }
                    // Views are found by id on each call here, not through the tag map that
                    // getView stores.
                    View view = rowView.findViewById(id);
                    if (value != null) {//根据属性值进行处理
                        if (view instanceof ImageView
                                || view instanceof ImageButton
                                || view instanceof RoundImageView) {

                            if (
                                    value.toString().toLowerCase().indexOf(".jpg") > 0
                                            || value.toString().toLowerCase().indexOf(".jpeg") > 0
                                            || value.toString().toLowerCase().indexOf(".gif") > 0
                                            || value.toString().toLowerCase().indexOf(".bmp") > 0
                                            || value.toString().toLowerCase().indexOf(".png") > 0
                                    ) {
                                // update loads with GetLocalBitmap, whose code-110 path shows a
                                // cached file without scheduling a new download.
                                ThreadExecutorUtil.getPool().execute(new GetLocalBitmap(view, value.toString()));
                            }
                            view.setContentDescription(value.toString());
                        } else if (view instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) view;
                            checkBox.setChecked((boolean) value);
                        } else if (view instanceof TextView) {
                            TextView textView = (TextView) view;
                            if (value instanceof Timestamp) {
                                Timestamp timestamp = (Timestamp) value;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                textView.setText(sdf.format(timestamp));
                            } else if (value instanceof Date) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
                    index++;
                }
                position++;
            }
        } catch (Exception e) {
            // Any exception thrown while binding ends the whole update; rows already bound keep
            // their new values.
            e.printStackTrace();
        }
    }

    /**
     * <table>
     * 获取属性值
     * <tr>通过getter或字段获取对象的属性值</tr>
     * </table>
     *
     * @param attName  属性名称
     *
     */
    protected Object getValue(Object obj, String attName) {
        // Returns null when obj is null, its class does not declare attName, or reading fails; for
        // attName user, a public getUser() is called, otherwise the field is read.
        Object o = null;
        try {
            Field field = obj.getClass().getDeclaredField(attName);
            boolean b = field.isAccessible();
            field.setAccessible(true);
            char[] chars = field.getName().toCharArray();
            if (chars[0] >= 97 && chars[0] <= 122) {
                chars[0] -= 32;//ASCII:将小写字母转成大写
            }
            String getterName = "get" + new String(chars, 0, chars.length);
            try {
                Method method = obj.getClass().getMethod(getterName);
                o = method.invoke(obj, (Object[]) null);
            } catch (Exception e) {
                o = field.get(obj);
            }
            field.setAccessible(b);
        } catch (Exception e) {
        }
        return o;
    }

    /**
     * 数据集合
     */
    public List<? extends Map<String, ?>> getData() {
        // The live list is returned, so edits made through it change the rows getView reads.
        return data;
    }

    /**
     * 设置数据集合
     */
    public void setData(List<? extends Map<String, ?>> data) {
        // The list handed to SimpleAdapter's constructor, which drives its count, is refilled in
        // place with the new rows, so the count follows the list shown.
        List rows = new ArrayList(data);
        ((List) this.data).clear();
        ((List) this.data).addAll(rows);
    }

    /**
     * 下载远程图片的线程类
     */
    final class DownloadImage extends Thread {
        /**
         * Full url to fetch, with URLUtil.getDomainName() already prepended by the Handler when
         * the value had no http.
         */
        private String url;
        private File file;

        /**
         * Runs on the Handler's thread when code 100 is handled; a missing cache file is created
         * empty at once, so until the download ends GetBitmap finds the file and takes the
         * code-100 path.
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
            // context must be an Activity, or this cast throws on the pool thread; the session id
            // from MyApplication is passed with the request.
            Activity activity = ((Activity) context);
            MyApplication myApplication = (MyApplication) activity.getApplication();
            byte[] bytes = ImageUtil.getImage(url, myApplication.getSessionId());
            // A null or empty fetch result leaves the file as it was.
            if (bytes != null && bytes.length > 0) {
                try {
                    FileUtil.copyfile(bytes, file);
                } catch (Exception e) {
                    Log.e("控制台", e.toString());
                }
            }
            // This Thread was built with no Runnable target, so super.run() does nothing; the
            // object is only used as a Runnable on the pool.
            super.run();
        }
    }

    /**
     * 获取远程图片的线程类
     */
    final class GetBitmap extends Thread {
        /**
         * The image value from the row, relative or absolute; it is made absolute before it is
         * sent to the Handler.
         */
        private String url;
        private View view;

        public GetBitmap(View view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        public void run() {
            super.run();
            Activity activity = ((Activity) context);
            MyApplication myApplication = (MyApplication) activity.getApplication();
            Message msg = new Message();
            Bundle b = msg.getData();
            // The cache name is derived from the url exactly as the Handler derives it, so the
            // existence test and the later read refer to the same file.
            File file = new File(context.getCacheDir().getPath() + "/" + url.replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", ""));
            // A cached file makes the Handler show and refresh it (code 100); otherwise the bytes
            // are fetched here and sent as code 0, which displays them without writing a cache
            // file.
            if (file != null && file.exists()) {
                if (url.indexOf("http") == -1) {
                    url = URLUtil.getDomainName()+url;
                }
                // The sent url keeps the raw value as its ending, so the Handler's endsWith check
                // against the view's description, which holds that raw value, still matches.
                b.putString("url", url);//文件名称
                msg.setData(b);
                msg.obj = view;
                msg.what = 100;
                handler.sendMessage(msg);
            } else {
                String path = url;
                if (path.indexOf("http") == -1) {
                    path = URLUtil.getDomainName()+url;
                }
                // A null or empty result sends no message, leaving the view as it was.
                byte[] bytes = ImageUtil.getImage(path, myApplication.getSessionId());
                if (bytes != null && bytes.length > 0) {
                    b.putByteArray("bytes", bytes);//字节
                    b.putString("url", url);//文件名称
                    msg.setData(b);
                    msg.obj = view;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }

            }
        }
    }

    /**
     * 获取本地图片的线程类
     */
    final class GetLocalBitmap extends Thread {
        private String url;
        private View view;

        public GetLocalBitmap(View view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        public void run() {
            super.run();
            Activity activity = ((Activity) context);
            MyApplication myApplication = (MyApplication) activity.getApplication();
            Message msg = new Message();
            Bundle b = msg.getData();
            File file = new File(context.getCacheDir().getPath() + "/" + "/" + url.replaceAll(URLUtil.getDomainName(), "").replaceAll(".app|[/?=]", ""));
            // Code 110 shows the cached file without any download; a missing file falls back to
            // fetching bytes and sending code 0, as GetBitmap does.
            if (file != null && file.exists()) {
                if (url.indexOf("http") == -1) {
                    url = URLUtil.getDomainName()+url;
                }
                b.putString("url", url);//文件名称
                msg.setData(b);
                msg.obj = view;
                msg.what = 110;
                handler.sendMessage(msg);
            } else {
                String path = url;
                if (path.indexOf("http") == -1) {
                    path = URLUtil.getDomainName()+url;
                }
                byte[] bytes = ImageUtil.getImage(path, myApplication.getSessionId());
                if (bytes != null && bytes.length > 0) {
                    b.putByteArray("bytes", bytes);//字节
                    b.putString("url", url);//文件名称
                    msg.setData(b);
                    msg.obj = view;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
