/*
 * Shows the resource list handed over in the launching Intent under "mlist", one row per resource
 * with its head image, name and url. Tapping a row opens a details screen for that resource, using
 * the url read back from the row itself.
 */
package com.example.ezh.resourcecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.SimpleAdapterUtil;

import java.util.List;

public class ResourceCenterActivity extends MyActivity {
    private ListView listview;
    private MySimpleAdapter adapter;
    private List list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_resourcecenter);
        listview = (ListView) findViewById(R.id.listview_resourcecenter);
        Intent intent = getIntent();
        list = intent.getParcelableArrayListExtra("mlist");
        try {
            // The dotted keys pair with the view ids by position: image view gets
            // resource.headImageUrl, the name view gets resource.name, and the account view gets
            // resource.url. If binding throws, the list is left without an adapter.
            adapter = new SimpleAdapterUtil().bindCache(this, list, listview, R.layout.item_resourcecenter_listview,
                    new int[]{R.id.no2_user_image,R.id.no2_user_name, R.id.no2_user_account},
                    new String[]{"resource.headImageUrl","resource.name", "resource.url"});
            listview.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the url that bindCache put into the no2_user_account view of the given row and passes
     * it as "url". The view passed in must contain that id.
     */
    public void gotoShowDetails(View view) {
        TextView account = (TextView) view.findViewById(R.id.no2_user_account);
        startActivity(new Intent(getSelfThis(), ShowResourceDetailsActivity.class).putExtra("url", account.getText().toString()));
    }
}
