/*
 * Static helpers shared across the SDK, grouped into private preferences, reading the installed
 * APK, screen metrics, JSON and text encoding, package queries and external-storage files. Both
 * file readers go through ReadAll, which closes the stream it is given and decodes the bytes as
 * UTF-8. Errors caught in the file, JSON, digest and package helpers come back as null, "", false
 * or 0 instead of as exceptions, and several are logged through M9Log first. Callers must
 * therefore check the returned value.
 */
package com.galmelix.hlsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.galmelix.hlsdk.comm.M9Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * 通用工具
 */
public class Utils {

    /**
     * Every preference read and write here uses this one private SharedPreferences file, so keys
     * from all callers share one namespace.
     */
    private static final String PreferencesName = "m9sdk";

    /**
     * apply() updates the in-memory copy at once and writes to disk later, so a GetPreferences
     * call straight after already sees the value.
     */
    public static void SetPreferences(Context context, String key, String value) {
        context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String GetPreferences(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        // A missing key returns "" rather than null, so an absent key and a stored empty value
        // look the same.
        return sp.getString(key, "");
    }

    /**
     * 读取 apk 中 META-INF 下的渠道文件，没有时返回 null
     */
    public static String GetFileStringByMetaInfo(Context context, String fileName) {
        // Opens the installed APK itself as a zip, so a fileName of abc reads the entry
        // META-INF/abc; try-with-resources closes the zip on every path.
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = zip.getEntry("META-INF/" + fileName);
            if (entry == null) {
                return null;
            }
            return ReadAll(zip.getInputStream(entry));
        } catch (Exception e) {
            return null;
        }
    }

    public static int GetStatusBarHeight(Context context) {
        // Looks the framework dimension up by name; an id of 0 means it was not found, and the
        // height falls back to 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 窗口顶部被状态栏占去的高度，全屏时为 0
     */
    public static int GetBarHeigh(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        // FLAG_FULLSCREEN hides the status bar, so nothing is taken at the top; otherwise the
        // whole bar height in pixels is returned.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ? 0 : GetStatusBarHeight(activity);
    }

    /**
     * json 对象转 Map，值保持 JSONObject 中的类型（Integer、String、JSONObject、JSONObject.NULL 等）
     */
    public static Map<String, Object> GetMapForJsonString(String json) {
        // Any parse error is logged and returned as null, not as an empty map.
        try {
            JSONObject jb = new JSONObject(json);
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = jb.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are stored unconverted: nested objects stay JSONObject, arrays stay
                // JSONArray, and a JSON null becomes JSONObject.NULL, not Java null.
                map.put(key, jb.get(key));
            }
            return map;
        } catch (Exception e) {
            M9Log.e("json to map error " + e.getMessage(), e);
            return null;
        }
    }

    public static String EncryptBase64(String str) {
        // A null input gives "" instead of throwing.
        if (str == null) {
            return "";
        }
        // NO_WRAP keeps the result on one line with no trailing newline; for example "ab" becomes
        // "YWI=".
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String DecryptBase64(String str) {
        if (str == null) {
            return "";
        }
        // Bad Base64 is not caught here, so the decoder's IllegalArgumentException reaches the
        // caller.
        return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String GetMd5(String str) {
        try {
            // A null str throws inside the try and is returned as "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte as two lowercase hex digits, including negative bytes (-1
                // gives "ff"), so a successful result is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String GetPackageName(Context context) {
        return context.getPackageName();
    }

    public static String GetPackageVer(Context context) {
        try {
            String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none; both that case and a lookup
            // failure become "".
            return ver == null ? "" : ver;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean CheckInstallApk(Context context, String packageName) {
        try {
            // Only existence matters here: a package the PackageManager cannot see throws
            // NameNotFoundException and counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean IsSdCardVaild() {
        // True only for the fully mounted state; read-only or removed storage counts as unusable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 读外部存储上的文件，path 相对外部存储根目录；不存在时返回 ""
     */
    public static String GetFileStrFromExternal(Context context, String path) {
        // path is resolved under the external storage root, so "a/b.txt" reads <root>/a/b.txt;
        // unmounted storage and a missing file both give "" without logging.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        if (!IsSdCardVaild() || !f.exists()) {
            return "";
        }
        try {
            return ReadAll(new FileInputStream(f));
        } catch (Exception e) {
            M9Log.e("read external file error " + e.getMessage(), e);
            return "";
        }
    }

    public static boolean SavFileInExternalWithStr(Context context, String path, String str) {
        if (!IsSdCardVaild()) {
            return false;
        }
        File f = new File(Environment.getExternalStorageDirectory(), path);
        // Missing parent folders are created first; the mkdirs result is ignored, so a failure
        // shows up as the open below throwing and the method returning false.
        f.getParentFile().mkdirs();
        // Overwrites any existing file; a null str throws inside the try and also gives false.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(str.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            M9Log.e("write external file error " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 把界面画成图片存入相册（Pictures 目录），并通知媒体库
     */
    public static boolean SaveAlbumWithView(Activity activity, View view, int width, int height, String fileName) {
        // Non-positive sizes are rejected before Bitmap.createBitmap, which would throw on them.
        if (width <= 0 || height <= 0 || !IsSdCardVaild()) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The view is drawn into a bitmap of the given size, so any part outside width x height is
        // cut off.
        view.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Reusing a fileName overwrites the earlier picture in the public Pictures folder.
        File f = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            M9Log.e("save album error " + e.getMessage(), e);
            return false;
        }
        // The media scanner is told about the file only after a successful write, so the gallery
        // can list it.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
        return true;
    }

    private static String ReadAll(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, and the loop stops on any value that is not above
            // 0.
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded once, after all reads, so a multi-byte character split across
            // two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        }
    }
}
