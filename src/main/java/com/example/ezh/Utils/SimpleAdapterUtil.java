/*
 * Turns each element of a list or queue into one row map by reflection and wraps the rows in a
 * SimpleAdapter or one of the MySimpleAdapter adapter classes for a ListView. For a row, every
 * requested attribute becomes a key: a dotted path walks nested objects through getValue, while a
 * plain name is read through its public getX getter, falling back to the raw field. The same
 * attribute array is handed to the adapter as its from-keys next to layoutId, so attributes[i]
 * feeds the view layoutId[i]. The bind methods also attach the adapter to the given view, the
 * getbind methods only build and return it, and the tag and image helpers at the end pass their
 * work to a new MySimpleAdapterObject.
 */
package com.example.ezh.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.ezh.ui.SwipeListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Holds no fields, so every call works only on its arguments and one instance behaves the same as
 * a new one per call.
 */
public class SimpleAdapterUtil
{

    /**
     * Reads one property named att from obj. It returns null when obj is null, when the class
     * itself declares no such field, or when any other reflection step throws, because every
     * exception is swallowed.
     */
    private Object getValue(Object obj, String att)
	{

		// Stays null unless the getter call or the direct field read succeeds.
		Object re = null;
		try
		{
			// getDeclaredField sees only fields declared on the runtime class itself, so a
			// property inherited from a superclass resolves to null here even when a public getter
			// for it exists.
			Field field = obj.getClass()
					.getDeclaredField(att);
            // Keeps the previous accessibility flag so it can be put back once the value has been
            // read.
            boolean b = field.isAccessible();
			field.setAccessible(true);
			// Builds the getter name from the field name: a lowercase first letter is raised by
			// 32, the ASCII gap between cases, so 'n' (110) becomes 'N' (78) and field "name"
			// gives "getName"; a name starting with an uppercase letter, digit or underscore is
			// kept, so "_id" gives "get_id".
			char[] cs = field.getName().toCharArray();
			if (cs[0] >= 'a' && cs[0] <= 'z')
			{
				cs[0] -= 32;
			}
			String name = "get"
					+ String.valueOf(cs);
			try
			{
				// getMethod finds only public methods, inherited ones included, and here only one
				// with no parameters.
				Method m = obj.getClass()
						.getMethod(name);
				re = m.invoke(obj);
			} catch (Exception e)
			{
				// Reached when no such getter exists or calling it threw; the raw field can be
				// read because accessibility was forced on above.
				re = field.get(obj);
			}
			field.setAccessible(b);
		} catch (Exception e)
		{
		}
		return re;
	}

	/**
	 * Unlike the other overloads, every declared field of each element becomes a key, not a chosen
	 * attribute list, and values are read straight from the fields without getters.
	 */
	public void bind(Context content, List<?> list,
					ListView view, int layout, int[] layoutId)
			throws Exception
	{
		// Remains null when the list is empty, and is passed to SimpleAdapter that way.
		String[] strarrays = null;

		List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
		for (Object objs : list)
		{
			HashMap<String, Object> aMap = new HashMap<String, Object>();
			Field[] df = objs.getClass()
					.getDeclaredFields();
			// Recreated for each element, so the names finally given to the adapter are those of
			// the last element's class.
			strarrays = new String[df.length];
			int index = 0;
			for (Field f : df)
			{
				boolean b = f.isAccessible();
				f.setAccessible(true);
				aMap.put(f.getName(), f.get(objs));
				// The array is new for each element, so its last slot stays null until the final
				// field is written and this test passes for every field; for a class with no
				// declared fields the index is -1 and an ArrayIndexOutOfBoundsException escapes.
				if (strarrays[strarrays.length - 1] == null)
				{
					strarrays[index++] = f.getName();
				}
				f.setAccessible(b);
			}
			listdata.add(aMap);
		}

		// SimpleAdapter pairs strarrays[i] with layoutId[i], so layoutId has to follow
		// getDeclaredFields order, which the reflection API does not promise to be source order.
		SimpleAdapter sAdapter = new SimpleAdapter(content,
				listdata, layout, strarrays, layoutId);

		view.setAdapter(sAdapter);
	}

