/*
 * Pages one station's ratings into a RecyclerView. The first page is requested when the view is
 * first created, and the next whenever the end-of-list scroll listener fires. loadPage is the only
 * request path: it blocks overlapping requests and requests past the known total, appends each
 * page to rateList, and updates a status line. rateList is shared with the inner adapter, which
 * draws each row from it directly.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.subscribe.entity.RateBean;
import com.welvivik.driverapp.modules.subscribe.logic.EndlessRecyclerOnScrollListener;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.driverapp.utils.CircleTransform;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All ratings of a station (argument "id"), 20 a page; the next page loads when the list is
 * scrolled to its end. page_total of the answer is the number of ratings.
 */
public class ServerStationRateFragment extends TitlebarFragment {
    private static final int PAGE_SIZE = 20;
    private View rootView;
    private TextView tv_rate_state;
    private String stationId;
    /**
     * Next page to request. It advances only after a page parses, so a failed page is requested
     * again on the next scroll.
     */
    private int page_number = 1;
    /**
     * -1 means unknown, which lets the first request through. Afterwards it holds the server's
     * count, or the loaded count after a short page.
     */
    private int page_total = -1;
    /**
     * Set while a request is out, so repeated scroll callbacks do not send the same page twice.
     */
    private boolean loading;
    private List<RateBean> rateList = new ArrayList<>();
    private RateAdapter adapter = new RateAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stationId = getArguments() == null ? null : getArguments().getString("id");
        getTitlebar().setTitle("全部评价");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once; a later call returns the same view without a new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.serverstation_rate_fragment, null);
            tv_rate_state = (TextView) rootView.findViewById(R.id.tv_rate_state);
            RecyclerView lv_rate = (RecyclerView) rootView.findViewById(R.id.lv_rate);
            lv_rate.setLayoutManager(new LinearLayoutManager(getContext()));
            lv_rate.setAdapter(adapter);
            lv_rate.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadNextPage(View view) {
                    super.onLoadNextPage(view);
                    loadPage();
                }
            });
            loadPage();
        }
        return rootView;
    }

    private void loadPage() {
        // Example: with 45 ratings, pages of 20, 20 and 5 load; after the third, 45 ≥ 45 and every
        // further scroll returns here.
        if (loading || (page_total >= 0 && rateList.size() >= page_total)) {
            return;
        }
        loading = true;
        tv_rate_state.setText("正在加载...");
        SubscribeWebRequest.getServerStationRate(getContext(), String.valueOf(page_number), stationId, new CommonCallback<String>() {
            @Override
            public void onSuccess(String s, CommonMessage commonMessage, String allResponseString) {
                // Cleared before the attach check, so a reply arriving at a detached fragment does
                // not block later loads.
                loading = false;
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(commonMessage.data);
                    page_total = jsonObject.getInt("page_total");
                    List<RateBean> page = new Gson().fromJson(jsonObject.getJSONArray("list").toString(),
                            new TypeToken<List<RateBean>>() {
                            }.getType());
                    rateList.addAll(page);
                    page_number++;
                    adapter.notifyDataSetChanged();
                    // A short page ends paging even when page_total promised more. For example, a
                    // server total of 60 with a third page of 5 is cut to 45.
                    if (page.size() < PAGE_SIZE) {
                        page_total = rateList.size();
                    }
                    // An empty list, a fully loaded list, and a list with more to come each get a
                    // different status line.
                    tv_rate_state.setText(rateList.isEmpty() ? "暂无评价" : rateList.size() >= page_total ? "已无更多评价" : "上拉加载更多");
                } catch (JSONException e) {
                    tv_rate_state.setText("评价加载失败");
                }
            }

            @Override
            public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                loading = false;
                if (getActivity() != null) {
                    tv_rate_state.setText("评价加载失败");
                }
                // Passes on the base class's result for this failure.
                return super.onFailure(httpCode, exception, responseMessage, allResponseString);
            }
        });
    }

    private class RateAdapter extends RecyclerView.Adapter<RateAdapter.RateHolder> {
        @Override
        public RateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RateHolder(LayoutInflater.from(getContext()).inflate(R.layout.rate_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RateHolder holder, int position) {
            RateBean rate = rateList.get(position);
            holder.tv_name.setText(rate.getName());
            // An empty model or series shows its own placeholder, so both halves of the line are
            // always filled.
            holder.tv_cartype.setText(String.format("%s %s", TextUtils.isEmpty(rate.getCarModel()) ? "暂无车型" : rate.getCarModel(),
                    TextUtils.isEmpty(rate.getCarSeries()) ? "暂无车系" : rate.getCarSeries()));
            holder.tv_date.setText(rate.getCreateTime());
            // Hidden when empty, so rows without text take no space.
            holder.tv_content.setVisibility(TextUtils.isEmpty(rate.getEvaluationInfo()) ? View.GONE : View.VISIBLE);
            holder.tv_content.setText(rate.getEvaluationInfo());
            // An empty star level gives 0 stars, and "5" gives 5.0.
            holder.rating_rate.setRating(TextUtils.isEmpty(rate.getStarLevel()) ? 0 : Float.valueOf(rate.getStarLevel()));
            // The row layout's delete icon is hidden on every bind on this screen.
            holder.img_delete_rate.setVisibility(View.GONE);
            // The photo URL is the user-photo endpoint with the rater's driverId as userId. The
            // image is resized to 140 by 140, center-cropped and made round, and the default photo
            // shows while loading and on error.
            Picasso.with(getContext()).load(String.format("%s?userId=%s", URLs.USER_GET_USERPHOTO, rate.getDriverId()))
                    .transform(new CircleTransform()).resize(140, 140).centerCrop()
                    .error(R.drawable.img_photo).placeholder(R.drawable.img_photo).into(holder.img_photo);
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so each page appended in loadPage appears after
            // notifyDataSetChanged.
            return rateList.size();
        }

        class RateHolder extends RecyclerView.ViewHolder {
            ImageView img_photo, img_delete_rate;
            TextView tv_name, tv_cartype, tv_date, tv_content;
            RatingBar rating_rate;

            RateHolder(View itemView) {
                super(itemView);
                img_photo = (ImageView) itemView.findViewById(R.id.img_photo);
                img_delete_rate = (ImageView) itemView.findViewById(R.id.img_delete_rate);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_cartype = (TextView) itemView.findViewById(R.id.tv_cartype);
                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                rating_rate = (RatingBar) itemView.findViewById(R.id.rating_rate);
            }
        }
    }
}
