/*
 * Singleton that turns per-platform ad configs into ad objects by reflection. AdMappingLoader
 * supplies a map from platform name to adapter class names, and setAdConfigs supplies the ordered
 * configs to try. A config becomes active through getActiveSdkAdConfig, getCurrentAdConfig or
 * nextAdConfig. The overloads that take no platform read that active config, so one of those must
 * run first or they return null. initAdManager constructs each platform's manager class, and
 * onResume and onPause later reach that manager only through its static getInstance method. Lookup
 * or construction failures are printed and turned into null or false rather than thrown.
 */
package com.pelnefen.game.base.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.pelnefen.game.base.ad.mapping.AdMappingLoader;
import com.pelnefen.game.base.ad.bean.AdClassMapping;
import com.pelnefen.game.base.ad.bean.AdConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Shared instance, set only by the first init(Context); later calls keep the first context.
     */
    public static AdManager mInstance;
    public Context mContext;
    /**
     * Keyed by platform name; each value holds the class names for that platform's manager,
     * banner, interstitial, splash and video classes. init() replaces the whole map.
     */
    public HashMap<String, AdClassMapping> mAdList = new HashMap<>();// 适配器类名
    /**
     * Config that the no-platform ad getters read. Only getActiveSdkAdConfig and nextAdConfig
     * write it, so it is null until one of them returns a config.
     */
    public AdConfig mActiveSdkAdConfig;
    public AdConfig mActiveApiAdConfig;
    /**
     * Ordered list of configs that adConfigIndex points into; getAdConfigs hands out this same
     * list, not a copy.
     */
    public List<AdConfig> mAdConfigs = new ArrayList<>();
    /**
     * Gate for onResume(Activity) and onPause(Activity): while it is false, both return without
     * touching any platform manager.
     */
    public boolean isLoaded = false;
    /**
     * Position of the active config in mAdConfigs. It is moved by nextAdConfig, and back to 0 by
     * setAdConfigs.
     */
    public int adConfigIndex = 0;

    public AdManager(Context context) {
        mContext = context;
        init();
    }

    /**
     * Creates the singleton only when none exists; a second call with another context is ignored.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new AdManager(context);
        }
    }

    /**
     * Returns null, with an error log, if init(Context) has not run yet, so callers must check the
     * result.
     */
    public static AdManager getInstance() {
        if (mInstance == null) {
            Log.e(TAG, "广告SDK未初始化。。。");
        }
        return mInstance;
    }

    /**
     * Replaces the field's initial empty map with the loaded platform mapping; the constructor
     * calls it.
     */
    public void init() {
        mAdList = AdMappingLoader.load();
    }

    /**
     * Copies the given configs into the existing list instead of keeping the caller's list, then
     * restarts rotation at the first config; configs must not be null, or addAll throws.
     */
    public void setAdConfigs(List<AdConfig> configs) {
        if (mAdConfigs != null) {
            mAdConfigs.clear();
        }
        mAdConfigs.addAll(configs);
        adConfigIndex = 0;
    }

    /**
     * Reads the config at adConfigIndex and also stores it as the active config, which is what
     * arms the no-platform getters. With an empty list it returns null and leaves the active
     * config untouched.
     */
    public AdConfig getActiveSdkAdConfig() {
        if (mAdConfigs == null || mAdConfigs.size() == 0) {
            Log.w(TAG, "no ad configs");
            return null;
        }
        mActiveSdkAdConfig = mAdConfigs.get(adConfigIndex);
        return mActiveSdkAdConfig;
    }

    public AdConfig getActiveApiAdConfig() {
        return mActiveApiAdConfig;
    }

    /**
     * Linear search that returns the first config whose platform equals the argument. With
     * duplicate platforms, later entries are never returned; no match gives null.
     */
    public AdConfig getAdConfig(String platform) {
        for (AdConfig config : mAdConfigs) {
            if (config.getPlatform().equals(platform)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Same scan as getAdConfig, reduced to a yes or no answer.
     */
    private boolean hasAdConfig(String platform) {
        for (AdConfig config : mAdConfigs) {
            if (config.getPlatform().equals(platform)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the platform has a mapping and its manager class has a public
     * (Context, AdConfig) constructor that finishes without throwing; the activity is passed as
     * the Context.
     */
    public boolean initAdManager(String platform, Activity activity, AdConfig adConfig) {
        AdClassMapping mapping;
        if (!TextUtils.isEmpty(platform)) {
            mapping = mAdList.get(platform);
        } else {
            mapping = null;
        }
        if (mapping != null) {
            try {
                // Loads the manager class by the name in the mapping; the new instance is not
                // stored here.
                Class clazz = Class.forName(mapping.getManager());
                Constructor con = clazz.getConstructor(Context.class, AdConfig.class);
                con.newInstance(activity, adConfig);
                return true;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any caught failure, for example a ClassNotFoundException when the
            // named class is not on the classpath.
            return false;
        } else {
            Log.w(TAG, "init ad fail !");
            return false;
        }
    }

    /**
     * Builds the platform's interstitial class through its public (Context, ViewGroup, String,
     * String, int, IAdListener) constructor. Returns null for an empty or unmapped platform, or
     * when loading, constructing or casting to BaseAd fails.
     */
    public BaseAd getInterstitialAD(String platform, Activity context, ViewGroup viewGroup, String appId, String posId, int timeout, IAdListener listener) {
        AdClassMapping mapping;
        if (!TextUtils.isEmpty(platform)) {
            mapping = mAdList.get(platform);
        } else {
            mapping = null;
        }
        if (mapping == null) {
            return null;
        }
        String className = mapping.getInterstitial();
        try {
            Class<?> clazz = Class.forName(className);
            Constructor con = clazz.getConstructor(Context.class, ViewGroup.class, String.class, String.class, int.class, IAdListener.class);
            // The argument order must match the constructor: appId, then posId, then timeout.
            return (BaseAd) con.newInstance(context, viewGroup, appId, posId, timeout, listener);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the active config's platform, app id and interstitial position id. For example, after
     * getCurrentAdConfig picks a config, that config's interstitial pos id becomes posId in the
     * call below.
     */
    public BaseAd getInterstitialAD(Activity context, ViewGroup viewGroup, int timeout, IAdListener listener) {
        if (mActiveSdkAdConfig == null) {
            Log.w(TAG, "getInterstitialAD config is null.");
            return null;
        }
        return getInterstitialAD(mActiveSdkAdConfig != null ? mActiveSdkAdConfig.getPlatform() : null, context, viewGroup,
                mActiveSdkAdConfig != null ? mActiveSdkAdConfig.getApp_id() : "",
                mActiveSdkAdConfig != null ? mActiveSdkAdConfig.getInterstitial_pos_id() : "",
                timeout,
                listener);
    }

    /**
     * Same reflective path as getInterstitialAD, but it uses the mapping's banner class name.
     */
    public BaseAd getBannerAd(String platform, Activity context, ViewGroup viewGroup, String appId, String posId, int timeout, IAdListener listener) {
        AdClassMapping mapping;
        if (!TextUtils.isEmpty(platform)) {
            mapping = mAdList.get(platform);
        } else {
            mapping = null;
        }
        if (mapping == null) {
            return null;
        }
        String className = mapping.getBanner();
        try {
            Class<?> clazz = Class.forName(className);
            Constructor con = clazz.getConstructor(Context.class, ViewGroup.class, String.class, String.class, int.class, IAdListener.class);// 多个参数的构造函数
            return (BaseAd) con.newInstance(context, viewGroup, appId, posId, timeout, listener);// 创建实例
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Banner variant driven by the active config; it passes that config's banner position id.
     */
    public BaseAd getBannerAd(Activity context, ViewGroup viewGroup, int timeout, IAdListener listener) {
        if (mActiveSdkAdConfig == null) {
            Log.w(TAG, "getBannerAd config is null.");
            return null;
        }
        return getBannerAd(mActiveSdkAdConfig != null ? mActiveSdkAdConfig.getPlatform() : null, context, viewGroup,
                mActiveSdkAdConfig != null ? mActiveSdkAdConfig.getApp_id() : "",
                mActiveSdkAdConfig != null ? mActiveSdkAdConfig.getBanner_pos_id() : "",
                timeout, listener);
    }

    /**
     * Splash has no overload that takes a platform. It reads platform, app id and splash position
     * id straight from the active config, and returns null when there is no active config or its
     * platform is unmapped.
     */
    public BaseAd getSplashAd(Activity context, ViewGroup viewGroup, int timeout, IAdListener listener) {
        AdClassMapping mapping;
        if (mActiveSdkAdConfig != null) {
            mapping = mAdList.get(mActiveSdkAdConfig.getPlatform());
        } else {
            mapping = null;
        }
        if (mapping == null) {
            return null;
        }
        String className = mapping.getSplash();
        try {
            Class<?> clazz = Class.forName(className);
            Constructor con = clazz.getConstructor(Context.class, ViewGroup.class, String.class, String.class, int.class, IAdListener.class);// 多个参数的构造函数
            return (BaseAd) con.newInstance(context, viewGroup, mActiveSdkAdConfig.getApp_id(), mActiveSdkAdConfig.getSplash_pos_id(), timeout, listener);// 创建实例
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Video classes take IVideoAdListener and get maxShowNumber in the int constructor slot that
     * other formats use for timeout; the result is cast to BaseVideoAd.
     */
    public BaseVideoAd getVideoAd(String platform, Activity context, ViewGroup viewGroup, String appId, String posId, int maxShowNumber, IVideoAdListener listener) {
        AdClassMapping mapping;
        if (!TextUtils.isEmpty(platform)) {
            mapping = mAdList.get(platform);
        } else {
            mapping = null;
        }
        if (mapping == null) {
            return null;
        }
        String className = mapping.getVideo();
        try {
            Class<?> clazz = Class.forName(className);
            Constructor con = clazz.getConstructor(Context.class, ViewGroup.class, String.class, String.class, int.class, IVideoAdListener.class);// 多个参数的构造函数
            return (BaseVideoAd) con.newInstance(context, viewGroup, appId, posId, maxShowNumber, listener);// 创建实例
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Video variant of the active-config overloads; it passes that config's video position id.
     */
    public BaseVideoAd getVideoAd(Activity context, ViewGroup viewGroup, int maxShowNumber, IVideoAdListener listener) {
        if (mActiveSdkAdConfig == null) {
            Log.w(TAG, "getVideoAd config is null.");
            return null;
        }
        return getVideoAd(mActiveSdkAdConfig != null ? mActiveSdkAdConfig.getPlatform() : null, context, viewGroup,
                mActiveSdkAdConfig != null ? mActiveSdkAdConfig.getApp_id() : "",
                mActiveSdkAdConfig != null ? mActiveSdkAdConfig.getVideo_pos_id() : "",
                maxShowNumber, listener);
    }

    /**
     * Mapping for the active config's platform, or null when there is no active config or no
     * mapping.
     */
    public AdClassMapping getAdClass() {
        if (mActiveSdkAdConfig != null) {
            return mAdList.get(mActiveSdkAdConfig.getPlatform());
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by callers also change rotation and the bounds
     * adConfigIndex moves within.
     */
    public List<AdConfig> getAdConfigs() {
        return mAdConfigs;
    }

    public HashMap<String, AdClassMapping> getAdPlatformConfigs() {
        return mAdList;
    }

    /**
     * True when the class loads by name; a ClassNotFoundException or any other Exception leaves it
     * false.
     */
    public boolean isExist(String className) {
        boolean exists = false;
        try {
            // Check whether SDK is referenced
            Class.forName(className);
            exists = true;
        } catch (Exception ex) {

        }
        return exists;
    }


    /**
     * Runs initAdManager for each config in list order, skipping null configs, empty platforms and
     * platforms absent from the mapping. Two configs with the same platform each construct a
     * manager, and the per-platform results are discarded.
     */
    public void initAdManager(Activity context) {
        if (mAdConfigs != null && mAdConfigs.size() > 0) {
            for (AdConfig adConfig : mAdConfigs) {
                if (adConfig == null || TextUtils.isEmpty(adConfig.getPlatform())) {
                    continue;
                }
                String platform = adConfig.getPlatform();
                if (mAdList.containsKey(platform)) {
                    Log.d(TAG, "ad manager set ad platform: " + platform + "===== AppId:" + adConfig.getApp_id());
                    Log.d(TAG, "ad manager set ad platform: " + platform + "===== BannerId:" + adConfig.getBanner_pos_id());
                    Log.d(TAG, "ad manager set ad platform: " + platform + "===== SplashId:" + adConfig.getSplash_pos_id());
                    Log.d(TAG, "ad manager set ad platform: " + platform + "===== VideoId:" + adConfig.getVideo_pos_id());
                    Log.d(TAG, "ad manager set ad platform: " + platform + "===== InterstitialId:" + adConfig.getInterstitial_pos_id());
                    initAdManager(platform, context, adConfig);
                }
            }
        }
    }

    /**
     * Makes the config at the current index active without moving the index; null with no configs.
     */
    public AdConfig getCurrentAdConfig() {
        return getActiveSdkAdConfig();
    }


    /**
     * Advances to the next config and makes it active. Example with three configs at index 0: the
     * first two calls return configs 1 and 2. The third call reaches index 3, resets to 0 and
     * returns null, while the active config stays config 2. The call after that returns config 1,
     * so config 0 is reached again only through getCurrentAdConfig.
     */
    public AdConfig nextAdConfig() {
        if (mAdConfigs == null || mAdConfigs.size() == 0) {
            Log.w(TAG, "no ad configs");
            return null;
        }
        adConfigIndex++;
        if (adConfigIndex == mAdConfigs.size()) {
            adConfigIndex = 0;
            return null;
        }
        mActiveSdkAdConfig = mAdConfigs.get(adConfigIndex);
        return mActiveSdkAdConfig;
    }

    /**
     * Forwards resume to the manager of every config whose platform is mapped, once per config; an
     * exception that escapes the loop silently ends it for the remaining configs.
     */
    public void onResume(Activity context) {
        if (!isLoaded) {
            return;
        }
        try {
            for (AdConfig adConfig : mAdConfigs) {
                if (adConfig == null) {
                    continue;
                }
                String platform = adConfig.getPlatform();
                if (mAdList.containsKey(platform)) {
                    onResume(platform, context, adConfig.getApp_id());
                }
            }
        } catch (Exception e) {

        }
    }

    // 调用该平台广告管理器单例的 onResume
    public boolean onResume(String platform, Activity context, String appId) {
        AdClassMapping mapping;
        if (!TextUtils.isEmpty(platform)) {
            mapping = mAdList.get(platform);
        } else {
            mapping = null;
        }
        if (mapping != null) {
            try {
                Class clazz = Class.forName(mapping.getManager());
                // Calls the manager class's public static no-arg getInstance; invoke ignores the
                // clazz receiver for a static method. Returns true only when that instance is
                // non-null and can be cast to BaseADManager.
                Method getInstanceMethod = clazz.getMethod("getInstance");
                Object manager = getInstanceMethod.invoke(clazz);
                if (manager != null) {
                    ((BaseADManager) manager).onResume();
                    return true;
                } else {
                    return false;
                }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            Log.w(TAG, "init ad fail !");
            return false;
        }
    }

    /**
     * Pause counterpart of onResume(Activity), with the same isLoaded gate and per-config
     * forwarding.
     */
    public void onPause(Activity context) {
        if (!isLoaded) {
            return;
        }
        try {
            for (AdConfig adConfig : mAdConfigs) {
                if (adConfig == null) {
                    continue;
                }
                String platform = adConfig.getPlatform();
                if (mAdList.containsKey(platform)) {
                    onPause(platform, context, adConfig.getApp_id());
                }
            }
        } catch (Exception e) {

        }
    }

    // 调用该平台广告管理器单例的 onPause
    public boolean onPause(String platform, Activity context, String appId) {
        AdClassMapping mapping;
        if (!TextUtils.isEmpty(platform)) {
            mapping = mAdList.get(platform);
        } else {
            mapping = null;
        }
        if (mapping != null) {
            try {
                Class clazz = Class.forName(mapping.getManager());
                // Same getInstance lookup as in onResume; a null instance, a missing method or a
                // class that is not a BaseADManager each give false.
                Method getInstanceMethod = clazz.getMethod("getInstance");
                Object manager = getInstanceMethod.invoke(clazz);
                if (manager != null) {
                    ((BaseADManager) manager).onPause();
                    return true;
                } else {
                    return false;
                }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            Log.w(TAG, "init ad fail !");
            return false;
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }
}
