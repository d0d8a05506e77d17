/*
 * Shows stored push messages in a list and opens a screen for the one tapped, based on its message
 * code and the JSON in its extra field. The list is reloaded from PushMessageManager on a
 * background AsyncTask when the fragment starts, is unhidden, or receives UserMessageChangedEvent
 * on the event bus. Each of those triggers also schedules a badge clear on a main-looper handler
 * 1.5 s later. That clear runs only if the host's current tab is still the message tab, and hiding
 * the fragment cancels it. The host is captured as IMainView in onAttach, and bus registration
 * spans onCreate to onDestroy.
 */
package com.welvivik.driverapp.modules.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.dao.beans.UserMessage;
import com.welvivik.driverapp.modules.cars.FlagRouteActivity;
import com.welvivik.driverapp.modules.cars.MyCarActivity;
import com.welvivik.driverapp.modules.cars.MyCarDetailActivity;
import com.welvivik.driverapp.modules.home.IMainView;
import com.welvivik.driverapp.modules.message.entity.MessageCode;
import com.welvivik.driverapp.modules.message.event.UserMessageChangedEvent;
import com.welvivik.driverapp.modules.message.logic.PushMessageManager;
import com.welvivik.driverapp.modules.recommend.RecommendActivity;
import com.welvivik.driverapp.modules.subscribe.MySubscribeInfoActivity;
import com.welvivik.driverapp.utils.SafeHandler;
import com.welvivik.driverapp.widget.EmptyViewHelper;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment {
    private static final String TAG = "MessageFragment";
    private View rootView;
    private TitleBarView titleBar;
    private IMainView mainView;
    private ListView listview1;
    private QuickAdapter<UserMessage> adapter;

    /**
     * mSimpleDateFormat1 is used for messages from other days. In mSimpleDateFormatNow, the
     * non-ASCII characters are not pattern letters, so SimpleDateFormat copies them as literal
     * text before the hour and minute.
     */
    private SimpleDateFormat mSimpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private SimpleDateFormat mSimpleDateFormatNow = new SimpleDateFormat("今天HH:mm", Locale.getDefault());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers on the bus so onEvent receives message changes, paired with the unregister
        // call in onDestroy.
        EventBusManager.register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a later onCreateView returns the same tree.
        // initView and the handler are therefore created once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.message_fragment, null);
            initView();
            myHandler = new MyHandler(this);
        }
        return rootView;
    }

    private void initView() {
        titleBar = (TitleBarView) rootView.findViewById(R.id.titlebarview1);
        titleBar.enableBackButton(false);
        titleBar.setTitle(getResources().getString(R.string.string_tab_msg));

        listview1 = (ListView) rootView.findViewById(R.id.listview1);
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside the adapter's current items, so a tap never indexes
                // past the list that the last reload left.
                if (position >= 0 && position < adapter.getCount()) {
                    UserMessage item = adapter.getItem(position);
                    try {
                        onMessageClick(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Binds one message per row. A missing send time shows the placeholder from formatTime,
        // and an empty title is hidden so the row shows only date and content.
        adapter = new QuickAdapter<UserMessage>(getActivity(), R.layout.message_fragment_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, UserMessage item) {
                if (item != null) {
                    String time = formatTime(item.getSevTime());
                    helper.setText(R.id.textview_message_date, time);
                    helper.setText(R.id.textview_message_title, TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
                    helper.setText(R.id.textview_message_content, TextUtils.isEmpty(item.getContent()) ? "" : item.getContent());
                    helper.setVisible(R.id.textview_message_title, !TextUtils.isEmpty(item.getTitle()));
                }
            }
        };
        listview1.setAdapter(adapter);
    }

    /**
     * The extra is parsed only when non-empty, and malformed JSON throws JSONException to the
     * click listener, which prints it. Codes that need ids from the extra do nothing when a key is
     * missing, and codes not listed here do nothing.
     */
    private void onMessageClick(UserMessage item) throws JSONException {
        int msgCode = item.getMessageCode();
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(item.getExtra())) {
            jsonObject = new JSONObject(item.getExtra());
        }
        //车辆绑定提醒
        if (msgCode == MessageCode.PUSH_MESSAGE_CODE_CAR_LIST) {
            startActivity(new Intent(getActivity(), MyCarActivity.class));
        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_CAR_DETAILS) {
            if (jsonObject != null && jsonObject.has("carId") && jsonObject.has("teamId")) {
                Intent intent = new Intent(getActivity(), MyCarDetailActivity.class);
                String carId = jsonObject.getString("carId");
                String teamId = jsonObject.getString("teamId");
                intent.putExtra("carId", carId);
                intent.putExtra("teamId", teamId);
                startActivity(intent);
            }
        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_ROUTE_DETAILS) { //围栏
            if (jsonObject != null && jsonObject.has("routeId")) {
                String routeId = jsonObject.getString("routeId");
                Intent intent = new Intent(getActivity(), FlagRouteActivity.class);
                // The JSON key routeId is passed to the route screen under the different extra
                // name "route_id".
                intent.putExtra("route_id", routeId);
                startActivity(intent);
            }
        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_RECOMMEND_DETAILS) {
            startActivity(new Intent(getActivity(), RecommendActivity.class));
        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_ORDER_DETAILS) { //服务预约
            if (jsonObject != null && jsonObject.has("woCode")) {
                String woCode = jsonObject.getString("woCode");
                Intent intent = new Intent(getActivity(), MySubscribeInfoActivity.class);
                intent.putExtra("woCode", woCode);
                startActivity(intent);
            }
        }
    }

    /**
     * A time of zero or less returns the placeholder text. Otherwise year, month and day are
     * compared in the default time zone. A message from today at 09:05 gives the literal prefix
     * followed by "09:05", while any other day gives year-month-day plus hours and minutes.
     */
    private String formatTime(long time) {
        String timeStr = "未知";
        if (time > 0) {
            Calendar messageCalendar = Calendar.getInstance();
            messageCalendar.setTimeInMillis(time);
            Calendar today = Calendar.getInstance();
            if (today.get(Calendar.YEAR) == messageCalendar.get(Calendar.YEAR) &&
                    today.get(Calendar.MONTH) == messageCalendar.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) == messageCalendar.get(Calendar.DAY_OF_MONTH)) {
                timeStr = mSimpleDateFormatNow.format(messageCalendar.getTime());
            } else {
                timeStr = mSimpleDateFormat1.format(messageCalendar.getTime());
            }
        }
        return timeStr;
    }

    @Override
    public void onDestroy() {

        // The handler is cleared and its reference dropped before unregistering from the bus.
        if (myHandler != null) {
            myHandler.clear();
            myHandler = null;
        }
        EventBusManager.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the list and schedules a badge clear, so returning to the fragment
        // shows messages stored while it was stopped.
        loadMessage();
        doClearBadge();
    }

    private LoadMessageTask loadMessageTask;

    private void loadMessage() {
        LogUtil.d(TAG, "loadMessage");
        // Only one load runs at a time. A new task starts when none exists (onPostExecute resets
        // the field to null) or when the current one was cancelled by onEvent. A call while a task
        // is still running is ignored.
        if (loadMessageTask == null || loadMessageTask.isCancelled()) {
            loadMessageTask = new LoadMessageTask();
            loadMessageTask.execute();
        }
    }

    private MyHandler myHandler;

    /**
     * Static nested class, so it holds no implicit reference to the fragment and reaches it only
     * through getInnerObject. When that returns null, the message is dropped.
     */
    private static class MyHandler extends SafeHandler<MessageFragment> {

        private static final int MSG_CLEAR_BADGE = 1;

        MyHandler(MessageFragment innerObject) {
            super(innerObject, Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            MessageFragment messageFragment = getInnerObject();
            if (messageFragment != null) {
                switch (msg.what) {
                    case MSG_CLEAR_BADGE:
                        LogUtil.d(TAG, "handleMessage MSG_CLEAR_BADGE");
                        // These conditions are re-checked when the delay ends, because within 1.5
                        // s the user may have switched tabs or the activity may be finishing.
                        if (messageFragment.getActivity() != null && !messageFragment.getActivity().isFinishing() &&
                                messageFragment.mainView != null && messageFragment.mainView.getCurrentTab() == IMainView.TAB_MESSAGEFRAGMENT) {
                            PushMessageManager.clearBadge();
                        }
                        break;
                }
            }
        }
    }

    // Clears the badge after a delay while the message tab is shown
    private void doClearBadge() {
        if (mainView != null && mainView.getCurrentTab() == IMainView.TAB_MESSAGEFRAGMENT) {
            // Removing any pending clear before sending restarts the 1500 ms delay. Several
            // triggers in a row collapse into one clear 1.5 s after the last.
            myHandler.removeMessages(MyHandler.MSG_CLEAR_BADGE);
            myHandler.sendMessageDelayed(myHandler.obtainMessage(MyHandler.MSG_CLEAR_BADGE), 1500);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // If the host does not implement IMainView, mainView stays null, and neither doClearBadge
        // nor the handler will ever clear the badge.
        if (activity instanceof IMainView) {
            mainView = (IMainView) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown again reloads and schedules a badge clear. Being hidden removes a pending
        // clear so the badge is not cleared while another tab is visible.
        if (!hidden) {
            loadMessage();
            doClearBadge();
        } else {
            if (myHandler != null) {
                myHandler.removeMessages(MyHandler.MSG_CLEAR_BADGE);
            }
        }
    }

    /**
     * Reads all messages off the main thread. onPostExecute runs on the main thread, replaces the
     * adapter contents, and shows an empty list when the result is null. A task cancelled with
     * cancel(false) does not reach onPostExecute, so its result is discarded.
     */
    private class LoadMessageTask extends AsyncTask<Void, Void, List<UserMessage>> {

        @Override
        protected List<UserMessage> doInBackground(Void... params) {
            return PushMessageManager.getAll();
        }

        @Override
        protected void onPostExecute(List<UserMessage> pushMessageList) {
            if (adapter != null) {
                adapter.clear();
                if (pushMessageList != null) {
                    adapter.addAll(pushMessageList);
                }
            }
            // The empty view is attached after every load, so an empty result shows the no-message
            // layout.
            EmptyViewHelper.setEmptyViewForListView(getContext(), listview1, R.layout.message_empty_nomessage);
            // Clearing the field lets the next loadMessage call start a new task.
            loadMessageTask = null;
        }
    }

    /**
     * Delivered on the main thread, so this handler and onPostExecute never touch loadMessageTask
     * concurrently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserMessageChangedEvent e) {
        // Reloads only while the host activity is not finishing. A load still running may have
        // read the list before this message, so it is cancelled and a new one started.
        if (!getActivity().isFinishing()) {
            if (loadMessageTask != null) {
                loadMessageTask.cancel(false);
            }
            loadMessage();
            doClearBadge();
        }
    }
}