    /**
     * Builds rows through getbindAdapter and returns the adapter, so the caller can keep it even
     * when no view is supplied.
     */
    public MySimpleAdapter bind(Activity content, List<?> list,
                                ListView view, int layout, int[] layoutId, String[] attributes) throws Exception
    {

        MySimpleAdapter mySimpleAdapter = getbindAdapter(content, list, layout, layoutId, attributes);


        // A null view only skips attaching; the other bind overloads call setAdapter without this
        // check and throw NullPointerException on a null view.
        if (view!=null)
        {
            view.setAdapter(mySimpleAdapter);

        }

        return mySimpleAdapter;
    }
    /**
     * Same as the overload above, with r forwarded unchanged to the MySimpleAdapter constructor,
     * which decides when it runs.
     */
    public MySimpleAdapter bind(Activity content, List<?> list,
                                ListView view, int layout, int[] layoutId, String[] attributes,Runnable r) throws Exception
    {

        MySimpleAdapter mySimpleAdapter = getbindAdapter(content, list, layout, layoutId, attributes,r);

        if (view!=null)
        {
            view.setAdapter(mySimpleAdapter);

        }

        return mySimpleAdapter;
    }
    /**
     * Builds through getbindAdapterCache, which differs only by the trailing true flag; the view
     * must not be null here.
     */
    public MySimpleAdapter bindCache(Activity content, List<?> list,
                                     ListView view, int layout, int[] layoutId, String[] attributes) throws Exception
    {

        MySimpleAdapter mySimpleAdapter = getbindAdapterCache(content, list, layout, layoutId, attributes);


        view.setAdapter(mySimpleAdapter);

        return mySimpleAdapter;
    }
    /**
     * Builds rows inline instead of through a getbindAdapter method; the for-each loop walks the
     * queue's iterator, so no element is removed and rows follow iterator order rather than poll
     * order.
     */
    public MySimpleAdapter bind(Activity content, Queue<?> list,
                                ListView view, int layout, int[] layoutId, String[] attributes) throws Exception
    {
        List<HashMap<String, Object>> listdata = new ArrayList<>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

            for (String attr : attributes)
            {
                // A dot counts only after the first character, so "user.name" takes the path
                // branch while ".name" falls to the plain branch and fails there with
                // NoSuchFieldException.
                if (attr.indexOf(".")>0)
                {
                    Object o = objs;
                    // Splitting on \W breaks at any non-word character, so "user.address.city"
                    // gives user, address and city; each step reads from the previous result, and
                    // once one step yields null the rest return null too, so the row stores null
                    // instead of throwing.
                    String[] str = attr.split("\\W");
                    for (String s : str)
                    {
                        o = getValue(o, s);
                    }

                    // Stored under the whole dotted string so the key matches that entry when the
                    // adapter uses attributes as from-keys.
                    aMap.put(attr, o);
                }else {
                    // A plain attribute must be declared on the element's exact class; otherwise
                    // NoSuchFieldException leaves the method and no adapter is built.
                    Field f = objs.getClass()
                            .getDeclaredField(attr);
                    boolean b = f.isAccessible();
                    f.setAccessible(true);
                    char[] cs = f.getName().toCharArray();
                    if (cs[0] >= 'a' && cs[0] <= 'z')
                    {
                        cs[0] -= 32;
                    }
                    String name = "get"
                            + String.valueOf(cs);

                    Object re;
                    try
                    {
                        Method m = objs.getClass()
                                .getMethod(name);
                        // When both exist, the getter's value wins over the field's.
                        re = m.invoke(objs);
                    } catch (Exception e)
                    {
                        re = f.get(objs);
                    }
                    // f.getName() equals attr here, so the key matches the from-key passed to the
                    // adapter.
                    aMap.put(f.getName(), re);
                    f.setAccessible(b);
                }


            }
            listdata.add(aMap);
        }


        // attributes and layoutId are matched by position, so attributes[1] is shown in the view
        // whose id is layoutId[1].
        MySimpleAdapter mySimpleAdapter = new MySimpleAdapter(content, listdata, layout, attributes, layoutId);


        view.setAdapter(mySimpleAdapter);

