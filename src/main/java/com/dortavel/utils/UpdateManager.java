/*
 * Compares the installed versionCode with a published version. If the published code is higher, it
 * shows a dialog whose positive button opens the download URL through an ACTION_VIEW intent. The
 * context is used to read the package info, to build the dialog and to start that intent.
 */
package com.dortavel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.dortavel.bean.PubVersion;

/**
 * 版本更新：服务器发布的版本号大于已安装版本时提示下载
 */
public class UpdateManager {
    private Context mContext;
    private PubVersion mPubVersion;

    public UpdateManager(Context context, PubVersion pubVersion) {
        mContext = context;
        mPubVersion = pubVersion;
    }

    public void checkUpdate() {
        if (mPubVersion == null) {
            return;
        }
        PackageInfo info;
        try {
            info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Equal or lower codes end here, e.g. published 12 against installed 12 shows nothing; the
        // version names are only displayed and never compared.
        if (mPubVersion.getVersionCode() <= info.versionCode) {
            return;
        }
        String message = "当前版本：" + info.versionName + "\n最新版本：" + mPubVersion.getVersionName();
        // The description is appended after a blank line only when it is present.
        if (mPubVersion.getDescription() != null) {
            message += "\n\n" + mPubVersion.getDescription();
        }
        new AlertDialog.Builder(mContext).setTitle("发现新版本").setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(mPubVersion.getDownloadUrl())));
                    }
                })
                .setNegativeButton("以后再说", null).show();
    }
}
