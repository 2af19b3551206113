/*
 * Drives an in-app update. The caller passes the server's version code, the download url and the
 * prompt text; init then reads the installed versionCode so that checkIfUpdate can compare the
 * two. showUpdateDialog asks the user on the UI thread, and accepting opens a progress dialog and
 * starts a background thread that streams the APK to shop.apk, posting progress back to the UI
 * thread. When the stream ends, the dialog closes and an install intent for the file is launched.
 * State is shared through instance fields, so showWaitDialog must run before the download touches
 * alert and the progress views.
 */
package com.ralrovex.tcsp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ManagerUpdate {

    // 进度条
    private ProgressBar mProgress;

    //进度数值显示
    private int progress;
    /**
     * Version code reported by the server, compared against currentVersionCode.
     */
    private int remoteVersion;
    private String downLoadPath;
    private String message;
    private AlertDialog alert;
    private TextView progressPercentText;
    private TextView progressFractionText;

    //作为文件下载完成的临时文件
    private File myTempFile;

    //当前安装应用程序的临时文件路径，方便后面删除操作
    private String currentTempFilePath;

    //当前应用程序的版本号
    private int currentVersionCode;

    //按要求下载文件路径
    private static String DOWN_DIR = "";

    //相关调用Activity
    private Activity activity;

    /**
     * remoteVersion is unboxed on assignment, so a null Integer throws NullPointerException here.
     */
    public ManagerUpdate(Activity activity, Integer remoteVersion, String downLoadPath, String message) {
        this.activity = activity;
        this.remoteVersion = remoteVersion;
        this.downLoadPath = downLoadPath;
        this.message = message;
    }

    /**
     * 首先初始化，获得当前应用的版本号，并与从服务器上获得的版本号比较
     */
    public void init() {
        //获得当前应用的版本号
        getCurrentVersion();

        //判断是否更新
        checkIfUpdate();
    }

    /**
     * True only when the server version is strictly greater; equal versions mean no update.
     * currentVersionCode stays 0 until getCurrentVersion runs, so calling this before init treats
     * any positive remote version as newer.
     */
    public boolean checkIfUpdate() {
        return remoteVersion > currentVersionCode;
    }

    /**
     * 展示提示更新的对话框
     */
    public void showUpdateDialog() {
        //创建对话框显示升级信息
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built inside runOnUiThread, so callers may invoke showUpdateDialog
                // from a worker thread.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("更新提示");
                dialog.setMessage(message);
                // Not cancelable, so back-press does not dismiss it and the user must pick one of
                // the two buttons.
                dialog.setCancelable(false);
                dialog.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            // Runs on the UI thread. The wait dialog is created before the thread
                            // starts, so alert and the progress views exist when the first
                            // progress update is posted.
                            public void onClick(DialogInterface dialog, int which) {
                                //展示下载进度对话框
                                showWaitDialog();
                                //开始下载
                                downloadTheFile();
                            }
                        });
                dialog.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; nothing is downloaded.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // This local shadows the field alert, so the field keeps pointing at the progress
                // dialog that the download code dismisses.
                AlertDialog alert = dialog.create();
                alert.show();
            }
        });
    }


    /**
     * Creates and shows the progress dialog, then replaces its content with the progress layout;
     * the view lookups come after setContentView because the views exist only once that layout is
     * set. Must run on the UI thread.
     */
    public void showWaitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        alert = dialog.create();
        alert.show();
        //点击Dialog外部区域不关闭Dialog
        alert.setCanceledOnTouchOutside(false);
        //关联布局文件
        alert.getWindow().setContentView(R.layout.update_action_progress_dialog);
        //获取对话框控件，显示进度
        mProgress = (ProgressBar) alert.getWindow().findViewById(R.id.progressBar1);
        // proNum shows the percent text and proNum2 shows the same value as n/100.
        progressPercentText = (TextView) alert.getWindow()
                .findViewById(R.id.proNum);
        progressFractionText = (TextView) alert.getWindow()
                .findViewById(R.id.proNum2);
    }

    /**
     * 获得当前应用的版本号
     */
    public void getCurrentVersion() {
        // If the package lookup fails, currentVersionCode keeps its previous value, which is 0 on
        // a fresh instance.
        try {
            // 获得当前运行版本应用信息
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

            //当前版本的版本号
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当需要更新时，所执行的操作
     */
    public void downloadTheFile() {
        // The download runs off the UI thread because Android disallows network access on the main
        // thread. Any exception inside closes the progress dialog and shows a failure toast.
        try {
            //准备文件下载
            new Thread(new Runnable() {
                public void run() {
                    try {
                        downloadApk(downLoadPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //下载失败，关闭进度框并提示
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                alert.dismiss();
                                Toast.makeText(activity, "更新下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件下载方法，根据URL下载文件
     */
    @SuppressLint("WorldReadableFiles")
    private void downloadApk(String strPath) throws Exception {
        // Any URL or I/O error propagates to the thread in downloadTheFile, which reports it.
        URL myURL = new URL(strPath);
        HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
        conn.connect();

        //获得文件大小
        int length = conn.getContentLength();
        //对应写入到本地文件流
        InputStream is = conn.getInputStream();
        if (is == null) {
            throw new RuntimeException("stream is null");
        }

        //是否有SD卡
        boolean hasExternalStorage = checkExternalStorage();

        // Depends on checkExternalStorage having just set DOWN_DIR; with mounted storage the path
        // becomes <external root>/.shop/shop.apk.
        myTempFile = new File(DOWN_DIR + "/shop.apk");
        currentTempFilePath = myTempFile.getPath();
        FileOutputStream fos;
        //不存在则先创建存放路径
        File dir = new File(DOWN_DIR);
        // mkdir creates only the last directory level, so the parent must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Without external storage, openFileOutput opens the file by name in the app's files
        // directory, which is the same DOWN_DIR chosen for that case.
        if (hasExternalStorage) {
            // 有SD卡创建外部文件
            fos = new FileOutputStream(myTempFile);
        } else {
            // 没SD卡创建内部文件
            fos = activity.openFileOutput(myTempFile.getName(), Context.MODE_WORLD_READABLE);
        }

        // Running total of bytes read, used for the percentage. For example, 512000 of 1024000
        // bytes gives (float) 0.5 * 100 = 50.
        int count = 0;
        byte buf[] = new byte[1024];
        do {
            // 每次最多读取1024字节
            int numread = is.read(buf);
            count += numread;
            // 计算进度条位置
            progress = (int) (((float) count / length) * 100);

            //通知进度更新
            activity.runOnUiThread(new Runnable() {
                // Reads the shared progress field when it runs, so it can show a later value than
                // the one computed for this chunk.
                public void run() {
                    progressPercentText.setText(progress + "%");
                    progressFractionText.setText(progress + "/100");
                    mProgress.setProgress(progress);
                }
            });

            // 下载完成
            if (numread <= 0) {
                // read returns -1 at end of stream. The output is closed before the install intent
                // fires, so the file is complete when the installer opens it.
                fos.close();
                //隐藏进度条对话框
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        alert.dismiss();
                        //open the file after downloading
                        openFile(myTempFile);
                    }
                });

                // 下载完了关闭InputStream对象
                try {
                    is.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The only exit from the loop on success; a read error throws out of the method
                // instead.
                break;
            }
            // 写入到文件中
            fos.write(buf, 0, numread);
        } while (true);
    }

    /**
     * 检查是否有SD卡
     *
     * @return boolean true | false
     */
    public boolean checkExternalStorage() {
        // Besides returning the answer, sets the static DOWN_DIR, which all instances share.
        boolean flag;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            flag = true;
            //得到SD卡的路径
            DOWN_DIR = Environment.getExternalStorageDirectory() + "/.shop";
        } else {
            flag = false;
            //获取到内置的内存根路径
            DOWN_DIR = activity.getFilesDir().getAbsolutePath();
        }
        return flag;
    }

    /**
     * Open the specified file.
     */
    private void openFile(File f) {
        Intent intent = new Intent();
        // Needed so the installer activity starts in its own task, since the current activity is
        // finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // This MIME type for Android package archives makes the system route the file to the
        // package installer.
        intent.setDataAndType(Uri.fromFile(f),"application/vnd.android.package-archive");
        try {
            //销毁当前Activity并启动安装
            activity.finish();
            // Any exception from launching is swallowed, so a failed launch gives no feedback.
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 删除当前安装文件
     */
    public void delFile() {
        // currentTempFilePath is set only in downloadApk, so this must follow a download.
        File myFile = new File(currentTempFilePath);
        if (myFile.exists()) {
            myFile.delete();
        }
    }

}
