/*
 * Opens the store page of a package so the user can download it. It tries the Play Store app
 * through a market link first. If that app is absent, it opens the same page in a browser, and if
 * that fails too it shows a toast. Both links carry the same referrer suffix, and a null context
 * or empty package name does nothing.
 */
package cn.m15.demo.wpalbum.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.gau.go.weatherex.systemwidgetskin.simple.R;

/**
 * 跳转到商店下载专辑
 */
public final class AppUtil {

    /**
     * The referrer value is percent-encoded (%3D for '=', %26 for '&'). This keeps its inner pairs
     * inside the single referrer parameter of the store URL, so they do not become separate query
     * parameters.
     */
    private static final String GP_REFERRER = "&referrer="
            + "utm_source%3D"
            + "com.gau.go.launcherex_theme%26"
            + "utm_medium%3DHyperlink%26"
            + "utm_campaign%3D"
            + "com.gau.go.launcherex_theme";

    /**
     * No instances; only static helpers.
     */
    private AppUtil() {
    }

    /**
     * 正常跳转
     *
     * @param ctx         不能为null
     * @param packageName 不能为null或""
     */
    public static void gotoDownloadApk(Context ctx, String packageName) {
        if (ctx != null && !TextUtils.isEmpty(packageName)) {
            Uri uri = Uri
                    .parse("market://details?id="
                            + packageName
                            + GP_REFERRER);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricts the Intent to the Play Store app. If that app is missing, startActivity
            // throws ActivityNotFoundException and the web page is tried instead.
            marketIntent.setPackage("com.android.vending");
            // From an Activity, the store screen is kept out of history. Any other context needs
            // FLAG_ACTIVITY_NEW_TASK to start an Activity at all.
            if (ctx instanceof Activity) {
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                ctx.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                // Only ActivityNotFoundException leads to the fallback; other exceptions from
                // startActivity reach the caller.
                gotoGooglePlayBrowser(ctx, packageName);
            }
        }
    }

    /**
     * 跳转到GP的浏览器地址
     * 方便没有安装过GP的用户
     *
     * @param context     不能为null
     * @param packageName 不能为null或""
     */
    private static void gotoGooglePlayBrowser(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            // Same store page on the web, with the same referrer suffix, so the referrer is kept
            // on both paths.
            Uri uri = Uri
                    .parse("https://play.google.com/store/apps/"
                            + "details?id="
                            + packageName
                            + GP_REFERRER);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Always a new task here, since the context may not be an Activity. If no browser
            // handles the link, only a toast is shown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // This is the last step of the chain, so the toast is the user's only sign that
                // nothing could open the page.
                Toast.makeText(context, context.getString(R.string.wpa_no_google_play_or_browser),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
