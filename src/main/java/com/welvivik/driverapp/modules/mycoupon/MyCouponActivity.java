/*
 * Lists the user's coupons by status and shows one coupon's details, with service stations and a
 * WeChat payment button. A list view with status tabs and an info view share one container, and
 * showCouponInfo and onBackPressed switch between them. A tab change sets status and calls
 * loadList. Tapping a coupon loads its details into couponInfo, which the QR code, history, city
 * and pay handlers later read. Showing details also starts a one-shot location lookup that fills
 * in the recommended station and the city's stations, and chooseCity is the manual way to pick a
 * city.
 */
package com.welvivik.driverapp.modules.mycoupon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.mycoupon.entity.CouponInfoBean;
import com.welvivik.driverapp.modules.mycoupon.entity.StationBean;
import com.welvivik.driverapp.modules.mycoupon.logic.CouponWebRequest;
import com.welvivik.driverapp.modules.trafficpay.bean.WXPay;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.location.ZhLocationCallback;
import com.welvivik.location.ZhLocationUtils;
import com.welvivik.location.bean.ZhLocationBean;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * 我的电子券：按状态的列表与数量，电子券信息，推荐与各城市的可用服务站，微信支付
 */
public class MyCouponActivity extends TitlebarActivity {
    /**
     * Status codes sent to the server; loadCount also uses them as the keys of the count object.
     */
    private static final String STATUS_UNPAID = "0";
    private static final String STATUS_USABLE = "1";
    private static final String STATUS_INVALID = "2";

