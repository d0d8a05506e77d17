/*
 * Shows the details of one service station, chosen by the "id" argument, together with its
 * reviews. After the view is inflated, a delayed station request fills the header, the star
 * rating, a tappable phone and address section and the introduction. On success it also requests
 * the first page of reviews into a RecyclerView that does not scroll. If the station request
 * fails, a retry ErrorView is laid over the content. The isFromSubscribe and woType arguments
 * decide whether the book button and the title-bar link appear, what they say and where the
 * address row leads.
 */
package com.welvivik.driverapp.modules.subscribe;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.CanbackTitleBarFragment;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.subscribe.entity.RateBean;
import com.welvivik.driverapp.modules.subscribe.entity.StationInfoBean;
import com.welvivik.driverapp.modules.subscribe.logic.ItemBuilder;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.driverapp.utils.CircleTransform;
import com.welvivik.driverapp.utils.NetUtils;
import com.welvivik.driverapp.utils.PicassoScaleTransformation;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.driverapp.widget.ErrorView;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务站详情
 */
public class ServerStationInfoFragment extends CanbackTitleBarFragment implements View.OnClickListener {
    /**
     * Log tag used when logging which review page is being shown.
     */
    private static final String TAG = "ServerStationInfo";
    /**
     * Cached across onCreateView calls. Inflation and the delayed load run only while it is null,
     * so a re-created view reuses the filled layout without fetching again.
     */
    private View rootView;
    private LayoutInflater mLayoutInflater;
    private TitleBarView titlebar;
    private LinearLayout ll_info, ll_content;
    private RelativeLayout rel_content;
    private TextView tv_serverstation_name, tv_station_type, tv_central, tv_yt;
    private RatingBar rating_rate;
    private Button btn_subscribe;
    private TextView tv_introduce;
    private RecyclerView lv_rate;
    private TextView tv_more;
    private ProgressBar pb_rate;
    private ErrorView errorView;

    private ImageView img_serverstation;

    /**
     * Rows for phone, mobile and address, added in that order by setView; the click switch there
     * relies on positions 0, 1 and 2 matching this order.
     */
    private List<ItemBuilder.SectionItem> listItem_info = new ArrayList<>();// 服务站信息条目

    /**
     * Null until the first successful station request; setView and the row clicks read it after
     * that.
     */
    private StationInfoBean stationInfoBean;
    private ProgressDialogIndicator progressDialogIndicator;
    /**
     * Station id used for the station request and for review paging, and passed on to the booking
     * and more-reviews screens.
     */
    private String id;
    /**
     * Replaced by each successful review response rather than appended to; RatesAdapter reads this
     * field directly, so the list always shows the last page fetched.
     */
    private List<RateBean> rateList;
    private RatesAdapter ratesAdapter;
    /**
     * Starts at 1 and is sent as a string. For example, the first request sends "1" and a
     * successful response raises it to 2.
     */
    private int page_number = 1;
    /**
     * Read from each review response; only a value above 20 turns the more-reviews text into a
     * clickable link.
     */
    private int page_total;
    private Gson gson = new Gson();
    /**
     * When true, the book button is hidden, no title-bar link is shown and the address row opens a
     * separate activity instead of pushing a fragment.
     */
    private boolean isFromSubscribe;//是否来自于“我要预约”

    //工作单类型
    private int woType;

    /**
     * Reads the launch arguments, which must be set because the bundle is used without a null
     * check. woType falls back to 0 when "wotypt_key" is absent; only 1 and 2 change labels in
     * initTitleBar.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        id = bundle.getString("id");
        isFromSubscribe = bundle.getBoolean("isFromSubscribe");
        woType = bundle.getInt("wotypt_key", 0);
    }

    /**
     * Builds the view once: it inflates the layout, creates the progress indicator and binds the
     * widgets. The station request is posted on rootView to run 300 ms later on the main thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = inflater;
        if (rootView == null) {
            rootView = mLayoutInflater.inflate(R.layout.serverstation_info_fragment, null);
            progressDialogIndicator = new ProgressDialogIndicator(getContext());
            initView();
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 300);
        }
        return rootView;
    }

    /**
     * Releases the progress indicator created in onCreateView, if one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialogIndicator != null) {
            progressDialogIndicator.release();
        }
    }

    /**
     * The title bar is obtained from the host through getTitlebar, so it is configured again on
     * every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        initTitleBar();
    }

    /**
     * Hides the right-hand title text that initTitleBar may have shown, then returns false and
     * leaves further back handling to the caller.
     */
    @Override
    public boolean onFragmentPressedBack() {
        titlebar.setRightTextVisibility(false);
        return false;
    }

