/*
 * Builds the Mine tab's view once and keeps it for the fragment's life, wiring every row to one
 * click handler. For most rows that handler logs an analytics event and opens the row's screen,
 * with the row title as extra "text". The name and phone are refreshed from UserInfoManager on
 * resume, when the tab is shown again, and on UserInfoChangedEvent. The fragment registers with
 * the event bus when the view is first built and unregisters in onDestroy. The sticky
 * QueryTaskNumAndScoreTotalEvent fills the task and store rows even if it was posted before
 * registration, and the handbook's red point follows a LocalCache flag.
 */
package com.welvivik.driverapp.modules.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.authentication.AuthenMainActivity;
import com.welvivik.driverapp.modules.butler.ButlerActivity;
import com.welvivik.driverapp.modules.cars.MyCarActivity;
import com.welvivik.driverapp.modules.common.AboutActivity;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.event.HelpBandbookEvent;
import com.welvivik.driverapp.modules.common.event.UserInfoChangedEvent;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.helpmanual.HelpManualActivity;
import com.welvivik.driverapp.modules.home.entity.QueryTaskNumAndScoreTotalEvent;
import com.welvivik.driverapp.modules.jifen.JifenStoreActivity;
import com.welvivik.driverapp.modules.jifen.JifenTaskActivity;
import com.welvivik.driverapp.modules.mycoupon.MyCouponActivity;
import com.welvivik.driverapp.modules.source.GoodsSourceTabActivity;
import com.welvivik.driverapp.modules.subscribe.MySubscribeListActivity;
import com.welvivik.driverapp.modules.trafficpay.TrafficPayActivity;
import com.welvivik.driverapp.modules.user.AccountModifyNameActivity;
import com.welvivik.driverapp.modules.user.BindPhoneActivity1;
import com.welvivik.driverapp.utils.LocalCache;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Mine tab: the driver's name and phone, and a row for each of the driver's own screens (the
 * wode_* entries): cars, appointments, handbook, coupons, task center, points store, data
 * authentication, goods sources, driving butler, traffic pay, account settings (name, bound phone,
 * log out) and About.
 * The task center shows the pending tasks (red point while any), the store the points total, the
 * handbook a red point until it has been opened once.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so the view, its rows and their listeners are built only
     * once.
     */
    private View rootView;
    private TextView tvName;
    private TextView tvPhone;
    /**
     * Created in onCreate, before onCreateView reads the handbook flag from it.
     */
    private LocalCache localCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localCache = new LocalCache(MyAppliation.getApplication());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The setup, including event bus registration, runs only on the first call. A later call
        // returns the same view, so registration is not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, null);
            TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.titlebarview1);
            titleBar.enableBackButton(false);
            titleBar.setTitle("我的");
            tvName = (TextView) rootView.findViewById(R.id.tv_mine_name);
            tvPhone = (TextView) rootView.findViewById(R.id.tv_mine_phone);
            initRow(R.id.row_mine_car, "我的车辆");
            initRow(R.id.row_mine_subscribe, "我的预约");
            initRow(R.id.row_mine_handbook, "帮助手册");
            initRow(R.id.row_mine_coupon, "我的优惠券");
            initRow(R.id.row_mine_task, "任务中心");
            initRow(R.id.row_mine_store, "积分商城");
            initRow(R.id.row_mine_auth, "资料认证");
            initRow(R.id.row_mine_goods, "货源");
            initRow(R.id.row_mine_butler, "行车管家");
            initRow(R.id.row_mine_trafficpay, "交通缴费");
            initRow(R.id.row_mine_name, "姓名");
            initRow(R.id.row_mine_phone, "绑定手机");
            initRow(R.id.row_mine_logout, "退出登录");
            initRow(R.id.row_mine_about, "关于");
            // The point shows until help_handbook is stored as true, which the handbook click
            // does. A missing key counts as false, so the point shows.
            showRedPoint(R.id.row_mine_handbook, !localCache.getBoolean("help_handbook", false));
            // Registration comes after the rows exist because a sticky
            // QueryTaskNumAndScoreTotalEvent can be delivered at once and writes into the task and
            // store rows.
            EventBusManager.register(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This covers coming back from screens such as AccountModifyNameActivity. onHiddenChanged
        // covers switching back to this tab, which does not call onResume.
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showUser();
        }
    }

    @Override
    public void onDestroy() {
        // This pairs with the one-time registration in onCreateView, so events keep arriving while
        // the tab is hidden or stopped.
        EventBusManager.unregister(this);
        super.onDestroy();
    }

    /**
     * Every row layout shares the child ids tv_mine_row_title, tv_mine_row_value and
     * iv_mine_row_point; rows differ only by their own id.
     */
    private void initRow(int rowId, String title) {
        View row = rootView.findViewById(rowId);
        ((TextView) row.findViewById(R.id.tv_mine_row_title)).setText(title);
        row.setOnClickListener(this);
    }

    /**
     * Writes a row's right-hand value text; it is used for the name, phone, task and store rows.
     */
    private void setRowValue(int rowId, String value) {
        ((TextView) rootView.findViewById(rowId).findViewById(R.id.tv_mine_row_value)).setText(value);
    }

    private void showRedPoint(int rowId, boolean show) {
        // GONE rather than INVISIBLE, so a hidden point takes no space in the row.
        rootView.findViewById(rowId).findViewById(R.id.iv_mine_row_point).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showUser() {
        // The details are null until they have been fetched and saved. Then the header reads 未设置姓名
        // and the phone fields are blank.
        UserBean userBean = UserInfoManager.getCurrentUserDetailInfo();
        String name = userBean == null ? null : userBean.getName();
        String phone = userBean == null ? null : userBean.getPhone();
        // The header treats an empty name like a missing one, while the name row shows the empty
        // string as it is.
        tvName.setText(TextUtils.isEmpty(name) ? "未设置姓名" : name);
        tvPhone.setText(phone == null ? "" : phone);
        setRowValue(R.id.row_mine_name, name == null ? "" : name);
        setRowValue(R.id.row_mine_phone, phone == null ? "" : phone);
    }

    /**
     * Sticky with main-thread delivery: the last posted totals are applied on registration and
     * updated on each later post. For example, taskNum 3 and scoreTotal 120 give 3个任务待完成 with a
     * red point and 积分 120. taskNum 0 clears the text and hides the point.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(QueryTaskNumAndScoreTotalEvent event) {
        setRowValue(R.id.row_mine_task, event.getTaskNum() > 0 ? event.getTaskNum() + "个任务待完成" : "");
        showRedPoint(R.id.row_mine_task, event.getTaskNum() > 0);
        setRowValue(R.id.row_mine_store, "积分 " + event.getScoreTotal());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoChangedEvent event) {
        // The event can arrive while the host activity is closing or after the fragment has
        // detached, when getActivity is null. The view is then left alone.
        if (getActivity() != null && !getActivity().isFinishing()) {
            showUser();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches a row id given to initRow; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.row_mine_car:
                UmengUtils.onEvent(getActivity(), "wode_cheliang", "2级_我的车辆");
                open(MyCarActivity.class, "我的车辆");
                break;
            case R.id.row_mine_subscribe:
                UmengUtils.onEvent(getActivity(), "wode_yuyue", "2级_我的预约");
                open(MySubscribeListActivity.class, "我的预约");
                break;
            case R.id.row_mine_handbook:
                UmengUtils.onEvent(getActivity(), "wode_shouce", "2级_帮助手册");
                // Opened once: the handbook's red points (here and on the tab) go away for good.
                localCache.putBoolean("help_handbook", true);
                showRedPoint(R.id.row_mine_handbook, false);
                // Posted before the handbook opens. The stored flag above is what keeps the point
                // gone after a restart.
                HelpBandbookEvent helpBandbookEvent = new HelpBandbookEvent();
                helpBandbookEvent.isClickedHelpBandbook = true;
                EventBusManager.post(helpBandbookEvent);
                open(HelpManualActivity.class, "帮助手册");
                break;
            case R.id.row_mine_coupon:
                UmengUtils.onEvent(getActivity(), "wode_youhuiquan", "2级_我的优惠券");
                open(MyCouponActivity.class, "我的优惠券");
                break;
            case R.id.row_mine_task:
                UmengUtils.onEvent(getActivity(), "wode_renwuzhongxin", "2级_任务中心");
                open(JifenTaskActivity.class, "任务中心");
                break;
            case R.id.row_mine_store:
                UmengUtils.onEvent(getActivity(), "wode_jifenshangchegn", "2级_积分商城");
                open(JifenStoreActivity.class, "积分商城");
                break;
            case R.id.row_mine_auth:
                UmengUtils.onEvent(getActivity(), "wode_ziliaorenzheng", "2级_资料认证");
                open(AuthenMainActivity.class, "资料认证");
                break;
            case R.id.row_mine_goods:
                open(GoodsSourceTabActivity.class, "货源");
                break;
            case R.id.row_mine_butler:
                UmengUtils.onEvent(getActivity(), "guanjia", "1级_行车管家");
                open(ButlerActivity.class, "行车管家");
                break;
            case R.id.row_mine_trafficpay:
                open(TrafficPayActivity.class, "交通缴费");
                break;
            case R.id.row_mine_name:
                UmengUtils.onEvent(getActivity(), "wode_zhanghaoshezhi_xingming", "3级_姓名");
                // The current name goes to the edit screen as extra "username", or an empty string
                // when the details or name are missing. This row does not use open(), so it sends
                // no "text" extra.
                UserBean userBean = UserInfoManager.getCurrentUserDetailInfo();
                startActivity(new Intent(getActivity(), AccountModifyNameActivity.class)
                        .putExtra("username", userBean == null || userBean.getName() == null ? "" : userBean.getName()));
                break;
            case R.id.row_mine_phone:
                UmengUtils.onEvent(getActivity(), "wode_zhanghaoshezhi_genghuan", "3级_更换手机");
                startActivity(new Intent(getActivity(), BindPhoneActivity1.class));
                break;
            case R.id.row_mine_logout:
                // Analytics, logout and closing happen only on confirm; cancel does nothing.
                new CustomDialog(getActivity(), "确定要退出登录吗？", "退出", "取消")
                        .setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                            @Override
                            public void dialogPositiveListener() {
                                UmengUtils.onEvent(getActivity(), "wode_zhanghaoshezhi_tuichu", "3级_退出登录");
                                // Order matters: the local logout runs first, then the analytics
                                // sign-off, then the host finishes. getActivity() is still usable
                                // because finish comes last.
                                UserInfoManager.logout(getActivity());
                                MobclickAgent.onProfileSignOff();
                                getActivity().finish();
                            }

                            @Override
                            public void dialogNegativeListener() {
                            }
                        }).showDialog();
                break;
            case R.id.row_mine_about:
                UmengUtils.onEvent(getActivity(), "wode_guanyu", "2级_关于");
                open(AboutActivity.class, "关于");
                break;
        }
    }

    /**
     * Every screen opened this way gets the row title as the extra "text".
     */
    private void open(Class<?> activityClass, String title) {
        startActivity(new Intent(getActivity(), activityClass).putExtra("text", title));
    }
}
