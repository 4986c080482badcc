/*
 * Application subclass that holds the process-wide instance and acts as a hub of shared helpers:
 * it starts and stops location tracking through GenLocation, appends timestamped debug lines to a
 * log file, and reads and writes counters and flags in SharedPreferences. onCreate stores the
 * instance that getInstance returns, and the static counter, flag, vibrator and device-id helpers
 * reach the context through it, so they work only after onCreate has run. quitApplication, reached
 * from onTerminate, stops continuous location, writes out the log buffer and saves FindmeDataList
 * data; onLowMemory saves that data too. The public static lists and the StringBuffer sb are
 * shared state that any class can read and change.
 */
package com.welmera.yeexm;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.yeexm.service.GenLocation;
import com.welmera.yeexm.trace.TracePoint;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.OtherUtil;
import com.welmera.yeexm.util.PreferenceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyApp extends Application {
    /**
     * Set once in onCreate and read by getInstance; null until the framework has created the
     * application.
     */
    private static MyApp mInstance;
    private static final String Tag = "FindmeApp";
    public static final String templateName = "findme_1.51.html";										/*TODO   修改Webview方案版本*/
    public static final String LocationPkgName = "location_1.3.html";
    public static final String HelloPkgName = "hello_1.3.html";
    public static final int PAGING_FINISH = 1101;		// 获取数据完毕
    public static final String tmpSuffix = ".MyDraw_Ringtones";

    public static final String SP_NAME = "MyApp";
    public static final String SP_RUN_KEY = "SP_RUN_KEY";                    // app 运行次数key
    public static final String SP_CREATE_TASK_COUNT = "SP_CREATE_TASK_COUNT";// 创建面包屑次数
    public static final String SP_OPEN_MAP_VIEW_COUNT = "SP_OPEN_WEB_VIEW_COUNT";// 打开web view次数
    public static final String SP_CLICK_KEY = "SP_CLICK_KEY";
    public static final String SP_MAP_VIEW_EXIT_DIALOG = "SP_MAP_VIEW_EXIT_DIALOG";  // 隐藏地图退出弹框
    public static final String SP_CHECK_GPS = "SP_CHECK_GPS";

    /**
     * 是否第一次进入当前APP
     * 一般用于启动时显示引导页
     */
    public static final String APP_FIRST_TIME_KEY = "APP_FIRST_TIME_KEY";

    private String map_debug = "map_debug";

    private String isGoogle = "isGoogle";

    public static final int REQUEST_CODE_EDIT = 1;						// 修改返回码

    public static final long OneDayTimer = 86400000;		// 1天的毫秒数

    /**
     * Read at call time by saveLog and initParentFolder, so reassigning it moves both the log file
     * and the folder that gets created.
     */
    public static String strParentFolder= "/sdcard/Findme_AnPin";

    /*
    1、测试服务的
     */
    public static boolean isTestService = false;
    /*
    2、用于临时的轨迹点
     */
    public static ArrayList<TracePoint> tracePointList = new ArrayList<TracePoint>();
    /*
    3、用于设定的离开点
     */
    public static ArrayList<TracePoint> setPointList = new ArrayList<TracePoint>();
    /*
    4、记录每一次log记录
     */
    public static StringBuffer sb = new StringBuffer();

    /**
     * Cached by getVibrator on first use and shared by every vibration helper.
     */
    private static Vibrator vibrator=null;

    /**
     * Continuous location instance created by startGaodeLocation; stopGaodeLocation stops it but
     * keeps the reference, and the next start replaces it.
     */
    private GenLocation mGenLocation;
    /**
     * Last code returned by OtherUtil.checkNetworkStatus in getNetworkStatus, where 0 is treated
     * as no network.
     */
    public int networkStatus = 0;
    /**
     * Guards startGaodeLocation and stopGaodeLocation, so repeated starts create one GenLocation
     * and a stop without a start does nothing.
     */
    public boolean isInitGaodeLocation = false;									// 是否已开始高德定位

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so the static helpers that go through getInstance have a context as soon as
        // creation begins.
        mInstance = this;
        Log.e("test",strParentFolder);
    }

    /**
     * Stops continuous location first, then writes whatever sb still holds to log.txt and persists
     * FindmeDataList data; in debug mode the stop itself appends its own line to the log.
     */
    public void quitApplication() {
        stopGaodeLocation();	// 退出时，关闭定位

        saveLog();
        FindmeDataList.SaveObjectData();
        Log.e("test","强制保存");
    }
    /**
     * 追加日志内容（仅调试模式）
     *
     * @param content
     */
    @SuppressLint("SimpleDateFormat")
    public void appendLogContext(String content) {
        // Outside debug mode the content is dropped and the file is not touched.
        if (MainActivityTest.isDebug){
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
            String logTimer = df.format(new Date()); // new Date()为获取当前系统时间
            // Each entry becomes one line: the timestamp, a colon, two spaces, the content, then
            // CRLF.
            sb.append(logTimer + ":  " + content + "\r\n");
            // Writing and then clearing the buffer means each call appends its own line plus
            // anything other code had already put into sb.
            saveLog();
            sb.delete(0, sb.length());
        }
    }
    /**
     * 保存日志内容
     */
    public static void saveLog() {
        // Opens log.txt in append mode so earlier lines stay; if the folder does not exist the
        // IOException is only printed and sb is left as it was.
        try {
            String fileName = MyApp.strParentFolder + File.separator + "log.txt";
            FileWriter writer = new FileWriter(fileName, true);
            writer.write(MyApp.sb.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onTerminate() {
        // Saves data and stops location before the framework runs its own teardown.
        quitApplication();
        super.onTerminate();
    }

    /* 内存不足时，系统可能会杀掉后台进程，所以提前把数据存储起来 */
    @Override
    public void onLowMemory() {
        // 保存收藏夹信息于内存卡上
        FindmeDataList.SaveObjectData();
        super.onLowMemory();
    }
    /**
     * 启动定位
     */
    public void startGaodeLocation() {
        if (isInitGaodeLocation == false) {
            Log.e("test", "开始高德定位");
            appendLogContext("开始高德定位");
            isInitGaodeLocation = true;
            // Built with false, unlike the one-shot variant that passes true; any earlier
            // reference is replaced.
            mGenLocation = new GenLocation(mInstance, false);
            mGenLocation.startLocation();
        }
    }

    /**
     * 再定位一次
     */
    public void startGaodeLocationOnce() {
        Log.e("test", "开始高德定位一次");
        appendLogContext("开始高德定位一次");
        // This does not check or change isInitGaodeLocation, nor mGenLocation, the continuous
        // instance that stopGaodeLocation stops. The one-shot instance stops after its first fix.
        new GenLocation(this, true).startLocation();
    }

    /**
     * 停止定位
     */
    public void stopGaodeLocation() {
        // Acts only after a start; clearing the flag lets the next startGaodeLocation build a
        // fresh GenLocation.
        if (isInitGaodeLocation) {
            Log.e("test", "停止高德定位");
            appendLogContext("停止高德定位");
            isInitGaodeLocation = false;
            if (mGenLocation != null) {
                mGenLocation.stopLocation();
            }
        }
    }

    /**
     * 获取当前网络状态
     *
     * @return
     */
    public boolean getNetworkStatus() {
        // Any nonzero code counts as connected, so the boolean drops which kind of network it was;
        // callers that need the code read networkStatus.
        networkStatus = OtherUtil.checkNetworkStatus(this);
        Log.e("test", "****getNetworkStatus " + networkStatus);
        if (networkStatus != 0) {
            Log.e("test", "****return true ");
            return true;
        }
        return false;
    }

    public static void initParentFolder(){
        // mkdirs also creates missing parent directories, and its result is ignored, so an
        // existing folder is not treated as an error.
        new File(MyApp.strParentFolder).mkdirs();
    }

    /**
     * 获取应用运行的次数
     *
     * @return
     */
    public static int getAppRunNum() {
        return getAppRunNum(SP_RUN_KEY);
    }

    /**
     * 获取点击创建组件的次数
     *
     * @return
     */
    public static int getCreateTaskCount() {
        return getAppRunNum(SP_CREATE_TASK_COUNT);
    }

    public static void setCreateTaskCount(int num) {
        setAppRunNum(SP_CREATE_TASK_COUNT, num);
    }

    /**
     * 获取地图视图打开的次数
     *
     * @return
     */
    public static int getOpenMapViewCount() {
        return getAppRunNum(SP_OPEN_MAP_VIEW_COUNT);
    }

    public static void setOpenMapViewCount(int num) {
        setAppRunNum(SP_OPEN_MAP_VIEW_COUNT, num);
    }

    /**
     * Shared getter behind the run, create-task and map-view counters, all kept in the SP_NAME
     * preference file under the given key; setAppRunNum(String, int) is the matching writer.
     */
    public static int getAppRunNum(String keyName) {
        return PreferenceUtil.getInt(getInstance(), SP_NAME, keyName);
    }

    /**
     * 获取是否弹出退出框
     * @return
     */
    public static boolean getIsHideMapViewExitDialog() {
        return PreferenceUtil.getBoolean(getInstance(), SP_NAME,
                SP_MAP_VIEW_EXIT_DIALOG);
    }

    public static void setIsHideMapViewExitDialog(boolean is) {
        PreferenceUtil.putBoolean(getInstance(), SP_NAME, SP_MAP_VIEW_EXIT_DIALOG,is);
    }

    // 获取设备的ID
    public static String getPhoneDeviceId() {
        // TelephonyManager.getDeviceId needs the phone-state permission at run time, and
        // getInstance must already be set.
        TelephonyManager tm = (TelephonyManager) MyApp.getInstance().getSystemService(
                Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static void setAppRunNum(int num) {
        setAppRunNum(SP_RUN_KEY, num);
    }

    public static void setAppRunNum(String keyName, int num) {
        PreferenceUtil.putInt(getInstance(), SP_NAME, keyName, num);
    }

    public static SharedPreferences getPreference(Context context, String prefName) {
        // Uses the caller's context rather than getInstance, so it works even before onCreate has
        // stored the instance.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }


    // 获取震动器
    private static Vibrator getVibrator() {
        // Looked up lazily so the system service is fetched once, after onCreate has set the
        // instance.
        if (vibrator == null) {
            vibrator = (Vibrator) MyApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    /**
     * 开启普通震动器
     */
    public static void runVibrator() {
        // Delegates to the long pattern, so normal and long vibrations are the same.
        runLongVibrator();
    }

    /**
     * 开启长震动器
     */
    public static void runLongVibrator() {
        // 停止 开启 停止 开启
        long[] pattern = { 400, 400, 400, 400 };
        // Android reads the pattern as wait, on, off, on: a 400 ms pause, a 400 ms buzz, a 400 ms
        // gap and a 400 ms buzz, 1600 ms in all; -1 plays it once.
        getVibrator().vibrate(pattern, -1); // 不重复
    }

    /**
     * 开启1秒钟的
     */
    public static void runOneSecondVibrator() {
        getVibrator().vibrate(1000);
    }

    public static MyApp getInstance() {
        // Returns null if called before onCreate has assigned the instance.
        synchronized (MyApp.class) {
            return mInstance;
        }
    }

    /**
     * 输出出来
     *
     * @param str
     */
    public static void showLog(String str) {
        Log.e(Tag, str);
    }

    /**
     * 创建加载对话框
     *
     * @param context
     * @return
     */
    public static Dialog createLoadingDialog(Context context,View view, String msg) {
        // Both views are looked up inside the passed view, so it must hold dialog_view and
        // tipTextView; only the inner RelativeLayout becomes the dialog content.
        RelativeLayout dialog_view = (RelativeLayout)view.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView)view.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // The layout is stretched to fill the dialog window, whose look comes from the
        // loading_dialog style.
        loadingDialog.setContentView(dialog_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // 设置窗口动画
        loadingDialog.getWindow().setWindowAnimations(R.style.AnimationDialog);
        return loadingDialog;
    }

    /**
     * 单纯的复制文件
     */
    public static void FileCopy(String strSrcFile, String strDestFile) {
        InputStream ins = null;
        OutputStream os = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        Log.i("splash", "src=" + strSrcFile + ", dest=" + strDestFile);
        File fDest = new File(strDestFile);
        // An existing destination is never overwritten; the call returns before opening either
        // file, so a copy that failed part-way leaves a partial file that later calls skip.
        if (fDest.exists()) {
            return;
        }
        // Copies in 1024-byte chunks and flushes after each one; a missing source throws
        // FileNotFoundException before the destination is opened, and that exception is caught and
        // printed.
        try {
            // 1.获取输入字节流
            ins = new FileInputStream(strSrcFile);
            // 2.将输入流转换成缓冲字节流
            bis = new BufferedInputStream(ins);
            // 3.获取输出字节流
            os = new FileOutputStream(strDestFile);
            // 4.将输出流转换成缓冲字节流
            bos = new BufferedOutputStream(os);
            // 5.创建一个byte数组，作为缓冲区
            byte[] btBuffer = new byte[1024];
            // 6.将输入流的内容读入到缓冲区，同时从缓冲区读出，并写入到输出流
            for (int iLen = 0; (iLen = bis.read(btBuffer)) != -1;) {
                // 将缓冲区的数据写到输出流
                bos.write(btBuffer, 0, iLen);
                // 强制将缓冲区的数据刷到输出流中
                bos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 7.分别关闭上面的打开的流
            if (bis != null) {
                // Each stream is closed in its own try so one failing close does not skip the
                // rest; closing the buffered wrapper already closes the stream it wraps, and the
                // later direct close has no further effect.
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing bos flushes any bytes still in its buffer before os is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overload that fixes MODE_PRIVATE, used by the map debug flags below.
     */
    public SharedPreferences getSharedPreferences(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 调试地图用的
     */
    public boolean isMapDebug() {
        // The single preference file named map_debug holds this flag under the key map_debug and
        // the Google map flag under isGoogle; both read false when unset.
        SharedPreferences sharedPreferences = getSharedPreferences(map_debug);
        boolean isMapDebug = sharedPreferences.getBoolean(map_debug, false);
        Log.e("isMapDebug?", isMapDebug + "");
        return isMapDebug;
    }

    /**
     * 调试地图用的
     *
     * @param isDebug true 显示console false 不显示
     */
    public void setMapDebug(boolean isDebug) {
        SharedPreferences sharedPreferences = getSharedPreferences(map_debug);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(map_debug, isDebug);
        // apply updates the in-memory value at once and writes to disk in the background, so
        // isMapDebug sees the change right away.
        editor.apply();
    }

    public boolean isDebugGoogleMap() {
        SharedPreferences sharedPreferences = getSharedPreferences(map_debug);
        // Reads the isGoogle key from the map_debug file, not from a file of its own.
        boolean isGoogleMap = sharedPreferences.getBoolean(isGoogle, false);
        Log.e("isDebugGoogleMap", isGoogleMap + "");
        return isGoogleMap;
    }

    /**
     * 调试地图用的
     * @param isGoogleMap true 显示 false 不显示
     */
    public void setDebugGoogleMap(boolean isGoogleMap) {
        SharedPreferences sharedPreferences = getSharedPreferences(map_debug);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(isGoogle, isGoogleMap);
        // Written asynchronously, the same way as in setMapDebug.
        editor.apply();
    }
}
