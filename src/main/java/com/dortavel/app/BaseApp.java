/*
 * Application entry point that, on creation, publishes itself as a static singleton and starts the
 * SDKs the app imports: map, speech, push, image loading, crash capture and the API store client.
 * It also derives a padded key string from the package's first signature. Callers get a shared
 * image display options object and a network check. Everything runs once in onCreate, in the order
 * listed there.
 */
package com.dortavel.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.igexin.sdk.PushManager;
import com.dortavel.activity.BroadcastPlayActivity;
import com.dortavel.activity.SelectCarActivity;
import com.dortavel.utils.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 应用程序类
 */
public class BaseApp extends Application {
    public static SelectCarActivity selectCarActivity;
    public static BroadcastPlayActivity broadcastPlayActivity;
    private static BaseApp baseApp = null;
    private static final String xfyyId = "YOUR_IFLYTEK_APP_ID";

    public static BaseApp getApp() {
        return baseApp;
    }

    public SpeechSynthesizer mTts;
    public DisplayImageOptions options;
    public String key = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK setup, so getApp returns this instance from this point on.
        baseApp = this;
        // 在使用 SDK 各组间之前初始化 context 信息
        initBaidu();

        // 讯飞语音合成
        initXunfeiYy();

        // 个推推送
        initGeTui();

        // 图片缓存库
        initImageLoader(this);

        // 签名key
        getSignatureKey();

        // 捕获闪退异常
        crashException();

        // 初始化短信SDK
        initSMSSDK();
    }

    private void initSMSSDK() {
        ApiStoreSDK.init(this, "YOUR_APISTORE_API_KEY");
    }

    private void initGeTui() {
        // 代码集成
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    private void crashException() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
    }

    private void initBaidu() {
        SDKInitializer.initialize(this);
    }

    private void initXunfeiYy() {
        SpeechUtility.createUtility(this, "appid=" + "YOUR_IFLYTEK_APP_ID");
    }

    /**
     * Builds the global ImageLoader config. It uses three download threads at priority
     * NORM_PRIORITY - 2 (5 - 2 = 3) and a 500 MB disk cache with MD5-hashed file names. Only one
     * decoded size per image is kept in memory. Requests run LIFO, so the newest loads first, with
     * 30-second connect and read timeouts.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).denyCacheImageMultipleSizesInMemory()
                .threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(500 * 1024 * 1024) // 500MB广播消息图片缓存
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(context, 30 * 1000, 30 * 1000))
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        // Shared display options for callers: images are cached in memory and on disk, decoded as
        // RGB_565 at 2 bytes per pixel instead of 4, and EXIF orientation is honored.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
    }

    private void getSignatureKey() {
        PackageManager packageManager = this.getPackageManager();
        Signature[] signatures;
        try {
            signatures = packageManager.getPackageInfo(this.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            // key starts empty, so it becomes the decimal form of the first signature's int hash,
            // for example "-12345".
            key += signatures[0].hashCode();

            // Padding applies only below 8 characters, and the do-while stops once the length
            // exceeds 8. So "-12345" (6 characters) becomes "-12345000" (9), while an 8-character
            // hash stays at 8.
            if (key.length() < 8) {
                StringBuilder sb = new StringBuilder(key);
                do {
                    // 补0，直到key的长度超过8位
                    sb.append("0");
                } while (sb.length() <= 8);

                key = sb.toString();
            }
        } catch (Exception e) {
            // On failure, for example an unknown package name, key keeps what it held, which is
            // empty on the first run.
            e.printStackTrace();
        }
    }

    /**
     * 是否连接网络
     *
     * @return
     */
    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        // With no active network getActiveNetworkInfo returns null, and that is reported as
        // disconnected.
        if (mNetworkInfo != null)
            return mNetworkInfo.isAvailable();

        return false;
    }
}
