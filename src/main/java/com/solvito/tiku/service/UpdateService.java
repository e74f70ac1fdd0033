/*
 * Downloads and installs a new APK of the app. onStartCommand reads the download URL and version
 * code, and when external storage already holds that version's APK with signatures equal to the
 * installed app's, it installs the file and stops. Otherwise it prepares a progress notification
 * and starts AppUpgradeThread, which repeats the file check and then hands the download to
 * DownloadUtils with downloadListener. The listener updates the notification and, once the
 * downloaded file passes the same signature check, posts DOWNLOAD_SUCCESS to mHandler, which
 * installs it; a download that throws posts DOWNLOAD_FAIL instead. ExamApplication.isUpdate is
 * raised when the thread starts and lowered in downloaded().
 */
package com.solvito.tiku.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ant.liao.R;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.DownloadUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service {
    /**
     * 版本信息检测文件中用来标示检测到的apk版本是否和本地的版本一致的标示
     */
    public static final int APP_VERSION_OLDER = 1;
    public static final int APP_VERSION_LATEST = 0;
    /**
     * 通知栏显示下载进度的notification的id
     */
    public static final int mNotificationId = 100;
    private static final int DOWNLOAD_FAIL = -1;
    private static final int DOWNLOAD_SUCCESS = 0;
    private NotificationCompat.Builder builder;
    private NotificationManagerCompat notificationManager;
    private String mDownloadUrl = null;
    private int mVersionCode = 0;
    private PendingIntent mPendingIntent = null;
    private File destDir = null;
    /**
     * Only AppUpgradeThread assigns this field, because onStartCommand checks the file through a
     * local variable of the same name.
     */
    private File destFile = null;
    private static final String CHANNEL_ID = "0x111";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mDownloadUrl = intent.getStringExtra("downloadUrl");
            mVersionCode = intent.getIntExtra("versioncode", 0);

            // Each version has one path: the package name, the version code and .apk inside a
            // directory named external.
            destDir = new File(Environment.getExternalStorageDirectory(), "external");
            if (destDir.exists()) {
                File destFile = new File(destDir.getPath() + "/" + ExamApplication.getPageName() + mVersionCode + ".apk");

                // A file that exists but fails checkApkFile is not installed here; the thread
                // later downloads to the same path.
                if (destFile.exists() && destFile.isFile() && checkApkFile(destFile.getPath())) {
                    install(destFile);
                    stopSelf();
                    return super.onStartCommand(intent, flags, startId);
                }
            }

            // Created before the thread starts because downloadListener updates this builder on
            // every progress callback.
            builder = new NotificationCompat.Builder(ExamApplication.getInstance())
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("正在下载")
                    .setContentText("初始化")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            createNotificationChannel();
            notificationManager = NotificationManagerCompat.from(this);
            new AppUpgradeThread().start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true only when the archive can be parsed and its signing certificates match those of
     * the installed app; an unparsable file or any exception gives false.
     */
    public boolean checkApkFile(String apkFilePath) {
        boolean result = false;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pInfo = pm.getPackageArchiveInfo(apkFilePath,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);

            if (pInfo != null) {
                PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                result = sameSignatures(ownInfo.signatures, pInfo.signatures);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Compares the signatures as sets, so order and duplicates do not matter: {A, B} against {B,
     * A} is true, {A} against {A, B} is false. A null or empty array on either side gives false.
     */
    private static boolean sameSignatures(Signature[] expected, Signature[] actual) {
        if (expected == null || actual == null || expected.length == 0 || actual.length == 0) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(expected))
                .equals(new HashSet<Signature>(Arrays.asList(actual)));
    }

    /**
     * 客户端更新：安装
     */
    public void install(File apkFile) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            UpdateAPK(this, apkFile, i);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            this.startActivity(i);
        }
    }

    private static void UpdateAPK(Context context, File file, Intent i) {
        // The read grant lets the installer open the content URI; NEW_TASK is needed because the
        // activity is started from a service context.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkFileUri = Utils.getUriForFile(context, file);
        i.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    class AppUpgradeThread extends Thread {
        @Override
        public void run() {
            ExamApplication.isUpdate = true;

            if (destDir == null) {
                destDir = new File(Environment.getExternalStorageDirectory(), "external");
            }

            // mkdirs runs only when the directory is missing; if it cannot be created nothing is
            // downloaded and the service just stops.
            if (destDir.exists() || destDir.mkdirs()) {
                destFile = new File(destDir.getPath() + "/" + ExamApplication.getPageName() + mVersionCode + ".apk");
                if (destFile.exists() && destFile.isFile() && checkApkFile(destFile.getPath())) {
                    install(destFile);
                } else {
                    try {
                        // Progress, completion and the check on the result arrive through
                        // downloadListener; only an exception thrown here reports failure.
                        DownloadUtils.download(mDownloadUrl, destFile, false, downloadListener);
                    } catch (Exception e) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = DOWNLOAD_FAIL;
                        mHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            }

            UpdateService.this.stopSelf();
        }
    }

    /**
     * Built with the no-argument constructor while the service is created on the main thread, so
     * install and the toasts run on that thread even though the worker thread or the listener
     * posts the message.
     */
    private android.os.Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    MyToast.show(getApplicationContext(), "新版本下载成功,开始安装.",
                            1000);
                    install(destFile);
                    break;
                case DOWNLOAD_FAIL:
                    MyToast.show(getApplicationContext(), "新版本下载失败，请稍后再试.",
                            1000);
                    // Failure removes the progress notification here; after a completed download,
                    // downloaded() removes it.
                    notificationManager.cancel(mNotificationId);
                    break;
            }
        }
    };

    private DownloadUtils.DownloadListener downloadListener = new DownloadUtils.DownloadListener() {
        @Override
        public void downloading(int progress) {
            builder.setContentTitle("下载中");
            // progress is shown against a maximum of 100, both as a bar and as text: 42 gives a
            // bar at 42 of 100 and the text "42%".
            builder.setProgress(100, progress, false);
            builder.setContentText(progress + "%");
            notificationManager.notify(mNotificationId, builder.build());
        }

        @Override
        public void downloaded() {
            builder.setContentTitle("下载完成");
            notificationManager.notify(mNotificationId, builder.build());
            // 下载完的apk有效时开始安装
            if (destFile.exists() && destFile.isFile() && checkApkFile(destFile.getPath())) {
                Message msg = mHandler.obtainMessage();
                msg.what = DOWNLOAD_SUCCESS;
                mHandler.sendMessage(msg);
            }
            notificationManager.cancel(mNotificationId);
            ExamApplication.isUpdate = false;
        }
    };

    /**
     * Runs only on API 26 and later, and the channel is created without sound.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "万题库";
            String description = "考试通关大杀器";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setSound(null, null);
            // Register the channel with the system; you can't change the importance or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