    /**
     * Depends on initView having bound btn_subscribe, which holds because onCreateView runs before
     * onStart. With woType 2, for example, the right text becomes the rescue label and the button
     * shows R.string.wotype_waichujiuyan; values other than 1 and 2 keep the default label.
     */
    private void initTitleBar() {
        titlebar = getTitlebar();
        titlebar.setTitle("服务站详情");
        titlebar.setTwoRightImageVisibility(false);

        if(!isFromSubscribe){
            String rightText = "我的预约";
            if (woType == 1) {
                rightText = "我的维修";
                btn_subscribe.setText(getResources().getString(R.string.wotype_jinzhanweixiu));
            } else if (woType == 2) {
                rightText = "我的救援";
                btn_subscribe.setText(getResources().getString(R.string.wotype_waichujiuyan));
            }

            // The link opens MySubscribeListActivity with the same woType, so the list matches
            // this screen's work-order type.
            titlebar.showRightText(rightText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtils.onEvent(getActivity(), "yuyue_xiangqing_wode", "3级_详情_我的预约");
                    Intent intent = new Intent(getActivity(), MySubscribeListActivity.class);
                    intent.putExtra("wotypt_key", woType);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Looks up every widget from rootView and wires the book button to this fragment's onClick.
     */
    private void initView() {
        ll_info = (LinearLayout) rootView.findViewById(R.id.ll_info);
        ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        rel_content = (RelativeLayout) rootView.findViewById(R.id.rel_content);

        tv_serverstation_name = (TextView) rootView.findViewById(R.id.tv_serverstation_name);
        tv_station_type = (TextView) rootView.findViewById(R.id.tv_station_type);
        tv_central = (TextView) rootView.findViewById(R.id.tv_central);
        rating_rate = (RatingBar) rootView.findViewById(R.id.rating_rate);

        btn_subscribe = (Button) rootView.findViewById(R.id.btn_subscribe);
        tv_yt = (TextView) rootView.findViewById(R.id.tv_yt);
        btn_subscribe.setOnClickListener(this);

        tv_introduce = (TextView) rootView.findViewById(R.id.tv_introduce);
        lv_rate = (RecyclerView) rootView.findViewById(R.id.lv_rate);
        // Vertical scrolling is turned off in the layout manager, so the review list does not
        // scroll on its own.
        lv_rate.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        tv_more = (TextView) rootView.findViewById(R.id.tv_more);
        pb_rate = (ProgressBar) rootView.findViewById(R.id.pb_rate);

        img_serverstation = (ImageView) rootView.findViewById(R.id.img_serverstation);

        if (isFromSubscribe) {
            btn_subscribe.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the station with the shared progress indicator. Both callbacks act only while the
     * activity exists and is not finishing.
     */
    private void initData() {
        SubscribeWebRequest.getServerStationInfo(getContext(), id, progressDialogIndicator,
                new CommonCallback<StationInfoBean>() {

                    @Override
                    public void onSuccess(StationInfoBean messsageBodyObject, CommonMessage commonMessage,
                                          String allResponseString) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // The review request starts before the station views are filled, so
                            // both loads run together.
                            requestRateData();
                            if (ll_content != null)
                                ll_content.setVisibility(View.VISIBLE);
                            stationInfoBean = messsageBodyObject;
                            setView();
                        }
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage,
                                             String allResponseString) {
                        // Returns true only when the error view was shown.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            showErrorView();
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Runs its work through runOnUiThread. The ErrorView is created once, sized to fill
     * rel_content and kept attached; later calls only refresh its state and make it visible.
     */
    private void showErrorView() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorView == null) {
                        errorView = new ErrorView(getContext());
                        errorView.setOnConfirmButtonClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissErrorView();
                                initData();
                            }
                        });
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        rel_content.addView(errorView, params);
                    }
                    // Uses the no-network state when the device is offline and the normal error
                    // state otherwise.
                    if (NetUtils.isConnected(MyAppliation.getApplication())) {
                        errorView.setNomalState();
                    } else {
                        errorView.setNoNetworkState();
                    }
                    errorView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Only hides the error view; it stays attached, so the next showErrorView can reuse it.
     */
    private void dismissErrorView() {
        if (errorView != null)
            errorView.setVisibility(View.GONE);
    }

    /**
     * Fills the header and info section from stationInfoBean, which must already hold the
     * response. A photo is loaded only when its URL is non-empty; otherwise the layout's own image
     * stays.
     */
    private void setView() {
        if (!TextUtils.isEmpty(stationInfoBean.getPhoto())) {
            Picasso.with(getContext()).load((stationInfoBean.getPhoto())).transform(new PicassoScaleTransformation()).error(R.drawable.img_serverstation)
                    .placeholder(R.drawable.img_serverstation).into(img_serverstation);

        }
        tv_serverstation_name.setText(stationInfoBean.getName());
        tv_yt.setText(stationInfoBean.getYt());
        String level = stationInfoBean.getLevel();
        // The level text is checked for the numerals five, four and three in that order. A level
        // containing five gives 5 stars, one with none of the three gives 0, and an empty value or
        // the literal "null" also gives 0.
        if (!TextUtils.isEmpty(level) && !TextUtils.equals(level, "null")) {
            rating_rate.setVisibility(View.VISIBLE);
            if (level.contains("五")) {
                rating_rate.setRating(5);
            } else if (level.contains("四")) {
                rating_rate.setRating(4);
            } else if (level.contains("三")) {
                rating_rate.setRating(3);
            } else {
                rating_rate.setRating(0);
            }
        } else {
            rating_rate.setRating(0);
        }
        String stationType = stationInfoBean.getStationType();
        // Only the exact value "1" shows the type badge; null or any other value hides it.
        if (stationType != null && stationType.equals("1")) {
            tv_station_type.setVisibility(View.VISIBLE);
            tv_station_type.setText("公路车专属");
        } else {
            tv_station_type.setVisibility(View.GONE);
        }
        // An empty value is shown as placeholder text, but the click handler still passes the raw
        // value to callToStation, which then shows the no-phone alert.
        listItem_info.add(new ItemBuilder.SectionItem("电话:",
                TextUtils.isEmpty(stationInfoBean.getTel()) ? "暂无" : stationInfoBean.getTel(),
                R.drawable.ic_phone1));
        listItem_info.add(new ItemBuilder.SectionItem("手机:", TextUtils.isEmpty(stationInfoBean.getPhone()) ? "暂无" : stationInfoBean
                .getPhone(), R.drawable.ic_moblie));
        listItem_info.add(new ItemBuilder.SectionItem("地址:", TextUtils.isEmpty(stationInfoBean.getAddress()) ? "暂无"
                : stationInfoBean.getAddress(), R.drawable.ic_location));

        // The section is built from listItem_info and appended to ll_info; the click position
        // indexes the rows in the order they were added.
        ll_info.addView(ItemBuilder.buildSection_carInfo(getContext(), mLayoutInflater, null, listItem_info,
                new ItemBuilder.OnItemClick() {
                    @Override
                    public void onItemClick(int position) {
                        switch (position) {
                            case 0:
                                UmengUtils.onEvent(getActivity(), "yuyue_xiangqing_dianhua", "3级_详情_电话呼叫");
                                callToStation(stationInfoBean.getTel());// 拨号
                                break;
                            case 1:
                                UmengUtils.onEvent(getActivity(), "yuyue_xiangqing_shouji", "3级_详情_手机呼叫");
                                callToStation(stationInfoBean.getPhone());// 拨号
                                break;
                            // The address row opens the location screen with the station passed as
                            // a Serializable under "stationInfo".
                            case 2:
                                if (stationInfoBean == null) {
                                } else {
                                    if (isFromSubscribe) {
                                        Intent location_intent = new Intent(getActivity(),
                                                ServerStationLocationActivity.class);
                                        location_intent.putExtra("stationInfo", stationInfoBean);
                                        startActivity(location_intent);
                                    } else {
                                        ServerStationLocationFragment serverStationLocationFragment = new ServerStationLocationFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("stationInfo", stationInfoBean);
                                        serverStationLocationFragment.setArguments(bundle);
                                        getTitlebarActivity().showFragment(serverStationLocationFragment, true);
                                    }
                                }
                                break;
                        }
                    }
                }));
        // Falls back to placeholder text when the introduction is empty.
        tv_introduce.setText(TextUtils.isEmpty(stationInfoBean.getIntroduce()) ? "暂无简介" : stationInfoBean
                .getIntroduce());
    }

    /**
     * Rejects an empty number and the literal string "null". Otherwise it asks for confirmation
     * and then starts an ACTION_CALL intent, which on Android needs the CALL_PHONE permission.
     */
    private void callToStation(final String phone) {
        if (!TextUtils.isEmpty(phone) && !TextUtils.equals(phone, "null")) {
            CustomDialog dialog = new CustomDialog(getActivity(), "", String.format("确定拨打电话\n%s", phone), "确定",
                    "取消");
            dialog.setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                @Override
                public void dialogPositiveListener() {
                    Intent tel_intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%S", phone)));
                    startActivity(tel_intent);
                }

                @Override
                public void dialogNegativeListener() {
                }
            }).showDialog();

        } else {
            alert("暂无电话");
        }
    }

    /**
     * 请求评价数据
     */
    private void requestRateData() {
        // Requests one review page using page_number and the station id. The response data must be
        // a JSON object with "page_total" and a "list" array.
        SubscribeWebRequest.getServerStationRate(getContext(), String.valueOf(page_number), id,
                new CommonCallback<String>() {

                    @Override
                    public void onSuccess(String messsageBodyObject, CommonMessage commonMessage,
                                          String allResponseString) {
                        if (getActivity() != null) {
                            try {
                                LogUtil.d(TAG, "当前显示的页数:" + page_number);
                                // The page counter goes up before parsing, so it also advances
                                // when parsing later throws.
                                page_number++;// 页数递增
                                // A TypeToken keeps the generic element type, so Gson can build a
                                // List of RateBean from the "list" array.
                                Type type = new TypeToken<List<RateBean>>() {
                                }.getType();
                                JSONObject jsonObject = new JSONObject(commonMessage.data);
                                page_total = jsonObject.getInt("page_total");
                                JSONArray listArray = jsonObject.getJSONArray("list");
                                rateList = gson.fromJson(listArray.toString(), type);
                                // An empty list leaves the adapter and tv_more untouched. For
                                // example, data with page_total 25 and three items replaces
                                // rateList with those three items and makes the more-reviews link
                                // clickable, because 25 is above 20.
                                if (rateList.size() > 0) {
                                    tv_more.setText("已无更多评价");
                                    if (page_total > 20) {// 总数大于20时显示“查看更多评价”
                                        tv_more.setOnClickListener(ServerStationInfoFragment.this);
                                        tv_more.setText("查看更多评价");
                                        tv_more.setTextColor(getResources().getColor(R.color.tab_text_pressed_color));
                                        tv_more.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext()
                                                .getResources().getDrawable(R.drawable.ic_right_blue), null);
                                    }
                                    setRatesAdapter();
                                }
                                // Hiding the progress bar sits inside the try block, so a
                                // JSONException leaves it visible; the exception is only printed.
                                pb_rate.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage,
                                             String allResponseString) {
                        // Hides the review progress bar on the UI thread and reports the failure
                        // as handled.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb_rate.setVisibility(View.GONE);
                                }
                            });
                        }
                        return true;
                    }
                });
    }

    /**
     * 设置评价列表Adapter
     */
    private void setRatesAdapter() {
        // The first call creates and attaches the adapter. Later calls only notify it, because it
        // reads the rateList field, which the response has just replaced.
        if (ratesAdapter == null) {
            ratesAdapter = new RatesAdapter();
            lv_rate.setAdapter(ratesAdapter);
        } else {
            ratesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles two clicks: the book button, and the more-reviews text, whose listener is attached
     * only when page_total is above 20.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_subscribe:// 预约
                UmengUtils.onEvent(getActivity(), "yuyue_xiangqing_woyao", "3级_详情_我要预约");
                Intent intent = new Intent(getContext(), NewSubscribeActivity.class);
                // Passes whatever stationInfoBean holds when pressed, which is null if the station
                // request has not yet succeeded.
                intent.putExtra("stationInfo", stationInfoBean);
                intent.putExtra("stationId", id);
                intent.putExtra("wotypt_key", woType);//工作单类型
                startActivity(intent);
                break;
            case R.id.tv_more:// 查看更多评价
                startActivity(new Intent(getContext(), ServerStationRateActivity.class).putExtra("id", id));
                break;
        }
    }

    /**
     * 评价Adapter
     *
     */
    private class RatesAdapter extends RecyclerView.Adapter<RatesAdapter.MyViewHolder> {
        /**
         * Inflates rate_item against the parent without attaching it; the RecyclerView adds the
         * row itself.
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.rate_item, parent, false));

            return holder;
        }

        /**
         * Binds the review at position. The car line joins model and series with a space and
         * substitutes placeholders; for example, an empty model and series "X" give the model
         * placeholder followed by " X".
         */
        @Override
        public void onBindViewHolder(MyViewHolder viewHolder, final int position) {
            viewHolder.tv_name.setText(rateList.get(position).getName());
            viewHolder.tv_cartype.setText(String.format("%s %s",
                            TextUtils.isEmpty(rateList.get(position).getCarModel()) ? "暂无车型" : rateList.get(position).getCarModel(),
                            TextUtils.isEmpty(rateList.get(position).getCarSeries()) ? "暂无车系" : rateList.get(position).getCarSeries()
                    )
            );
            viewHolder.tv_date.setText(rateList.get(position).getCreateTime());
            if (!TextUtils.isEmpty(rateList.get(position).getEvaluationInfo())) {
                viewHolder.tv_content.setVisibility(View.VISIBLE);
                viewHolder.tv_content.setText(rateList.get(position).getEvaluationInfo());
            } else {
                viewHolder.tv_content.setVisibility(View.GONE);
            }
            // The stars, the own-review actions and the avatar are bound only when current user
            // info exists. Float.valueOf throws a NumberFormatException if the star level is not
            // numeric.
            if (UserInfoManager.getCurrentUserBaseInfo() != null) {
                viewHolder.rating_rate.setRating(Float.valueOf(rateList.get(position).getStarLevel()));
                // A review counts as the user's own when its driver id equals the current user id.
                // The row then opens MySubscribeInfoActivity, but only when a woCode exists.
                if (TextUtils.equals(rateList.get(position).getDriverId(),
                        UserInfoManager.getCurrentUserBaseInfo().getUserId())) {
                    if (!TextUtils.isEmpty(rateList.get(position).getWoCode())) {
                        viewHolder.ll_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(), MySubscribeInfoActivity.class).putExtra(
                                        "woCode", rateList.get(position).getWoCode()));
                            }
                        });
                    }
                    viewHolder.img_delete_rate.setVisibility(View.GONE);
                    viewHolder.img_delete_rate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for confirmation and then deletes by rate id. On success it
                            // removes the item at the position captured when the row was bound and
                            // refreshes the whole list.
                            CustomDialog dialog = new CustomDialog(getContext(), "您确定要删除该条评价吗?", "确定", "取消");
                            dialog.setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                                @Override
                                public void dialogPositiveListener() {
                                    SubscribeWebRequest.deltetSubscribeRate(getContext(),
                                            rateList.get(position).getRateId(), new CommonCallback<String>() {

                                                @Override
                                                public void onSuccess(String messsageBodyObject,
                                                                      CommonMessage commonMessage, String allResponseString) {
                                                    if (getActivity() != null) {
                                                        rateList.remove(position);
                                                        RatesAdapter.this.notifyDataSetChanged();
                                                        alert("删除成功");
                                                    }
                                                }

                                                @Override
                                                public boolean onFailure(int httpCode, Exception exception,
                                                                         CommonMessage responseMessage, String allResponseString) {
                                                    // The delete failure is shown as an alert and
                                                    // reported as handled.
                                                    alert("删除评价失败");
                                                    return true;
                                                }
                                            });
                                }

                                @Override
                                public void dialogNegativeListener() {
                                }
                            }).showDialog();
                        }
                    });
                } else {
                    // Rows are recycled, so a listener left from an own review must be cleared for
                    // other users' reviews.
                    viewHolder.ll_content.setOnClickListener(null);
                    viewHolder.img_delete_rate.setVisibility(View.GONE);
                }

                // The avatar URL is USER_GET_USERPHOTO with the reviewer's id as the userId query
                // parameter. Picasso resizes the image to 140 by 140, centre-crops it and makes it
                // circular, with img_photo as the placeholder and error image.
                String url = String.format("%s?userId=%s", URLs.USER_GET_USERPHOTO, rateList.get(position)
                        .getDriverId());
                Picasso.with(getContext()).load(url).transform(new CircleTransform()).resize(140, 140).centerCrop()
                        .error(R.drawable.img_photo).placeholder(R.drawable.img_photo).into(viewHolder.img_photo);
            }
        }

        /**
         * rateList is non-null here because the adapter is created only after a non-empty page has
         * been parsed.
         */
        @Override
        public int getItemCount() {
            return rateList.size();
        }

        /**
         * Looks up each child view of a review row once, when the holder is created, so binding
         * does no further lookups.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img_photo;
            TextView tv_name;
            TextView tv_cartype;
            RatingBar rating_rate;
            TextView tv_date;
            TextView tv_content;
            ImageView img_delete_rate;
            LinearLayout ll_content;

            public MyViewHolder(View itemView) {
                super(itemView);
                img_photo = (ImageView) itemView.findViewById(R.id.img_photo);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_cartype = (TextView) itemView.findViewById(R.id.tv_cartype);
                rating_rate = (RatingBar) itemView.findViewById(R.id.rating_rate);
                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                img_delete_rate = (ImageView) itemView.findViewById(R.id.img_delete_rate);
                ll_content = (LinearLayout) itemView.findViewById(R.id.ll_content);
            }
        }

    }
}
