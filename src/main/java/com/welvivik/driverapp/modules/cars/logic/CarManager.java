/*
 * Keeps the signed-in driver's car list in two layers: a static in-memory list, and a JSON copy in
 * LocalCache under KEY_CACHE_FOR_MYCARLIST. synchroMyCar first cancels any list call still held in
 * the weak reference, then fetches the list through CarWebRequest.getMyCarList. On success it
 * clears both layers, and cacheMyCarList writes the new bundle to each. Readers go through
 * getCarListFromCache, which prefers the memory list and otherwise decodes the stored JSON; the
 * query methods build on it. All state is static, so every caller in the process shares one cache.
 */
package com.welvivik.driverapp.modules.cars.logic;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.cars.entity.MyCarListBundle;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.LocalCache;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * description: 车辆的缓存管理器
 */

public class CarManager {
    private static final String TAG = "CarManager";
    public static final String KEY_CACHE_FOR_MYCARLIST = "KEY_CACHE_FOR_MYCARLIST";

    /**
     * Only cacheMyCarList sets this and only clearCache resets it to null; a list decoded from
     * LocalCache is returned to the caller but never stored here.
     */
    private static List<MyCarListBundle.CarInfoItem> myCarListCache;
    /**
     * Holds the last list call weakly, so a later sync can cancel it without this class keeping
     * the call alive.
     */
    private static WeakReference<OkNetCall> commonRequestWeakReference;


    /**
     * 是否存在车辆（用户名下，不是正在使用中）
     */
    public static boolean isExistCar() {
        // A missing list and an empty list both count as having no car.
        List<MyCarListBundle.CarInfoItem> carLicstCache = getCarListFromCache();
        if (carLicstCache != null && carLicstCache.size() > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 缓存.获取用户名下的车辆
     */
    public static List<MyCarListBundle.CarInfoItem> getCarListFromCache() {
        // The memory list wins whenever it is set. Otherwise the stored JSON is parsed again on
        // every call, and null comes back when nothing is stored or the JSON decodes to null.
        if (myCarListCache != null) {
            return myCarListCache;
        } else {
            LocalCache localCache = new LocalCache(MyAppliation.getApplication());
            if (localCache.exist(KEY_CACHE_FOR_MYCARLIST)) {
                String s = localCache.getString(KEY_CACHE_FOR_MYCARLIST);
                Gson gson = new Gson();
                MyCarListBundle myCarListBundle = gson.fromJson(s, MyCarListBundle.class);
                if (myCarListBundle != null) {
                    return myCarListBundle.list;
                }
            }
        }
        return null;
    }


    /**
     * 当前是否存在在用车
     */
    public static boolean isExistCurrentCar() {
        // Reads UserInfoManager only, not the car list; either a non-null car number or a non-null
        // VIN field is enough.
        if (UserInfoManager.getCurrentCarNumber() != null || UserInfoManager.getCurrentVin8() != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 使用缓存（是否是现在正在使用）
     */
    public static boolean isCurrentCarFromCache(String carId) {
        List<MyCarListBundle.CarInfoItem> carListFromCache = getCarListFromCache();
        if (carListFromCache != null) {
            boolean exist = false;
            MyCarListBundle.CarInfoItem carInfoItem = null;
            // carId must not be null, because equals is called on it; null entries are skipped.
            // The loop breaks on the first match, so carInfoItem is left pointing at the matching
            // entry.
            for (int i = 0; i < carListFromCache.size(); i++) {
                carInfoItem = carListFromCache.get(i);
                if (carInfoItem != null) {
                    if (carId.equals(carInfoItem.carId)) {
                        exist = true;
                        break;
                    }
                }

            }

            // The exist flag is needed because, with no match, carInfoItem still holds the last
            // entry scanned, which could itself be marked current.
            if (carInfoItem != null && exist) {
                if (carInfoItem.isCurrentCar()){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }

        }
        return false;

    }


    /**
     * 获取当前行中车辆的carinfoitem
     */
    public static MyCarListBundle.CarInfoItem getCurrentCar() {
        List<MyCarListBundle.CarInfoItem> list = CarManager.getCarListFromCache();
        MyCarListBundle.CarInfoItem currentCar = null;
        if (list != null) {
            // The loop does not stop at the first hit, so if several entries report isCurrentCar
            // the last one is returned; the result is null when there is no list or no match.
            for (MyCarListBundle.CarInfoItem carInfoItem : list) {
                if (carInfoItem.isCurrentCar()) {
                    currentCar = carInfoItem;
                }
            }
        }
        return currentCar;
    }


    /**
     * 车辆信息缓存的检查
     */
    public static void checkCache() {
        // The memory list stays null until a sync succeeds in this process, so a list that exists
        // only on disk still triggers a request.
        if (myCarListCache == null) {
            synchroMyCar();
        }
    }


    /**
     * 同步车辆信息
     */
    public static void synchroMyCar() {
        LogUtil.d(TAG, "更新我的车辆信息缓存 - 准备");
        //1.取消正在进行中的请求
        if (commonRequestWeakReference != null && commonRequestWeakReference.get() != null) {
            commonRequestWeakReference.get().cancel();
        }
        //2.请求
        //前提条件：已登录
        if (UserInfoManager.getCurrentUserBaseInfo() != null) {
            OkNetCall myCarListCall = CarWebRequest.getMyCarList(MyAppliation.getApplication(), null, new CommonCallback<MyCarListBundle>() {
                @Override
                public void onSuccess(MyCarListBundle myCarListBundle, CommonMessage commonMessage, String allResponseString) {
                    // Both layers are wiped before the new bundle is written, so a null bundle
                    // leaves no cached list at all.
                    clearCache();
                    cacheMyCarList(myCarListBundle);
                }
            });
            // Stored after the request starts; the clearCache inside the success handler drops
            // this reference again.
            commonRequestWeakReference = new WeakReference<>(myCarListCall);
        }
    }


    /**
     * 清除缓存
     */
    public static void clearCache() {
        LogUtil.d(TAG, "我的车辆信息缓存 - 清除缓存");
        clearMyCarListLocalCache();
        myCarListCache = null;
        // Clears the weak reference without cancelling the call it points to.
        if (commonRequestWeakReference != null) {
            commonRequestWeakReference.clear();
        }
        commonRequestWeakReference = null;
    }


    /**
     * 缓存我的车辆列表信息
     */
    public static void cacheMyCarList(MyCarListBundle myCarListBundle) {
        LocalCache localCache = new LocalCache(MyAppliation.getApplication());
        // A null bundle removes the stored JSON but leaves myCarListCache as it was.
        if (myCarListBundle == null) {
            clearMyCarListLocalCache();
        } else {
            Gson gson = new Gson();
            String s = gson.toJson(myCarListBundle, MyCarListBundle.class);
            localCache.putString(KEY_CACHE_FOR_MYCARLIST, s);
            // The memory list is the bundle's own list object, so later changes to that list show
            // up in the cache.
            myCarListCache = myCarListBundle.list;
            LogUtil.d(TAG, "更新我的车辆信息缓存 - 完成");
        }
    }


    /**
     * 清除本地存储的车辆列表
     */
    private static void clearMyCarListLocalCache() {
        LocalCache localCache = new LocalCache(MyAppliation.getApplication());
        localCache.remove(KEY_CACHE_FOR_MYCARLIST);
    }

}
