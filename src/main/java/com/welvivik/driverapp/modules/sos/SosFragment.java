/*
 * Shows one category of emergency phone numbers as a list, chosen by the type argument. Numbers
 * cached in local storage, under the fixed key prefix plus the type, are shown at once. A network
 * request then asks for the first page of 100 entries; when the returned list text differs from
 * the cache, it replaces the list, is saved back and refreshes the adapter. Tapping a row asks for
 * confirmation and then places a call. numberList is shared by the loader, the adapter and the
 * click handler.
 */
package com.welvivik.driverapp.modules.sos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.sos.entity.SosNumber;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.foundation.utils.LocalStorage;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SosFragment extends BaseFragment {
    private static final String TAG = "SosFragment";


    private RecyclerView ry_number;
    private MyAdapter myAdapter;
    /**
     * The type string from the arguments, also used in the storage key and sent as the request's
     * type parameter. It stays null when no arguments were set.
     */
    private String type;

    private LocalStorage localStorage;
    /**
     * Raw JSON text of the cached list, kept so the server response can be compared as text and an
     * unchanged list is neither parsed nor redrawn.
     */
    private String localListData;
    private static final String KEY_TYPE = "sosType";
    /**
     * Set on a cache hit; it suppresses the progress indicator for the network refresh.
     */
    private boolean isHaveLocalData;
    private List<SosNumber> numberList;
    private Gson gson;
    private Type beanType;
    private ProgressDialogIndicator mProgressDialogIndicator;
    private View rootView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept. When the pager asks for the view again, the same
        // tree is returned, so setup and the network request run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sos_fragment, null);
            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
            ry_number = (RecyclerView) rootView.findViewById(R.id.ry_number);
            ry_number.setLayoutManager(new LinearLayoutManager(getContext()));
            initView();
        }
        return rootView;
    }

    private void initView() {
        localStorage = new LocalStorage(MyAppliation.getApplication());
        gson = new Gson();
        beanType = new TypeToken<List<SosNumber>>() {
        }.getType();
        // Key example: type 2 reads the entry stored under the prefix followed by 2.
        localListData = localStorage.getString(KEY_TYPE + type);  //本地数据
        if (localListData != null) {   //有本地数据
            isHaveLocalData = true;
            // Cached items are shown before the network answers; the request below runs either way
            // to refresh them.
            numberList = gson.fromJson(localListData, beanType);
            LogUtil.d(TAG, "SOS::根据本地数据加载");
            setAdapter();
        }
        getDataFromNet();
    }

    private void setAdapter() {
        // The first call creates and attaches the adapter and its click handler. Later calls only
        // notify it, because it reads numberList directly and that field has just been replaced.
        if (myAdapter == null) {
            myAdapter = new MyAdapter();
            ry_number.setAdapter(myAdapter);
            //点击事件
            myAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    UmengUtils.onEvent(getActivity(), "hujiu_3", "点击【电话】唤起");
                    // The number shown and dialed is read from the current numberList at the
                    // position passed by the row click.
                    new CustomDialog(getContext(), String.format("确定要拨打电话\n%s", numberList.get(position).getTel()), "拨打", "取消")
                            .setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                                @Override
                                public void dialogPositiveListener() {
                                    // ACTION_CALL dials at once, without the dialer screen, which
                                    // is why the confirmation dialog comes first. It needs the
                                    // call-phone permission to be granted.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%S", numberList.get(position).getTel())));
                                    startActivity(intent);
                                }

                                @Override
                                public void dialogNegativeListener() {
                                }
                            }).showDialog();
                }
            });

        } else {
            myAdapter.notifyDataSetChanged();
        }
    }

    private void getDataFromNet() {
        RequestBuilder.with(getContext())
                .URL(URLs.SOS_NUMBERS)
                .para("page_number", "1")
                .para("page_size", "100")
                .para("type", type)
                .progress(isHaveLocalData ? null : mProgressDialogIndicator)  //有本地数据时不显示加载圈
                .onSuccess(new CommonCallback<String>(String.class) {
                    @Override
                    public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                        // The response can arrive after the fragment has left its activity; this
                        // check skips touching views and storage in that case.
                        if (getActivity() != null) {
                            try {
                                // Example: if data holds an object whose list array has three
                                // entries, that array's JSON text is compared, as text, with the
                                // cached string.
                                JSONArray jsonArray = new JSONObject(commonMessage.data).getJSONArray("list");
                                String listData = jsonArray.toString();
                                // TextUtils.equals treats two nulls as equal and otherwise
                                // compares contents, so any textual difference, even in field
                                // order, counts as a change.
                                if (!TextUtils.equals(localListData, listData)) {
                                    LogUtil.d(TAG, "SOS::根据网络数据加载");
                                    numberList = gson.fromJson(listData, beanType);  //封装回来
                                    localStorage.putString(KEY_TYPE + type, listData); //保存数据到本地
                                    setAdapter();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                        LogUtil.d(TAG, "Failure" + allResponseString + type);
                        // On failure the cached list, if any, stays on screen and only the
                        // response and type are logged.
                        return false;
                    }
                }).excute();
    }


    @Override
    public void onDestroy() {
        // The indicator exists only once the view has been created, hence the null check before
        // releasing it.
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private OnItemClickLitener mOnItemClickLitener;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.sosnumber_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The row click listener is set only after a listener is registered; setAdapter
            // registers it right after attaching the adapter.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {//匿名内部类

                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than taken from binding,
                        // because it may be stale if rows have moved since then.
                        int pos = holder.getLayoutPosition();  //holder即为该子项
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });
            }
            // Rows whose name contains the fixed marker text are drawn in red, and all others use
            // the regular colours. Both branches set colours because recycled holders keep the
            // previous row's colours.
            if(numberList.get(position).getName().contains("一汽解放")) {
                holder.tv_tel_name.setTextColor(getResources().getColor(R.color.text_red_color));
                holder.tv_tel_number.setTextColor(getResources().getColor(R.color.text_red_color));
            } else {
                holder.tv_tel_name.setTextColor(getResources().getColor(R.color.important_text_color));
                holder.tv_tel_number.setTextColor(getResources().getColor(R.color.desc_text_color));
            }
            holder.tv_tel_name.setText(numberList.get(position).getName());
            holder.tv_tel_number.setText(numberList.get(position).getTel());
            // The default icon serves both as the placeholder while loading and as the fallback
            // when the image path fails to load.
            Picasso.with(getContext()).load(numberList.get(position).getImgPath()).placeholder(R.mipmap.ic_sostel_nomal).error(R.mipmap.ic_sostel_nomal).into(holder.img_tel);

        }

        @Override
        public int getItemCount() {
            // Only reached after setAdapter, which runs once numberList has been assigned.
            return numberList.size();
        }

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img_tel;
            TextView tv_tel_name;
            TextView tv_tel_number;

            public MyViewHolder(View view) {
                super(view);  //view为item
                img_tel = (ImageView) view.findViewById(R.id.img_tel);
                tv_tel_name = (TextView) view.findViewById(R.id.tv_tel_name);
                tv_tel_number = (TextView) view.findViewById(R.id.tv_tel_number);
            }
        }

    }

    /**
     * Callback from a row click to the fragment, receiving the row view and its current layout
     * position.
     */
    interface OnItemClickLitener {
        void onItemClick(View view, int position);  //监听点击方法
    }
}
