/*
 * Binds a list of stations into numbered rows and adds one footer row after them, whose text and
 * spinner follow footerState. The adapter keeps a reference to the constructor's list rather than
 * a copy, and addAll appends to it and refreshes every row. The footer's holder is kept in a
 * public field so the owning screen can change the paging state through setData. setData also
 * stores the state, so later rebinds keep it. Clicks on station rows go to the registered listener
 * with the row's position.
 */
package com.welvivik.driverapp.modules.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.subscribe.entity.StationBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The station rows of the list screen, numbered from 1, with a footer row showing the paging state
 * (101 page loaded, 102 loading, 103 no more pages).
 */
public class StationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Context context;
    private List<StationBean> list;
    private OnItemClickLitener onItemClickLitener;
    /**
     * Null until the footer row is first created; afterwards it holds the most recently created
     * footer holder.
     */
    public FooterHolder footerHolder;
    /**
     * Starts at the loaded state; it is written only by FooterHolder.setData and read on each
     * footer bind.
     */
    private int footerState = 101;

    public StationsAdapter(Context context, List<StationBean> list) {
        this.context = context;
        // Not copied, so changes to the caller's list and to this adapter's list are the same
        // changes.
        this.list = list;
    }

    public void addAll(List<StationBean> stations) {
        list.addAll(stations);
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    @Override
    public int getItemViewType(int position) {
        // The slot after the last station is the footer; with an empty list, position 0 is the
        // footer.
        return position == list.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still shows it.
        return list.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            footerHolder = new FooterHolder(inflater.inflate(R.layout.serverstation_list_footer, parent, false));
            return footerHolder;
        }
        return new StationHolder(inflater.inflate(R.layout.serverstation_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).setData(footerState);
            return;
        }
        StationHolder stationHolder = (StationHolder) holder;
        StationBean station = list.get(position);
        // Numbered from the position: row 0 for a station named X reads "1.X".
        stationHolder.tv_name.setText(String.format("%s.%s", position + 1, station.getName()));
        stationHolder.tv_yt.setText(station.getYt());
        // A missing distance shows a dash placeholder; otherwise the unit is appended to the
        // server's value as it stands.
        stationHolder.tv_distance.setText(TextUtils.isEmpty(station.getDistance()) ? "--km" : station.getDistance() + "KM");
        stationHolder.tv_address.setText(station.getAddress());
        // The type tag shows only for station type "1".
        stationHolder.tv_station_type.setVisibility("1".equals(station.getStationType()) ? View.VISIBLE : View.GONE);
        String level = station.getLevel();
        // The level text is checked for the Chinese numerals for five, four and three, in that
        // order, giving 5, 4 or 3 stars. Null or any other text gives 0.
        stationHolder.rating_level.setRating(level == null ? 0 : level.contains("五") ? 5 : level.contains("四") ? 4 : level.contains("三") ? 3 : 0);
        if (!TextUtils.isEmpty(station.getPhoto())) {
            Picasso.with(context).load(station.getPhoto()).error(R.drawable.img_serverstation)
                    .placeholder(R.drawable.img_serverstation).into(stationHolder.img_serverstation);
        } else {
            // Set explicitly so a recycled row does not keep the previous station's photo.
            stationHolder.img_serverstation.setImageResource(R.drawable.img_serverstation);
        }
        // The position is fixed at bind time and passed to the listener; with no listener set,
        // taps do nothing.
        stationHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLitener != null) {
                    onItemClickLitener.onItemClick(v, position);
                }
            }
        });
    }

    private class StationHolder extends RecyclerView.ViewHolder {
        ImageView img_serverstation;
        TextView tv_name, tv_yt, tv_distance, tv_address, tv_station_type;
        RatingBar rating_level;

        StationHolder(View itemView) {
            super(itemView);
            img_serverstation = (ImageView) itemView.findViewById(R.id.img_serverstation);
            tv_name = (TextView) itemView.findViewById(R.id.tv_serverstation_name);
            tv_yt = (TextView) itemView.findViewById(R.id.tv_yt);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_station_type = (TextView) itemView.findViewById(R.id.tv_station_type);
            rating_level = (RatingBar) itemView.findViewById(R.id.rating_level);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        private ProgressBar pb_loading;
        private TextView tv_footer;

        FooterHolder(View itemView) {
            super(itemView);
            pb_loading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            tv_footer = (TextView) itemView.findViewById(R.id.tv_footer);
        }

        public void setData(int state) {
            // Stored in the adapter so a later rebind of the footer replays the last state.
            footerState = state;
            // The spinner shows only while loading (102); 103 and every other value show text
            // alone.
            pb_loading.setVisibility(state == 102 ? View.VISIBLE : View.GONE);
            tv_footer.setText(state == 102 ? "正在加载..." : state == 103 ? "没有更多服务站了" : "上拉加载更多");
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
