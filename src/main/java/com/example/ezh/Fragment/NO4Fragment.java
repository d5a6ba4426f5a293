/*
 * Shows the resource library as a list with one row per resource type name. A pool thread posts to
 * the resource endpoint and parses a JSON array of type mappings, and then the main-thread handler
 * groups them and installs a new adapter. The handler builds two structures from the same data:
 * groups, with one entry per distinct name in first-appearance order, and mapList, which maps each
 * name to every mapping with that name. The adapter takes groups by row position and looks up
 * mapList by that group's title. Each row shows up to four resources of its type; tapping the
 * title opens the whole list, and tapping a slot opens that resource's url.
 */
package com.example.ezh.Fragment;

import com.example.ezh.Utils.URLUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.MyFragment;
import com.example.ezh.R;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterObject;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgResource;
import com.example.ezh.entity.CgResourceTypeMapping;
import com.example.ezh.resourcecenter.ResourceCenterActivity;
import com.example.ezh.resourcecenter.ShowResourceDetailsActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资料库  no4
 */

public class NO4Fragment extends MyFragment {

    private ListView listview;
    private View view;
    private String[] data;
    /**
     * Static, so it is shared by every instance; each onCreateView replaces it, and the worker
     * thread posts to whichever handler was set last.
     */
    private static Handler mHandler;
    /**
     * Written by the worker thread in loadData and read by the handler on the main thread; the
     * message sent after parsing is what orders the two.
     */
    private List<CgResourceTypeMapping> datas;
    private CgResourceTypeMapping typeMapping;

    private Map<String, List<CgResourceTypeMapping>> mapList = new HashMap<String, List<CgResourceTypeMapping>>();// key是资源类型名，value是该类型下的资料