    /**
     * listView and infoView are stacked in the same FrameLayout, and the code keeps only one of
     * them visible at a time.
     */
    private View listView;
    private View infoView;
    private RadioButton rbUnpaid, rbUsable, rbInvalid;
    private TextView tvEmpty;
    /**
     * couponAdapter backs the status list and stationAdapter backs the stations in the info view;
     * both are refilled by clear then addAll.
     */
    private QuickAdapter<CouponInfoBean> couponAdapter;
    private QuickAdapter<StationBean> stationAdapter;
    private TextView tvName, tvBalance, tvEndTime, tvRule, tvRecommend, tvCity;
    private View btnPay;
    private ProgressDialogIndicator mProgressDialogIndicator;
    private ZhLocationUtils mZhLocationUtils;
    /**
     * Selected tab; loadList checks each reply against it to drop replies meant for an earlier
     * tab.
     */
    private String status = STATUS_USABLE;
    /**
     * Coupon shown in infoView. It is null until the first details load, and the buttons that read
     * it sit in infoView, which starts hidden and is shown only after this is set.
     */
    private CouponInfoBean couponInfo;
    private final Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBarView().setTitle("我的电子券");
        mProgressDialogIndicator = new ProgressDialogIndicator(this);
        FrameLayout container = (FrameLayout) findViewById(R.id.container1);
        listView = View.inflate(this, R.layout.my_coupon_layout, null);
        infoView = View.inflate(this, R.layout.my_coupon_info_layout, null);
        container.addView(listView);
        container.addView(infoView);
        // Start on the list; showCouponInfo swaps the two views.
        infoView.setVisibility(View.GONE);
        initListView();
        initInfoView();
        // Counts are requested separately from the list, and the tab is selected after
        // initListView has installed the listener that calls loadList.
        loadCount();
        ((RadioGroup) listView.findViewById(R.id.rg_coupon_status)).check(R.id.rb_coupon_usable);
    }

    @Override
    protected void onDestroy() {
        if (mZhLocationUtils != null) {
            // Stops a location lookup that locate() may have left running.
            mZhLocationUtils.stopLocation();
        }
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When details are showing, Back returns to the list and restores its title instead of
        // closing the activity.
        if (infoView.getVisibility() == View.VISIBLE) {
            infoView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            getTitleBarView().setTitle("我的电子券");
        } else {
            super.onBackPressed();
        }
    }

    private void initListView() {
        rbUnpaid = (RadioButton) listView.findViewById(R.id.rb_coupon_unpaid);
        rbUsable = (RadioButton) listView.findViewById(R.id.rb_coupon_usable);
        rbInvalid = (RadioButton) listView.findViewById(R.id.rb_coupon_invalid);
        tvEmpty = (TextView) listView.findViewById(R.id.tv_coupon_empty);
        ListView lvCoupon = (ListView) listView.findViewById(R.id.lv_coupon);
        couponAdapter = new QuickAdapter<CouponInfoBean>(this, R.layout.my_coupon_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, CouponInfoBean item) {
                helper.setText(R.id.tv_coupon_name, item.getCouponName());
                helper.setText(R.id.tv_coupon_balance, "余额：" + item.getBalance());
                helper.setText(R.id.tv_coupon_endtime, "有效期至：" + item.getEndTime());
            }
        };
        lvCoupon.setAdapter(couponAdapter);
        lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Details are fetched from the server by id instead of reusing the list row, so
                // the info view shows the server's current fields, including status.
                showCouponInfo(couponAdapter.getItem(position).getCouponId());
            }
        });
        ((RadioGroup) listView.findViewById(R.id.rg_coupon_status)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any id other than unpaid or invalid falls back to usable.
                if (checkedId == R.id.rb_coupon_unpaid) {
                    status = STATUS_UNPAID;
                } else if (checkedId == R.id.rb_coupon_invalid) {
                    status = STATUS_INVALID;
                } else {
                    status = STATUS_USABLE;
                }
                // Each tab change reloads from the server; the old rows stay visible until the
                // reply clears them.
                loadList();
            }
        });
    }

    private void initInfoView() {
        tvName = (TextView) infoView.findViewById(R.id.tv_coupon_name);
        tvBalance = (TextView) infoView.findViewById(R.id.tv_coupon_balance);
        tvEndTime = (TextView) infoView.findViewById(R.id.tv_coupon_endtime);
        tvRule = (TextView) infoView.findViewById(R.id.tv_coupon_rule);
        tvRecommend = (TextView) infoView.findViewById(R.id.tv_coupon_recommend);
        tvCity = (TextView) infoView.findViewById(R.id.tv_coupon_city);
        btnPay = infoView.findViewById(R.id.btn_coupon_pay);
        ListView lvStation = (ListView) infoView.findViewById(R.id.lv_coupon_station);
        stationAdapter = new QuickAdapter<StationBean>(this, R.layout.coupon_station_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, StationBean item) {
                helper.setText(R.id.tv_station_name, item.getProviderName());
                helper.setText(R.id.tv_station_address, item.getAddress());
                helper.setText(R.id.tv_station_tel, item.getTel());
            }
        };
        lvStation.setAdapter(stationAdapter);
        // The pay button is visible only for unpaid coupons, as set in showCouponInfo.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // Reads couponInfo at click time, so it uses whichever coupon was loaded last.
        infoView.findViewById(R.id.btn_coupon_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCouponActivity.this, ViewConsumeQRcodeActvity.class)
                        .putExtra("tradeCode", couponInfo.getTradeCode()));
            }
        });
        infoView.findViewById(R.id.btn_coupon_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCouponActivity.this, CouponConsumeHistoryActivity.class)
                        .putExtra("activityId", couponInfo.getActivityId())
                        .putExtra("vin", couponInfo.getVin()));
            }
        });
        // The city label is also the entry to the manual city picker.
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCity();
            }
        });
    }

    /** 各状态的数量显示在标签上 */
    private void loadCount() {
        // The count comes from the raw response string, not the data argument. Example: data
        // {"0":2,"1":5} gives 待支付(2), 可使用(5), 已失效(0), because optInt returns 0 for a missing key.
        CouponWebRequest.getCouponCount(this, new CommonCallback<String>() {
            @Override
            public void onSuccess(String data, CommonMessage msg, String response) {
                JSONObject count = dataOf(response).optJSONObject("data");
                if (count == null) {
                    return;
                }
                rbUnpaid.setText(String.format("待支付(%s)", count.optInt(STATUS_UNPAID)));
                rbUsable.setText(String.format("可使用(%s)", count.optInt(STATUS_USABLE)));
                rbInvalid.setText(String.format("已失效(%s)", count.optInt(STATUS_INVALID)));
            }
        });
    }

    private void loadList() {
        // Captures the status this request is for, since status may change before the reply
        // arrives.
        final String requested = status;
        // Only page 1 is requested; this list has no further paging.
        CouponWebRequest.getCouponList(this, "1", status, mProgressDialogIndicator, new CommonCallback<String>() {
            @Override
            public void onSuccess(String data, CommonMessage msg, String response) {
                if (!requested.equals(status)) {
                    return; // another tab was chosen meanwhile: its own list is on its way
                }
                JSONObject page = dataOf(response).optJSONObject("data");
                // If the list is missing, optJSONArray returns null, String.valueOf turns it into
                // the text null, and Gson yields a null list, so the adapter ends up empty.
                List<CouponInfoBean> list = page == null ? null : gson.<List<CouponInfoBean>>fromJson(
                        String.valueOf(page.optJSONArray("list")), new TypeToken<List<CouponInfoBean>>() {
                        }.getType());
                couponAdapter.clear();
                if (list != null) {
                    couponAdapter.addAll(list);
                }
                // The empty hint follows the adapter count after each refill.
                tvEmpty.setVisibility(couponAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showCouponInfo(String couponId) {
        CouponWebRequest.getCouponInfo(this, couponId, mProgressDialogIndicator, new CommonCallback<CouponInfoBean>() {
            @Override
            public void onSuccess(CouponInfoBean info, CommonMessage msg, String response) {
                // With no body, or with the activity finishing, the current view stays as it is.
                if (info == null || isFinishing()) {
                    return;
                }
                couponInfo = info;
                getTitleBarView().setTitle("电子券信息");
                tvName.setText(info.getCouponName());
                tvBalance.setText("余额：" + info.getBalance());
                tvEndTime.setText("有效期至：" + info.getEndTime());
                tvRule.setText(info.getRuleDesc());
                btnPay.setVisibility(STATUS_UNPAID.equals(info.getStatus()) ? View.VISIBLE : View.GONE);
                // Clears the previous coupon's recommendation, city label and stations before the
                // location results refill them.
                tvRecommend.setText("");
                tvCity.setText("选择城市");
                stationAdapter.clear();
                listView.setVisibility(View.GONE);
                infoView.setVisibility(View.VISIBLE);
                // The location lookup starts only after couponInfo is set, because locate reads
                // its activity id.
                locate();
            }
        });
    }

    /** 定位后显示推荐服务站和所在城市的服务站；定位失败时可选择城市 */
    private void locate() {
        // Created once and reused for later coupons; onDestroy stops it.
        if (mZhLocationUtils == null) {
            mZhLocationUtils = new ZhLocationUtils();
        }
        // Remembers which activity this lookup serves; if a coupon from another activity is opened
        // before the fix arrives, the result is dropped.
        final String activityId = couponInfo.getActivityId();
        mZhLocationUtils.startLocation(this, new ZhLocationCallback() {
            @Override
            public void onSuccess(ZhLocationBean zhLocationBean) {
                // Location is stopped after the first fix, so each lookup is one-shot.
                mZhLocationUtils.stopLocation();
                if (isFinishing() || couponInfo == null || !activityId.equals(couponInfo.getActivityId())) {
                    return;
                }
                // The recommendation and city requests are sent in parallel; the first gets the
                // coordinates as strings, the second as raw values.
                CouponWebRequest.getRecommendStation(MyCouponActivity.this, String.valueOf(zhLocationBean.lon),
                        String.valueOf(zhLocationBean.lat), activityId, new CommonCallback<StationBean>() {
                            @Override
                            public void onSuccess(StationBean station, CommonMessage msg, String response) {
                                if (station != null) {
                                    // Recommended station shown as its name on one line, then
                                    // address and phone.
                                    tvRecommend.setText(String.format("推荐服务站：%s\n%s  %s", station.getProviderName(), station.getAddress(), station.getTel()));
                                }
                            }
                        });
                // The resolved city code feeds showCity, the same path a manual choice takes.
                CouponWebRequest.getCityByLocation(MyCouponActivity.this, zhLocationBean.lon, zhLocationBean.lat, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String data, CommonMessage msg, String response) {
                        JSONObject city = dataOf(response).optJSONObject("data");
                        if (city != null) {
                            showCity(city.optString("code"), city.optString("name"));
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                mZhLocationUtils.stopLocation();
                // On failure only the hint changes; the user carries on through tvCity and
                // chooseCity.
                tvRecommend.setText("定位失败，请选择城市查看可用服务站");
            }
        });
    }

    private void chooseCity() {
        // Requests the cities that have stations for this coupon's activity.
        CouponWebRequest.getCityList(this, couponInfo.getActivityId(), "", mProgressDialogIndicator, new CommonCallback<String>() {
            @Override
            public void onSuccess(String data, CommonMessage msg, String response) {
                final JSONArray cities = dataOf(response).optJSONArray("data");
                // With no cities the user gets a message instead of an empty dialog.
                if (cities == null || cities.length() == 0) {
                    alert("暂无可用服务站的城市");
                    return;
                }
                // Labels are built in array order, so the index the dialog returns points back to
                // the same city object.
                String[] names = new String[cities.length()];
                for (int i = 0; i < cities.length(); i++) {
                    names[i] = cities.optJSONObject(i).optString("name");
                }
                new AlertDialog.Builder(MyCouponActivity.this)
                        .setTitle("选择城市")
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject city = cities.optJSONObject(which);
                                showCity(city.optString("code"), city.optString("name"));
                            }
                        })
                        .show();
            }
        });
    }

    private void showCity(String regionCode, String cityName) {
        // The label updates at once; the station list follows when the reply arrives.
        tvCity.setText(cityName + "（点击切换城市）");
        // Only page 1 of the city's stations is requested.
        CouponWebRequest.getStationsByCityId(this, 1, couponInfo.getActivityId(), regionCode, mProgressDialogIndicator, new CommonCallback<String>() {
            @Override
            public void onSuccess(String data, CommonMessage msg, String response) {
                JSONObject page = dataOf(response).optJSONObject("data");
                List<StationBean> list = page == null ? null : gson.<List<StationBean>>fromJson(
                        String.valueOf(page.optJSONArray("list")), new TypeToken<List<StationBean>>() {
                        }.getType());
                // Clearing first keeps stations from a previous city from mixing with the new
                // list.
                stationAdapter.clear();
                if (list != null) {
                    stationAdapter.addAll(list);
                }
            }
        });
    }

    /** 微信支付：向服务端下单，再由微信完成支付；支付结果只由微信给出 */
    private void pay() {
        // Creates the order through the server with the device IP, order number, price and coupon
        // name; the reply carries the signed fields for the WeChat request.
        CouponWebRequest.getWXPay(this, "wx", localIpAddress(), couponInfo.getOrderNo(), couponInfo.getPrice(),
                couponInfo.getCouponName(), new CommonCallback<WXPay>() {
                    @Override
                    public void onSuccess(WXPay wxPay, CommonMessage msg, String response) {
                        if (wxPay == null) {
                            // A reply without a body is reported as an ordering failure, and
                            // nothing is sent to WeChat.
                            alert("下单失败");
                            return;
                        }
                        // The app id comes from the server reply and is registered before checking
                        // whether WeChat is installed.
                        IWXAPI wxApi = WXAPIFactory.createWXAPI(MyCouponActivity.this, wxPay.getAppid());
                        wxApi.registerApp(wxPay.getAppid());
                        if (!wxApi.isWXAppInstalled()) {
                            alert("未安装微信，无法完成支付");
                            return;
                        }
                        // Copies the order fields one to one into the pay request; the sign must
                        // match these values as the server produced them.
                        PayReq req = new PayReq();
                        req.appId = wxPay.getAppid();
                        req.partnerId = wxPay.getPartnerid();
                        req.prepayId = wxPay.getPrepayid();
                        req.packageValue = wxPay.getPackageValue();
                        req.nonceStr = wxPay.getNoncestr();
                        req.timeStamp = wxPay.getTimestamp();
                        req.sign = wxPay.getSign();
                        // sendReq returns false when the request could not be handed to WeChat.
                        if (!wxApi.sendReq(req)) {
                            alert("调起微信支付失败");
                        }
                    }
                });
    }

    /**
     * Parses a raw response; malformed JSON or a null response yields an empty object, so callers'
     * opt lookups return null or defaults instead of throwing.
     */
    private static JSONObject dataOf(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    /** 本机IPv4地址（微信统一下单的 spbill_create_ip） */
    private static String localIpAddress() {
        try {
            // Walks the interfaces in enumeration order and returns the first IPv4 address that is
            // not loopback.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // 无网络接口
        }
        // Fallback when no address matches or the enumeration fails.
        return "127.0.0.1";
    }
}
