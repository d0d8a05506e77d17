/*
 * Describes the eight cells of the home screen grid as parallel tables indexed by grid position:
 * icon resources, display names, target activity classes, event keys and event names. The named
 * position constants 0 to 7 index all of these tables. A separate package and class name pair
 * identifies an external navigation app.
 */
package com.welvivik.driverapp.modules.home.entity;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.analysis.AnalysisActivity;
import com.welvivik.driverapp.modules.fault.FaultActivity;
import com.welvivik.driverapp.modules.maintain.MaintainActivity;
import com.welvivik.driverapp.modules.sos.SosActivity;
import com.welvivik.driverapp.modules.subscribe.ServerStationListActivity;

public class HomeConstants {
    /**
     * Private constructor, because the class holds only static data and is never instantiated.
     */
    private HomeConstants() {
    }

    /**
     * All five arrays are parallel: index i in each describes the same grid cell. Adding, removing
     * or reordering a cell means changing every array and the position constants below together.
     */
    public static final int[] HOME_GRID_ITEM_IMAGES = {
            R.mipmap.ic_home_item_reservation,
            R.mipmap.ic_home_item_sos,
            R.mipmap.ic_home_item_faultdiagnose,
            R.mipmap.ic_home_item_tripanalyze,
            R.mipmap.ic_dirve_statistics,
            R.mipmap.ic_home_item_maintain,
            R.mipmap.ic_home_item_etc,
            R.mipmap.ic_home_item_nav
    };

    public static final String[] HOME_GRID_ITEM_NAMES = {
            "维修救援",
            "一键呼救",
            "故障诊断",
            "行程分析",
            "统计",
            "保养建议",
            "ETC",
            "货车导航"
    };

    /**
     * Positions 4, 6 and 7 are null and name no activity here, so code that builds an Intent from
     * this array must check for null first.
     */
    public static final Class[] HOME_GRID_ITEM_INTENTACTIVITY = {
            ServerStationListActivity.class,
            SosActivity.class,
            FaultActivity.class,
            AnalysisActivity.class,
            null,
            MaintainActivity.class,
            null,
            null,
    };

    public static final String[] UMENG_EVENTS = {
            "yuyue",
            "hujiu",
            "guzhang",
            "xingcheng",
            "tongji",
            "",
            "etc",
            ""
    };


    public static final String[] UMENG_HOME_GRID_ITEM_NAMES = {
            "1级_服务预约",
            "1级_一键呼救",
            "1级_故障诊断",
            "1级_行程分析",
            "1级_统计",
            "保养建议",
            "1级_ETC",
            "货车导航"
    };

    /**
     * The package name and class name form a pair, which is what an explicit component needs to
     * start an activity of another installed app.
     */
    public static final String NAV_PACKAGENAME = "com.mapbar.android.navitruck";
    public static final String NAV_CLASSNAME = "com.mapbar.android.MainActivity";

    /**
     * These are indices into the tables above. For example, SOS_POSITION 1 selects the second icon
     * and name, SosActivity.class and the key "hujiu".
     */
    public static final int SUBSCRIBE_POSITION = 0;
    public static final int SOS_POSITION = 1;
    public static final int FAULT_POSITION = 2;
    public static final int ANALYSIS_POSITION = 3;
    public static final int DRIVE_BEHAVIOR_POSITION = 4;
    public static final int MAINTAIN_POSITION = 5;
    public static final int ETC_POSITION = 6;
    public static final int NAV_POSITION = 7;


}