    int cc = 0;
    /**
     * Resource type names in the same order as datas, so list.get(i) names the type of
     * datas.get(i); it is rebuilt on every load.
     */
    private List<String> list = new ArrayList<>();
    private List<String> list_title = new ArrayList<>();
    private ArrayList<Group> groups = new ArrayList<>();//标题数组

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_no4, container, false);
        listview = (ListView) view.findViewById(R.id.listview_no4);
        // The handler must exist before loadData starts, because the background task posts to
        // mHandler once its request returns.
        initHandler();
        loadData();
        return view;
    }

    private void loadData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reset before the request, so a load that fails early posts nothing and the
                    // adapter already on screen keeps showing the previous result.
                    datas = new ArrayList<>();
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    HTTPUtil httpUtil = new HTTPUtil(self);
                    String url = URLUtil.getDomainName() + "/resource/getResource.app";
                    String str = httpUtil.sendPOSTRequestAutoSession(url, params, "utf-8");
                    Log.i("数据返回", str);
                    try {
                        // The response must parse as a JSON array of CgResourceTypeMapping; if it
                        // does not, the raw text is sent under "value" with what -1 instead of
                        // code 0.
                        datas = gson.fromJson(str, new TypeToken<List<CgResourceTypeMapping>>() {
                        }.getType());
                        mHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        Message message = new Message();
                        message.getData().putString("value", str);
                        message.what = -1;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }


    private void initHandler() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // All three collections are cleared so that a reload rebuilds them from
                        // the new datas instead of appending to the last result.
                        list.clear();
                        mapList.clear();
                        groups.clear();
                        //初始化资料加入到 list 里面 便于分组
                        for (CgResourceTypeMapping s : datas) {
                            Log.i("数据返回", s.getResourceType().getName());//判断是list是否获取数据库数据
                            list.add(s.getResourceType().getName());
                        }

                        // 相邻的同名类型归为一组；不相邻的同名类型只在首次出现处占一行（行里是该类型的全部资料）
                        int index = 0;
                        // Each pass consumes one run of adjacent equal names; for names [A, A, B,
                        // A] the runs are indices 0–1, 2 and 3, so index takes the values 0, 2 and
                        // 3, and then 4 ends the loop.
                        while (index < list.size()) {
                            Group group = new Group();
                            group.setTitle(list.get(index));
                            Log.i("控制台", "   ---  " + datas.size() + " index? " + index + " ");
                            // The group keeps the resource of the first mapping in its run.
                            group.setResource(datas.get(index).getResource());
                            String group_title = group.getTitle();
                            ArrayList<String> children = new ArrayList<String>();
                            int j = index;
                            for (; j < list.size(); j++) {
                                String str = list.get(j);

                                if (group_title.equals(str)) {
                                    // Each child is tagged with its position in datas, for example
                                    // "A@1".
                                    children.add(str + "@" + j);
                                } else {
                                    break;
                                }

                            }
                            index = j;
                            group.setChildren(children);
                            // index - children.size() is where this run began, so the group is
                            // kept only if the run starts at the name's first occurrence. In [A,
                            // A, B, A] the last run gives 4 - 1 = 3 while indexOf(A) is 0, so
                            // groups ends as [A, B]. Because a name's first occurrence always
                            // starts a run, groups gets exactly one entry per distinct name, the
                            // same count as mapList.
                            if (list.indexOf(group_title) == index - children.size())
                                groups.add(group); // 将此组数据添加到ArrayList中
                        }

                        // Collects every mapping under its type name regardless of adjacency and
                        // keeps datas order; the example above gives A → [0, 1, 3] and B → [2].
                        for (CgResourceTypeMapping mapping : datas) {
                            if (mapList.containsKey(mapping.getResourceType().getName())) {
                                List<CgResourceTypeMapping> typeList = mapList.get(mapping.getResourceType().getName());
                                typeList.add(mapping);
                            } else {
                                List<CgResourceTypeMapping> typeList = new ArrayList<>();
                                typeList.add(mapping);
                                mapList.put(mapping.getResourceType().getName(), typeList);
                            }
                        }

                        // A new adapter is created on each load, and getActivity() is read once
                        // here as its context.
                        ResourceAdapter adapter = new ResourceAdapter(getActivity());
                        listview.setAdapter(adapter);

                        break;
                }
            }
        };
    }

    // 组数据
    private class Group {
        public String title;  // 组名称
        public ArrayList<String> children;  // 各组名称下的子名称数组
        /**
         * Resource of the first mapping in the run that produced this group.
         */
        public CgResource resource;

        public CgResource getResource() {
            return resource;
        }

        public void setResource(CgResource resource) {
            this.resource = resource;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ArrayList<String> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<String> children) {
            this.children = children;
        }

        @Override
        public String toString() {
            return "组" + title + ": ";
        }

    }

    // 资料列表适配器
    private class ResourceAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;


        /**
         * Exceptions while obtaining the inflater are swallowed; getView calls LayoutInflater.from
         * again if mInflater is still null.
         */
        public ResourceAdapter(Context context) {

            try {
                mInflater = LayoutInflater.from(context);
                this.context = context;
            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            // The row count is the number of distinct type names, which the handler keeps equal to
            // groups.size(), so every position is valid for groups.get in getView.
            if (mapList == null || mapList.size() < 0) {
                return 0;
            } else {
                return mapList.size();

            }
        }

        @Override
        public Object getItem(int position) {
            return mapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // Without a context no row is built, and null is returned.
            if (context != null) {
                if (mInflater == null) {
                    mInflater = LayoutInflater.from(context);
                }
                ViewHolder viewHolder = null;
                // Rows are recycled: a fresh row is inflated and its ViewHolder is stored in the
                // tag; otherwise the holder of the recycled row is reused.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_listview_no4, null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // All mappings of this row's type, in response order; it is final so that the slot
                // listeners below capture this row's list.
                final List<CgResourceTypeMapping> item = mapList.get(groups.get(position).getTitle());
                viewHolder.title.setText(groups.get(position).getTitle());
                MySimpleAdapterObject ms = new MySimpleAdapterObject();


                Log.i("数据item", item.size() + "");

                // Only the first four resources of a type appear as slots, so a type with six
                // shows indices 0–3 here and the rest only through the title's list. Each slot is
                // cast to a LinearLayout whose child 0 is an ImageView and child 1 a TextView.
                for (int j = 0; j < 4; j++) {

                    LinearLayout rv = (LinearLayout) viewHolder.container.getChildAt(j);
                    TextView tv = (TextView) rv.getChildAt(1);
                    ImageView iv = (ImageView) rv.getChildAt(0);
                    if (j >= item.size()) { // 复用的行：空位不留上一组的图和名
                        iv.setImageDrawable(null);
                        tv.setText("");
                        continue;
                    }

                    try {

                        // Each slot has its own try, so a bad entry skips only that slot's image;
                        // the url is the domain followed by headImageUrl.
                        ms.bindImageView(getActivity(), URLUtil.getDomainName() + item.get(j).getResource().getHeadImageUrl(), iv);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        String title = item.get(j).getResource().getName();
                        tv.setText(title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Listeners are set again on every bind, so a recycled row opens its current group
                // and not the one it showed before.
                viewHolder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes this type's whole list as "mlist". The raw cast holds because the
                        // handler creates mapList values as ArrayList, and the elements must be
                        // Parcelable to go into the Intent.
                        startActivity(new Intent(getActivity(), ResourceCenterActivity.class).putParcelableArrayListExtra("mlist", (ArrayList) mapList.get(groups.get(position).getTitle())));
                    }
                });

                viewHolder.item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The size checks keep empty slots inert; slot n opens the url of item n-1
                        // in the detail screen.
                        if (item.size() > 0) {
                            startActivity(new Intent(getActivity(), ShowResourceDetailsActivity.class).putExtra("url", item.get(0).getResource().getUrl()));
                        }
                    }
                });
                viewHolder.item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.size() > 1) {
                            startActivity(new Intent(getActivity(), ShowResourceDetailsActivity.class).putExtra("url", item.get(1).getResource().getUrl()));
                        }
                    }
                });
                viewHolder.item3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.size() > 2) {
                            startActivity(new Intent(getActivity(), ShowResourceDetailsActivity.class).putExtra("url", item.get(2).getResource().getUrl()));
                        }
                    }
                });
                viewHolder.item4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.size() > 3) {
                            startActivity(new Intent(getActivity(), ShowResourceDetailsActivity.class).putExtra("url", item.get(3).getResource().getUrl()));
                        }
                    }
                });

                view = convertView;
            }

            return view;
        }


    }

    /**
     * Holds the row's title, the four slot layouts and their container, found once per inflated
     * row, so recycled rows skip the findViewById calls.
     */
    class ViewHolder {
        public TextView title;
        public LinearLayout item1, item2, item3, item4, container;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.no4_grouptitle);
            item1 = (LinearLayout) view.findViewById(R.id.no4_item1);
            item2 = (LinearLayout) view.findViewById(R.id.no4_item2);
            item3 = (LinearLayout) view.findViewById(R.id.no4_item3);
            item4 = (LinearLayout) view.findViewById(R.id.no4_item4);
            container = (LinearLayout) view.findViewById(R.id.container_no4);

        }
    }
}
