/*
 * Lists the user's cars from CarWebRequest.getMyCarList in a QuickAdapter, highlights the current
 * car (status 1), and opens the car detail screen when a row is clicked. The list reloads in
 * onStart when the adapter is empty, after a successful add-car result, and on SetCurrentCarEvent;
 * CarNumberChangedEvent only clears the adapter so that the next onStart reloads. Each successful
 * load replaces the CarManager cache, and an empty result sends the user straight to
 * AddCarActivity. The title bar's right button appears only when the list has items and passes the
 * current items to MyCarSetCurrentFragment.
 */
package com.welvivik.driverapp.modules.cars;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.cars.entity.MyCarListBundle;
import com.welvivik.driverapp.modules.cars.events.CarNumberChangedEvent;
import com.welvivik.driverapp.modules.cars.events.SetCurrentCarEvent;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.utils.CarNumAndVin8Util;
import com.welvivik.driverapp.utils.DisplayUtil;
import com.welvivik.driverapp.utils.StringUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCarListFragment extends TitlebarFragment {
	private static final String TAG = MyCarListFragment.class.getSimpleName();
	private IMyCarListView iMyCarListView;
	private View rootView;
	private ListView listview1;
	private ProgressDialogIndicator mProgressDialogIndicator;
	private QuickAdapter<MyCarListBundle.CarInfoItem> adapter;
	/**
	 * Matched in onActivityResult to reload the list after a car is added.
	 */
	private final static int REQUEST_CODE_ADD_CAR = 1;
	/**
	 * Holds the in-flight list request so that starting a new load cancels the previous one.
	 */
	private OkNetCall commonRequest;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration spans onCreate to onDestroy, so events are received even while the fragment
		// is stopped.
		EventBusManager.register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view and adapter are built once and reused when the view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mycar_list_fragment, null);
			listview1 = (ListView) rootView.findViewById(R.id.listview1);
			mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
			listview1.setOnItemClickListener(mOnItemClickListener_list);

			adapter = new QuickAdapter<MyCarListBundle.CarInfoItem>(getActivity(), R.layout.mycar_list_fragment_item) {
				@Override
				protected void convert(BaseAdapterHelper helper, MyCarListBundle.CarInfoItem item) {

					if (item != null) {

						helper.setText(R.id.textview_title, CarNumAndVin8Util.carNumOrVin8(item.carCode, item.vin8));
						// The vin8 line is hidden when the car has no plate; when vin8 itself is
						// empty, the text reads "未知".
						helper.setText(R.id.tv_car_vin8, !TextUtils.isEmpty(item.vin8) ? "底盘号 : " + item.vin8 : "未知");
						helper.setVisible(R.id.tv_car_vin8, !TextUtils.isEmpty(item.carCode));
						helper.setText(R.id.textview_desc, String.format("主：%s    副：%s", StringUtils.getNameString(item.mainDriver, 6), StringUtils.getNameString(item.subDriver, 6)));
						helper.setVisible(R.id.imageview_current, item.status == 1);
						helper.setText(R.id.textview_teamname, StringUtils.getNameString(item.teamName, 10, "未知"));

						View rootView = helper.getView(R.id.root_view);
						RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rootView.getLayoutParams();
						// Rows are recycled, so both branches set backgrounds and margins: the
						// current car gets a flat white row with no margin, and other cars get a
						// rounded card with 10dp side margins.
						if (item.status == 1) {
							helper.setBackgroundRes(R.id.row_userinfo, R.color.white);
							helper.setBackgroundRes(R.id.root_view, R.color.white);
							layoutParams.setMargins(0,0,0,0);
						} else {
							helper.setBackgroundRes(R.id.row_userinfo, R.color.colorBackgroud);
							helper.setBackgroundRes(R.id.root_view, R.drawable.bg_white_corner10);
							layoutParams.setMargins(DisplayUtil.dip2px(10),0, DisplayUtil.dip2px(10),0);
						}
						rootView.setLayoutParams(layoutParams);

					}
				}
			};

			listview1.setAdapter(adapter);

		}

		return rootView;
	}


	@Override
	public void onDestroy() {
		EventBusManager.unregister(this);
		if (mProgressDialogIndicator != null) {
			mProgressDialogIndicator.release();
		}
		// With the adapter null, a load that finishes later and the right-button handler skip
		// their view updates.
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		getTitlebar().setTitle(R.string.title_my_car);

		showRightButton_current();
		// Data loads only when nothing is shown, so returning from the detail screen does not
		// refetch unless something cleared the adapter.
		if (adapter != null) {
			if (adapter.getCount() == 0) {
				loadCarListData();
			}
		} else {
			//adapter 为null
			loadCarListData();
		}
		super.onStart();
	}

	private void showRightButton_current() {
		// The right button is hidden until the list has at least one item.
		if (adapter == null || adapter.getCount() == 0) {
			getTitlebar().setRightTextVisibility(false);
		} else {
			getTitlebar().showRightText("设置当前车辆", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter != null) {
						// Copies the adapter's items into a serializable bundle, because the
						// adapter itself cannot be put into the fragment arguments.
						MyCarListBundle myCarListBundle = new MyCarListBundle();
						myCarListBundle.list = new ArrayList<MyCarListBundle.CarInfoItem>();
						for (int i = 0; i < adapter.getCount(); i++) {
							myCarListBundle.list.add(adapter.getItem(i));
						}

						MyCarSetCurrentFragment mMyCarSetCurrentFragment = new MyCarSetCurrentFragment();
						Bundle extras = new Bundle();
						extras.putSerializable("items", myCarListBundle);
						mMyCarSetCurrentFragment.setArguments(extras);

						getTitlebarActivity().showFragment(mMyCarSetCurrentFragment);
					}

				}
			});
		}
	}

	private void loadCarListData() {
		LogUtil.d(TAG, "invoke loadCarListData");

		// Cancels any unfinished earlier request so that its callback cannot overwrite newer data.
		if (commonRequest != null) {
			commonRequest.cancel();
		}
		commonRequest = CarWebRequest.getMyCarList(getActivity(), mProgressDialogIndicator, new CommonCallback<MyCarListBundle>() {

			@Override
			public void onSuccess(MyCarListBundle myCarListBundle, CommonMessage commonMessage, String allResponseString) {
				// Results are dropped when the activity is gone or finishing.
				if (getActivity() != null && !getActivity().isFinishing()) {
					CarManager.clearCache();
					CarManager.cacheMyCarList(myCarListBundle);
					// A null or empty list opens AddCarActivity with the noneCarToAddCar flag, and
					// its result returns under REQUEST_CODE_ADD_CAR.
					if (myCarListBundle.list == null || myCarListBundle.list.size() == 0) {
						//没有车辆时，立即跳转到添加车辆界面
						Intent intent = new Intent(getActivity(), AddCarActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("noneCarToAddCar", true);
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUEST_CODE_ADD_CAR);
					} else {
						// adapter is null after onDestroy.
						if (adapter != null) {
							adapter.clear();
							adapter.addAll(myCarListBundle.list);
							// Re-evaluated after filling the list so the right button appears once
							// items exist.
							showRightButton_current();
						}
					}
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		// iMyCarListView is set only when the host activity implements the interface.
		if (activity instanceof IMyCarListView) {
			iMyCarListView = (IMyCarListView) activity;
		}

		super.onAttach(activity);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener_list = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Sends the extras carId and teamId, the same keys MyCarDetailFragment reads from its
			// arguments.
			MyCarListBundle.CarInfoItem item = adapter.getItem(position);

			//跳到车辆详情页面
			startActivity(new Intent(getActivity(), MyCarDetailActivity.class).putExtra("carId", item.carId).putExtra("teamId", item.teamId));
		}
	};


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SetCurrentCarEvent setCurrentCarEvent) {
		LogUtil.d(TAG, "收到事件： 当前车辆被改变");
		// The whole list is reloaded, whichever car became current.
		if (setCurrentCarEvent != null) {
			String carId = setCurrentCarEvent.getCarId();
			//重新加载车辆列表
			loadCarListData();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventCarNumberChanged(CarNumberChangedEvent carNumberChangedEvent) {

		//重新标记车辆数据已经被改变，提示界面再次刷新
		enableReloadDataFlag();
	}

	private void enableReloadDataFlag() {
		LogUtil.d(TAG, "## enableReloadDataFlag");
		// Emptying the adapter makes getCount() return 0, so the next onStart calls
		// loadCarListData.
		if (adapter != null) {
			adapter.clear();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful add reloads; the superclass still receives every result.
		if (requestCode == REQUEST_CODE_ADD_CAR && resultCode == Activity.RESULT_OK) {
			//重新加载车辆列表
			loadCarListData();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
