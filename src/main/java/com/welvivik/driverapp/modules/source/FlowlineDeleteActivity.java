/*
 * Screen for deleting followed routes. onCreate loads the route list from the server into both the
 * lines field and a multiple-choice list, and delete sends the ids of the checked rows as one
 * comma-separated string. ListView positions match indexes in lines because both are built from
 * the same response in the same order. On server success the activity returns RESULT_OK and
 * finishes.
 */
package com.welvivik.driverapp.modules.source;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.source.logic.FollowLine;
import com.welvivik.driverapp.modules.source.logic.GoodsSourceWebRequest;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除关注路线：勾选路线后删除，成功后返回 RESULT_OK
 */
public class FlowlineDeleteActivity extends TitlebarActivity {
    private ListView listview1;
    /**
     * Routes in display order; delete maps checked row positions back to ids through this list.
     */
    private final List<FollowLine> lines = new ArrayList<>();
    private ProgressDialogIndicator dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("删除关注路线");
        dialog = new ProgressDialogIndicator(this);
        View view = LayoutInflater.from(this).inflate(R.layout.source_flowline_delete, (ViewGroup) findViewById(R.id.container1));
        listview1 = (ListView) view.findViewById(R.id.listview1);
        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        // A null list still sets an empty adapter, so the screen shows no rows instead of staying
        // without an adapter.
        GoodsSourceWebRequest.getFollowLineList(this, dialog, new CommonCallback<List<FollowLine>>() {
            @Override
            public void onSuccess(List<FollowLine> list, CommonMessage commonMessage, String allResponseString) {
                List<String> names = new ArrayList<>();
                if (list != null) {
                    lines.addAll(list);
                    for (FollowLine line : list) {
                        names.add(line.startAddressName + " → " + line.endAddressName);
                    }
                }
                listview1.setAdapter(new ArrayAdapter<>(FlowlineDeleteActivity.this, android.R.layout.simple_list_item_multiple_choice, names));
            }
        });
    }

    private void delete() {
        StringBuilder ids = new StringBuilder();
        // May be null when the list holds no check state, so the loop guards every lookup.
        SparseBooleanArray checked = listview1.getCheckedItemPositions();
        for (int i = 0; i < lines.size(); i++) {
            if (checked != null && checked.get(i)) {
                // The comma goes only before the second and later ids. For example, checked rows 0
                // and 2 with ids 5 and 9 give 5,9.
                ids.append(ids.length() == 0 ? "" : ",").append(lines.get(i).id);
            }
        }
        // Nothing checked stops here, before any request is sent.
        if (ids.length() == 0) {
            alert("请选择要删除的路线");
            return;
        }
        GoodsSourceWebRequest.deleteFollowLine(this, ids.toString(), dialog, new CommonCallback<String>() {
            @Override
            public void onSuccess(String data, CommonMessage commonMessage, String allResponseString) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.release();
    }
}