        return mySimpleAdapter;
    }
    /**
     * Same row building as the other overloads, but for a SwipeListView, whose getRightViewWidth
     * value is read once while building and passed to the adapter with a literal true flag.
     */
    public MySimpleAdapterSwipeChat bindSwipeChatcache(Activity content, List<?> list,
                                                       SwipeListView view, int layout, int[] layoutId, String[] attributes) throws Exception
    {
        List<HashMap<String, Object>> listdata = new ArrayList<>();
        for (Object objs : list)
        {
            // LinkedHashMap keeps keys in attribute order within each row.
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

            for (String attr : attributes)
            {
                if (attr.indexOf(".")>0)
                {
                    Object o = objs;
                    // Each segment of a dotted attribute such as "owner.name" is resolved on the
                    // previous result through getValue, which yields null rather than throwing for
                    // a missing field.
                    String[] str = attr.split("\\W");
                    for (String s : str)
                    {
                        o = getValue(o, s);
                    }

                    aMap.put(attr, o);
                }else {
                    // Fails with NoSuchFieldException if the element's own class does not declare
                    // attr.
                    Field f = objs.getClass()
                            .getDeclaredField(attr);
                    boolean b = f.isAccessible();
                    f.setAccessible(true);
                    char[] cs = f.getName().toCharArray();
                    if (cs[0] >= 'a' && cs[0] <= 'z')
                    {
                        cs[0] -= 32;
                    }
                    String name = "get"
                            + String.valueOf(cs);

                    Object re;
                    try
                    {
                        Method m = objs.getClass()
                                .getMethod(name);
                        re = m.invoke(objs);
                    } catch (Exception e)
                    {
                        re = f.get(objs);
                    }
                    aMap.put(f.getName(), re);
                    f.setAccessible(b);
                }


            }
            listdata.add(aMap);
        }


        // The right-view width is read from the SwipeListView here, so it must be set on the view
        // before this call to reach the adapter.
        MySimpleAdapterSwipeChat mySimpleAdapter = new MySimpleAdapterSwipeChat(content, listdata, layout, attributes, layoutId,view.getRightViewWidth(),true);


        view.setAdapter(mySimpleAdapter);

        return mySimpleAdapter;
    }
    /**
     * Like bindSwipeChatcache, except the adapter gets only the right-view width and no extra
     * flag.
     */
    public MySimpleAdapterSwipe bindSwipe(Activity content, List<?> list,
                                          SwipeListView view, int layout, int[] layoutId, String[] attributes) throws Exception
    {
        List<HashMap<String, Object>> listdata = new ArrayList<>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

            for (String attr : attributes)
            {
                if (attr.indexOf(".")>0)
                {
                    Object o = objs;
                    String[] str = attr.split("\\W");
                    for (String s : str)
                    {
                        o = getValue(o, s);
                    }

                    aMap.put(attr, o);
                }else {
                    // Plain names follow the same getter-then-field order as every other overload.
                    Field f = objs.getClass()
                            .getDeclaredField(attr);
                    boolean b = f.isAccessible();
                    f.setAccessible(true);
                    char[] cs = f.getName().toCharArray();
                    if (cs[0] >= 'a' && cs[0] <= 'z')
                    {
                        cs[0] -= 32;
                    }
                    String name = "get"
                            + String.valueOf(cs);

                    Object re;
                    try
                    {
                        Method m = objs.getClass()
                                .getMethod(name);
                        re = m.invoke(objs);
                    } catch (Exception e)
                    {
                        re = f.get(objs);
                    }
                    aMap.put(f.getName(), re);
                    f.setAccessible(b);
                }


            }
            listdata.add(aMap);
        }


        // The adapter is built after all rows are read, so one failing element leaves the view's
        // previous adapter in place.
        MySimpleAdapterSwipe mySimpleAdapter = new MySimpleAdapterSwipe(content, listdata, layout, attributes, layoutId,view.getRightViewWidth());


        view.setAdapter(mySimpleAdapter);

        return mySimpleAdapter;
    }
    /**
     * Forwards inSampleSize untouched to the MySimpleAdapter constructor; the view must not be
     * null.
     */
    public MySimpleAdapter bind(Activity content, List<?> list,
                                ListView view, int layout, int[] layoutId, String[] attributes,int inSampleSize) throws Exception
    {

        MySimpleAdapter mySimpleAdapter = getbindAdapter(content, list, layout, layoutId, attributes,inSampleSize);

        view.setAdapter(mySimpleAdapter);

        return mySimpleAdapter;
    }

    /**
     * Keeps only the rows that pass the where filter, then adds a ViewBinder so Bitmap values can
     * be shown in image views.
     */
    public MySimpleAdapter bind(Activity content, List<?> list,
                                ListView view, int layout, int[] layoutId, String[] attributes, String where,
                                List<Object> values, boolean iswhere) throws Exception
    {


        MySimpleAdapter mySimpleAdapter = getbindAdapter(content, list, view, layout, layoutId, attributes, where, values, iswhere);

        // Set before the adapter is attached, so every row the view binds goes through this
        // binder.
        mySimpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                //判断是否为我们要处理的对象
                boolean b = false;
                // Handles only a Bitmap value aimed at an ImageView; under the
                // SimpleAdapter.ViewBinder contract, returning false leaves every other pair to
                // the adapter's default binding.
                if (view instanceof ImageView && data instanceof Bitmap){
                    ImageView iv = (ImageView) view;
                    Bitmap bm = (Bitmap) data;
                    iv.setImageBitmap(bm);
                    b  = true;
                }
                return b;
            }
        });

        view.setAdapter(mySimpleAdapter);

        return mySimpleAdapter;
    }
    /**
     * Builds the adapter without touching any view, so the caller decides when and where it is
     * attached.
     */
    public MySimpleAdapter getbindAdapter(Activity content, List<?> list, int layout, int[] layoutId, String[] attrs) throws Exception
    {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

            for (String attr : attrs)
            {
                // Nested paths resolve step by step; a null anywhere along the path stores null
                // under the full dotted key.
                if (attr.indexOf(".")>0)
                {
                    Object o = objs;
                        String[] str = attr.split("\\W");
                    for (String s : str){
                        o = getValue(o, s);
                    }

                    aMap.put(attr, o);
                }else {
                    // A missing plain attribute aborts the whole build with NoSuchFieldException.
                    Field f = objs.getClass()
                            .getDeclaredField(attr);
                    boolean b = f.isAccessible();
                    f.setAccessible(true);
                    char[] cs = f.getName().toCharArray();
                    if (cs[0] >= 'a' && cs[0] <= 'z')
                    {
                        cs[0] -= 32;
                    }
                    String name = "get"
                            + String.valueOf(cs);
                    Object re;
                    try
                    {
                        Method m = objs.getClass()
                                .getMethod(name);
                        re = m.invoke(objs);
                    } catch (Exception e)
                    {
                        re = f.get(objs);
                    }
                    aMap.put(f.getName(), re);
                    f.setAccessible(b);

                }



            }
            listdata.add(aMap);
        }
        // The attribute array becomes the adapter's from-keys, matched by index with layoutId.
        return new MySimpleAdapter(content, listdata, layout, attrs, layoutId );
    }
    /**
     * Extracts rows exactly like getbindAdapter; only the trailing true passed to the constructor
     * differs.
     */
    public MySimpleAdapter getbindAdapterCache(Activity content, List<?> list, int layout, int[] layoutId, String[] attrs) throws Exception
    {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

            for (String attr : attrs)
            {
                if (attr.indexOf(".")>0)
                {
                    Object o = objs;
                    String[] str = attr.split("\\W");
                    for (String s : str){
                        o = getValue(o, s);
                    }

                    aMap.put(attr, o);
                }else {
                    Field f = objs.getClass()
                            .getDeclaredField(attr);
                    boolean b = f.isAccessible();
                    f.setAccessible(true);
                    char[] cs = f.getName().toCharArray();
                    if (cs[0] >= 'a' && cs[0] <= 'z')
                    {
                        cs[0] -= 32;
                    }
                    String name = "get"
                            + String.valueOf(cs);
                    Object re;
                    try
                    {
                        Method m = objs.getClass()
                                .getMethod(name);
                        re = m.invoke(objs);
                    } catch (Exception e)
                    {
                        re = f.get(objs);
                    }
                    aMap.put(f.getName(), re);
                    f.setAccessible(b);

                }



            }
            listdata.add(aMap);
        }
        // The literal true is the only difference from the plain getbindAdapter result.
        return new MySimpleAdapter(content, listdata, layout, attrs, layoutId ,true);
    }
    /**
     * Identical row extraction; inSampleSize is only forwarded to the adapter constructor.
     */
    public MySimpleAdapter getbindAdapter(Activity content, List<?> list, int layout, int[] layoutId, String[] attrs,int inSampleSize) throws Exception
    {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();


            for (String attr : attrs)
            {
                if (attr.indexOf(".")>0)
                {
                    Object o = objs;
                    String[] str = attr.split("\\W");
                    for (String s : str){
                        o = getValue(o, s);
                    }

                    aMap.put(attr, o);
                }else {
                    Field f = objs.getClass()
                            .getDeclaredField(attr);
                    boolean b = f.isAccessible();
                    f.setAccessible(true);
                    char[] cs = f.getName().toCharArray();
                    if (cs[0] >= 'a' && cs[0] <= 'z')
                    {
                        cs[0] -= 32;
                    }
                    String name = "get"
                            + String.valueOf(cs);
                    Object re;
                    try
                    {
                        Method m = objs.getClass()
                                .getMethod(name);
                        re = m.invoke(objs);
                    } catch (Exception e)
                    {
                        re = f.get(objs);
                    }
                    aMap.put(f.getName(), re);
                    f.setAccessible(b);

                }



            }
            listdata.add(aMap);
        }
        return new MySimpleAdapter(content, listdata, layout, attrs, layoutId, inSampleSize);
    }
    /**
     * Identical row extraction; the Runnable is only forwarded to the adapter constructor.
     */
    public MySimpleAdapter getbindAdapter(Activity content, List<?> list, int layout, int[] layoutId, String[] attrs, Runnable r) throws Exception
    {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();


            for (String attr : attrs)
            {
                if (attr.indexOf(".")>0)
                {
                    Object o = objs;
                    String[] str = attr.split("\\W");
                    for (String s : str){
                        o = getValue(o, s);
                    }

                    aMap.put(attr, o);
                }else {
                    Field f = objs.getClass()
                            .getDeclaredField(attr);
                    boolean b = f.isAccessible();
                    f.setAccessible(true);
                    char[] cs = f.getName().toCharArray();
                    if (cs[0] >= 'a' && cs[0] <= 'z')
                    {
                        cs[0] -= 32;
                    }
                    String name = "get"
                            + String.valueOf(cs);
                    Object re;
                    try
                    {
                        Method m = objs.getClass()
                                .getMethod(name);
                        re = m.invoke(objs);
                    } catch (Exception e)
                    {
                        re = f.get(objs);
                    }
                    aMap.put(f.getName(), re);
                    f.setAccessible(b);

                }



            }
            listdata.add(aMap);
        }
        return new MySimpleAdapter(content, listdata, layout, attrs, layoutId, r);
    }

    /**
     * Filters elements on one field before building rows; elements left out by the filter produce
     * no row at all.
     */
    public MySimpleAdapter getbindAdapter(Activity content, List<?> list,
                                          ListView view, int layout, int[] layoutId, String[] attributes, String where,
                                          List<Object> values, boolean iswhere) throws Exception
    {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            // The filter field is read directly, never through a getter, and must be declared on
            // the element's own class or NoSuchFieldException is thrown.
            Field f = objs.getClass()
                    .getDeclaredField(where);
            boolean b = f.isAccessible();
            f.setAccessible(true);
            Object re;
                re = f.get(objs);
            f.setAccessible(b);
            // Keeps a row when its membership in values equals iswhere: with values [1, 2] and
            // iswhere true, a status of 2 stays and 3 is dropped, and iswhere false does the
            // reverse; contains uses equals, so a Long 2 does not match an Integer 2.
            if (values.contains(re) == iswhere) {
                LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

                for (String attr : attributes) {
                    if (attr.indexOf(".") > 0) {
                        Object o = objs;
                        String[] str = attr.split("\\W");
                        for (String s : str) {
                            o = getValue(o, s);
                        }

                        // Dotted attributes of kept rows are stored under their full path, as in
                        // the unfiltered overloads.
                        aMap.put(attr, o);
                    } else {
                        Field  f1 = objs.getClass()
                                .getDeclaredField(attr);
                        boolean  b1 = f1.isAccessible();
                        f1.setAccessible(true);
                        char[] cs1 = f1.getName().toCharArray();
                        if (cs1[0] >= 'a' && cs1[0] <= 'z') {
                            cs1[0] -= 32;
                        }
                        String name1 = "get"
                                + String.valueOf(cs1);
                        Object re1;
                        try {
                            Method m1 = objs.getClass()
                                    .getMethod(name1);
                            re1 = m1.invoke(objs);
                        } catch (Exception e) {
                            re1 = f1.get(objs);
                        }
                        aMap.put(f1.getName(), re1);
                        f1.setAccessible(b1);
                    }


                }
                listdata.add(aMap);
            }
        }
        // Rows kept by the filter stay in list order.
        return new MySimpleAdapter(content, listdata, layout, attributes, layoutId);
    }
    /**
     * Builds rows for every element with no filtering; template and values are handed unchanged to
     * MySimpleAdapterVariableTemplate, which decides how they are used.
     */
    public MySimpleAdapterVariableTemplate getbindAdapter(Activity content, List<?> list,
                                                          ListView view, int layout, int[] layoutId, String[] attributes, String template,
                                                          Map<Object,Integer> values ) throws Exception
    {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

                for (String attr : attributes) {
                    if (attr.indexOf(".") > 0) {
                        Object o = objs;
                        String[] str = attr.split("\\W");
                        for (String s : str) {
                            o = getValue(o, s);
                        }

                        aMap.put(attr, o);
                    } else {
                        // Plain attributes use the getter when one exists and the raw field
                        // otherwise.
                        Field  f1 = objs.getClass()
                                .getDeclaredField(attr);
                        boolean  b1 = f1.isAccessible();
                        f1.setAccessible(true);
                        char[] cs1 = f1.getName().toCharArray();
                        if (cs1[0] >= 'a' && cs1[0] <= 'z') {
                            cs1[0] -= 32;
                        }
                        String name1 = "get"
                                + String.valueOf(cs1);
                        Object re1;
                        try {
                            Method m1 = objs.getClass()
                                    .getMethod(name1);
                            re1 = m1.invoke(objs);
                        } catch (Exception e) {
                            re1 = f1.get(objs);
                        }
                        aMap.put(f1.getName(), re1);
                        f1.setAccessible(b1);
                    }


                }
                listdata.add(aMap);

        }
        return new MySimpleAdapterVariableTemplate(content, listdata, layout, attributes, layoutId, template, values);
    }
    /**
     * Queue form of the template overload; iteration does not remove elements, and rows follow the
     * queue's iterator order.
     */
    public MySimpleAdapterVariableTemplate getbindAdapter(Activity content, Queue<?> list,
                                                          ListView view, int layout, int[] layoutId, String[] attributes, String template,
                                                          Map<Object,Integer> values ) throws Exception
    {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

            for (String attr : attributes) {
                if (attr.indexOf(".") > 0) {
                    Object o = objs;
                    String[] str = attr.split("\\W");
                    for (String s : str) {
                        o = getValue(o, s);
                    }

                    aMap.put(attr, o);
                } else {
                    // Missing plain attributes throw NoSuchFieldException, which ends the build.
                    Field  f1 = objs.getClass()
                            .getDeclaredField(attr);
                    boolean  b1 = f1.isAccessible();
                    f1.setAccessible(true);
                    char[] cs1 = f1.getName().toCharArray();
                    if (cs1[0] >= 'a' && cs1[0] <= 'z') {
                        cs1[0] -= 32;
                    }
                    String name1 = "get"
                            + String.valueOf(cs1);
                    Object re1;
                    try {
                        Method m1 = objs.getClass()
                                .getMethod(name1);
                        re1 = m1.invoke(objs);
                    } catch (Exception e) {
                        re1 = f1.get(objs);
                    }
                    aMap.put(f1.getName(), re1);
                    f1.setAccessible(b1);
                }


            }
            listdata.add(aMap);

        }
        return new MySimpleAdapterVariableTemplate(content, listdata, layout, attributes, layoutId, template, values);
    }
    /**
     * Same rows as the template overload, but builds MySimpleAdapterVariableTemplateChat with a
     * literal false as its last argument.
     */
    public MySimpleAdapterVariableTemplateChat getbindAdapterCacheChat(
                                                                       Activity content, List<?> list,
                                                                       ListView view, int layout, int[] layoutId, String[] attributes, String template,
                                                                       Map<Object, Integer> values) throws Exception {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

            for (String attr : attributes) {
                if (attr.indexOf(".") > 0) {
                    Object o = objs;
                    String[] str = attr.split("\\W");
                    for (String s : str) {
                        o = getValue(o, s);
                    }

                    aMap.put(attr, o);
                } else {
                    Field  f1 = objs.getClass()
                            .getDeclaredField(attr);
                    boolean  b1 = f1.isAccessible();
                    f1.setAccessible(true);
                    char[] cs1 = f1.getName().toCharArray();
                    if (cs1[0] >= 'a' && cs1[0] <= 'z') {
                        cs1[0] -= 32;
                    }
                    String name1 = "get"
                            + String.valueOf(cs1);
                    Object re1;
                    try {
                        Method m1 = objs.getClass()
                                .getMethod(name1);
                        re1 = m1.invoke(objs);
                    } catch (Exception e) {
                        re1 = f1.get(objs);
                    }
                    aMap.put(f1.getName(), re1);
                    f1.setAccessible(b1);
                }


            }
            listdata.add(aMap);

        }
        // The literal false is the only argument beyond the template overload's own.
        return new MySimpleAdapterVariableTemplateChat(content, listdata, layout, attributes, layoutId, template, values,false);
    }
    /**
     * Same rows as the template overload; differs only by passing true as the adapter's last
     * argument.
     */
    public MySimpleAdapterVariableTemplate getbindAdapterCache(
            Activity content, List<?> list,
            ListView view, int layout, int[] layoutId, String[] attributes, String template,
            Map<Object, Integer> values) throws Exception {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

            for (String attr : attributes) {
                if (attr.indexOf(".") > 0) {
                    Object o = objs;
                    String[] str = attr.split("\\W");
                    for (String s : str) {
                        o = getValue(o, s);
                    }

                    aMap.put(attr, o);
                } else {
                    Field  f1 = objs.getClass()
                            .getDeclaredField(attr);
                    boolean  b1 = f1.isAccessible();
                    f1.setAccessible(true);
                    char[] cs1 = f1.getName().toCharArray();
                    if (cs1[0] >= 'a' && cs1[0] <= 'z') {
                        cs1[0] -= 32;
                    }
                    String name1 = "get"
                            + String.valueOf(cs1);
                    Object re1;
                    try {
                        Method m1 = objs.getClass()
                                .getMethod(name1);
                        re1 = m1.invoke(objs);
                    } catch (Exception e) {
                        re1 = f1.get(objs);
                    }
                    aMap.put(f1.getName(), re1);
                    f1.setAccessible(b1);
                }


            }
            listdata.add(aMap);

        }
        return new MySimpleAdapterVariableTemplate(content, listdata, layout, attributes, layoutId, template, values,true);
    }
    /**
     * Queue form of the cached template overload; rows follow iterator order and the queue is left
     * intact.
     */
    public MySimpleAdapterVariableTemplate getbindAdapterCache(
            Activity content, Queue<?> list,
            ListView view, int layout, int[] layoutId, String[] attributes, String template,
            Map<Object, Integer> values) throws Exception {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

            for (String attr : attributes) {
                if (attr.indexOf(".") > 0) {
                    Object o = objs;
                    String[] str = attr.split("\\W");
                    for (String s : str) {
                        o = getValue(o, s);
                    }

                    aMap.put(attr, o);
                } else {
                    Field  f1 = objs.getClass()
                            .getDeclaredField(attr);
                    boolean  b1 = f1.isAccessible();
                    f1.setAccessible(true);
                    char[] cs1 = f1.getName().toCharArray();
                    if (cs1[0] >= 'a' && cs1[0] <= 'z') {
                        cs1[0] -= 32;
                    }
                    String name1 = "get"
                            + String.valueOf(cs1);
                    Object re1;
                    try {
                        Method m1 = objs.getClass()
                                .getMethod(name1);
                        re1 = m1.invoke(objs);
                    } catch (Exception e) {
                        re1 = f1.get(objs);
                    }
                    aMap.put(f1.getName(), re1);
                    f1.setAccessible(b1);
                }


            }
            listdata.add(aMap);

        }
        return new MySimpleAdapterVariableTemplate(content, listdata, layout, attributes, layoutId, template, values,true);
    }
    /**
     * Combines the where filter with the template adapter: whereList decides which elements become
     * rows, while values is only forwarded to the adapter.
     */
    public MySimpleAdapterVariableTemplate getbindAdapter(Activity content, List<?> list,
                                                          ListView view, int layout, int[] layoutId, String[] attributes, String template,
                                                          Map<Object,Integer> values, String where,
                                                          List<Object> whereList, boolean iswhere) throws Exception
    {

        List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
        for (Object objs : list)
        {
            // The filter field is read raw, not through a getter, and must be declared on the
            // element's own class.
            Field f = objs.getClass()
                    .getDeclaredField(where);
            boolean b = f.isAccessible();
            f.setAccessible(true);
            Object re;
            re = f.get(objs);
            f.setAccessible(b);
            // Same rule as the plain filter: with whereList [A] and iswhere false, every element
            // whose field equals A is skipped.
            if (whereList.contains(re) == iswhere) {
                LinkedHashMap<String, Object> aMap = new LinkedHashMap<String, Object>();

                for (String attr : attributes) {
                    if (attr.indexOf(".") > 0) {
                        Object o = objs;
                        String[] str = attr.split("\\W");
                        for (String s : str) {
                            o = getValue(o, s);
                        }

                        aMap.put(attr, o);
                    } else {
                        Field  f1 = objs.getClass()
                                .getDeclaredField(attr);
                        boolean  b1 = f1.isAccessible();
                        f1.setAccessible(true);
                        char[] cs1 = f1.getName().toCharArray();
                        if (cs1[0] >= 'a' && cs1[0] <= 'z') {
                            cs1[0] -= 32;
                        }
                        String name1 = "get"
                                + String.valueOf(cs1);
                        Object re1;
                        try {
                            Method m1 = objs.getClass()
                                    .getMethod(name1);
                            re1 = m1.invoke(objs);
                        } catch (Exception e) {
                            re1 = f1.get(objs);
                        }
                        aMap.put(f1.getName(), re1);
                        f1.setAccessible(b1);
                    }
                }
                // Only elements that pass the filter reach the row list.
                listdata.add(aMap);
            }
        }
        return new MySimpleAdapterVariableTemplate(content, listdata, layout, attributes, layoutId, template, values);
    }
    /**
     * Each helper creates a new MySimpleAdapterObject per call, so nothing carries over from one
     * binding to the next.
     */
    public void bindViewByTag(Activity content, Object obj, List<View> views,
                              String tag) throws Exception
    {
        new MySimpleAdapterObject().bindViewByTag(content,obj,views, tag);
    }
    /**
     * Delegates in the same way, to the variant of bindViewByTag that handles null values.
     */
    public void bindViewByTagAutoHideNull(Activity content, Object obj, List<View> views,
                              String tag) throws Exception
    {
        new MySimpleAdapterObject().bindViewByTagAutoHideNull(content,obj,views, tag);
    }
    /**
     * Passes the url and target view straight to MySimpleAdapterObject, which does the loading.
     */
    public void bindImageView(Activity content, String url, View views) throws Exception
    {
        new MySimpleAdapterObject().bindImageView(content,url,views);
    }
    /**
     * Same delegation as bindImageView, but to the background-setting method.
     */
    public void bindImageBackground(Activity content, String url, View views) throws Exception
    {
        new MySimpleAdapterObject().bindImageBackground(content,url,views);
    }
}
