/*
 * Lets the user pick maintenance items from a searchable list, or just view them. The arguments
 * set the mode. In edit mode, a title-bar confirm text and row taps are enabled. The choices
 * collect in checkedList and are sent out as a GetMaintainListEvent when the user confirms. In
 * read-only mode, the items for one maintenance record are loaded by id and shown without check
 * icons. mMaintainList is the full list shared by the text watcher, the two network callbacks and
 * the adapter. The last writer decides what a search filters.
 */
package com.welvivik.driverapp.modules.butler;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.butler.bean.AddBean;
import com.welvivik.driverapp.modules.butler.bean.GetMaintainListEvent;
import com.welvivik.driverapp.modules.butler.bean.MaintainBean;
import com.welvivik.driverapp.modules.butler.bean.MaintainListBean;
import com.welvivik.driverapp.modules.butler.logic.ButlerLogic;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import java.util.ArrayList;

public class AddProjectFragment extends TitlebarFragment {

    private View rootview;
    private EditText et;
    private ListView lv;
    private MyAdapter myAdapter;
    /**
     * Items passed in the arguments. In edit mode with web reading they seed the selection.
     * Otherwise they are displayed as the list itself.
     */
    private ArrayList<MaintainBean> list;
    private String maintainId;
    private boolean canEdit;
    private boolean needReadDataFromWeb;
    private ProgressDialogIndicator dialog;
    /**
     * Items currently selected. The confirm click posts this list, and the row click adds to it or
     * removes from it.
     */
    private ArrayList<MaintainBean> checkedList;
    /**
     * Unfiltered source list. The search box filters it, and it is replaced by the argument list
     * or by whichever network response arrives.
     */
    private ArrayList<MaintainBean> mMaintainList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() is dereferenced directly, so arguments must be set before the fragment is
        // attached. These keys decide the mode used in onCreateView.
        Bundle bundle = getArguments();
        canEdit = bundle.getBoolean("extra");
        maintainId = bundle.getString("maintainId");
        needReadDataFromWeb = bundle.getBoolean("needReadDataFromWeb");
        list = (ArrayList<MaintainBean>) bundle.getSerializable("list");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialogIndicator(getActivity());
        checkedList = new ArrayList<>();
        mMaintainList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the list, adapter and text watcher
        // are created and attached only once.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.activity_butler_add_project_layout, null);
            et = (EditText) rootview.findViewById(R.id.autocomplete_tv);
            lv = (ListView) rootview.findViewById(R.id.lv);
            myAdapter = new MyAdapter(new ArrayList<MaintainBean>());
            lv.setAdapter(myAdapter);
            et.addTextChangedListener(EditChangedListener);
        }
        if (canEdit) {
            getTitlebar().showRightText("确定", OnSureClick);
            lv.setOnItemClickListener(OnCheckedClick);
            // The passed items are treated as the current selection and the full catalogue is
            // fetched. queryAllcallback then marks catalogue entries whose names match a selected
            // item.
            if (needReadDataFromWeb) {
                checkedList.addAll(list);
                ButlerLogic.getMaintenanceDetail_MaintainList_All(getActivity(), dialog, queryAllcallback);
            } else {
                // The argument list is used directly, so later checked-flag changes are made on
                // those same objects.
                mMaintainList = list;
                if (mMaintainList != null) {
                    checkedList.addAll(mMaintainList);
                    myAdapter.update(mMaintainList);
                }
            }
        } else {
            // In read-only mode the id-based request replaces the displayed list when it succeeds
            // with a body. Until then, any passed items are shown.
            if (!TextUtils.isEmpty(maintainId)) {
                ButlerLogic.getMaintenanceDetail_MaintainList(getActivity(), maintainId, dialog, queryByIdcallback);
            }
            if (list != null && list.size() > 0) {
                mMaintainList = list;
                // Flags are cleared so every read-only row draws in the unchecked style.
                for (MaintainBean bean : list) {
                    bean.setChecked(false);
                }
                myAdapter.update(list);
            }
        }
        return rootview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null)
            dialog.release();
    }

    TextWatcher EditChangedListener = new TextWatcher() {
        private CharSequence input = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            input = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            input = s;
            ArrayList<MaintainBean> list = new ArrayList<>();
            // Empty text restores the full list. Otherwise rows are kept whose name contains the
            // text, case-sensitively. For example, with "Oil change" and "Oil filter", typing
            // "filter" leaves one row. A null source gives an empty list.
            if (TextUtils.isEmpty(input) && mMaintainList != null) {
                myAdapter.update(mMaintainList);
            } else {
                if (mMaintainList != null)
                    for (MaintainBean bean : mMaintainList) {
                        if (bean.getMaintainItemName().contains(input))
                            list.add(bean);
                    }
                myAdapter.update(list);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    CommonCallback<MaintainListBean> queryByIdcallback = new CommonCallback<MaintainListBean>() {
        @Override
        public void onSuccess(MaintainListBean messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
            if (getActivity() == null) {
                return;
            }
            if (messsageBodyObject == null) {
                return;
            }
            // The id-based result becomes the source for later searches as well as the display.
            mMaintainList = messsageBodyObject.getMaintainItemList();
            myAdapter.update(mMaintainList);
        }
    };

    CommonCallback<AddBean> queryAllcallback = new CommonCallback<AddBean>() {
        @Override
        public void onSuccess(AddBean messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
            if (getActivity() == null) {
                return;
            }
            if (messsageBodyObject == null) {
                return;
            }
            mMaintainList = messsageBodyObject.getList();
            // Selected items are matched to catalogue entries by name, and the first match is
            // flagged. The selection list keeps the passed objects, not the fetched ones.
            for (MaintainBean checkedItem : checkedList) {
                for (MaintainBean item : mMaintainList) {
                    if (checkedItem.getMaintainItemName().equals(item.getMaintainItemName())) {
                        item.setChecked(true);
                        break;
                    }
                }
            }
            myAdapter.update(mMaintainList);
        }
    };

    View.OnClickListener OnSureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GetMaintainListEvent event = new GetMaintainListEvent();
            // The whole selection is posted, then the hosting activity is closed.
            event.setList(checkedList);
            EventBusManager.post(event);
            getActivity().finish();
        }
    };

    AdapterView.OnItemClickListener OnCheckedClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row comes from the adapter's current list, which may be filtered, so the
            // position matches what the user tapped. Filtered lists hold the same objects as
            // mMaintainList, so a toggle still shows after the search is cleared.
            MaintainBean item = myAdapter.mlist.get(position);
            if (item.isChecked()) {
                item.setChecked(false);
                remove(item);
            } else {
                item.setChecked(true);
                checkedList.add(item);
            }
            // Re-submitting the same list just triggers notifyDataSetChanged so the row redraws
            // with its new style.
            myAdapter.update(myAdapter.mlist);
        }
    };

    /**
     * Matching is by id rather than identity, because the selection may hold the passed objects
     * while the rows hold fetched copies. The loop stops right after the removal.
     */
    private void remove(MaintainBean item) {
        for (MaintainBean bean : checkedList) {
            if (bean.getMaintainItemId().equals(item.getMaintainItemId())) {
                checkedList.remove(bean);
                break;
            }
        }
    }

    class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private ArrayList<MaintainBean> mlist;

        class ViewHolder {
            private TextView textview;
            private ImageView imageview;
        }

        public MyAdapter(ArrayList<MaintainBean> list) {
            // A null list becomes an empty one, so getCount and getView never see null.
            mlist = list == null ? new ArrayList<MaintainBean>() : list;
            mInflater = LayoutInflater.from(getActivity());
        }

        public void update(ArrayList<MaintainBean> list) {
            mlist = list == null ? new ArrayList<MaintainBean>() : list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public MaintainBean getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_butler_add_project_item, null);
                vh.textview = (TextView) convertView.findViewById(R.id.textview);
                vh.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            MaintainBean bean = mlist.get(position);
            String name = bean.getMaintainItemName();
            vh.textview.setText(name);
            boolean isChecked = bean.isChecked();
            // In read-only mode the check icon is hidden. canEdit is fixed for the fragment, so
            // recycled rows stay consistent.
            if (!canEdit) {
                vh.imageview.setVisibility(View.GONE);
            }
            // Checked rows get the highlight text color and the selected icon. Unchecked rows get
            // the default text color and the empty icon.
            if (isChecked) {
                vh.textview.setTextColor(0xff169ada);
                vh.imageview.setImageResource(R.drawable.ic_yixuanzhong);
            } else {
                vh.textview.setTextColor(0xff333333);
                vh.imageview.setImageResource(R.drawable.ic_weixuanzhong);
            }
            return convertView;
        }
    }
}
