/*
 * Static helpers for device, app and window tasks, backed by one Activity held in sInstance. The
 * constructor stores that Activity and sets sInstance, so it must run before any static method
 * that dereferences sInstance; GarbeDorWapper does this. Those methods would otherwise throw
 * NullPointerException. The helpers cover the clipboard, dialogs, package info and signing
 * fingerprints, resource-based settings, permission requests, Base64 image conversion and view
 * intents. JsInterface exposes many of them to page script, while runJavaScriptFunc routes back
 * through JsInterface into the page.
 */
package org.GarbeDor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.game.ludosuperstar.R;
import com.zalvibex.game.JsInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class GarbeDorTools {
    private final static String TAG = "GarbeDorTools";
    /**
     * The last constructed instance wins; all static methods act on its Activity.
     */
    private static GarbeDorTools sInstance = null;
    private Activity mActivity;

    public GarbeDorTools(Activity a) {
        mActivity = a;
        sInstance = this;
    }

    /**
     * Uses the application context's clipboard service. noun becomes the ClipData label and may be
     * null, and text replaces the current primary clip.
     */
    public static void copyToClipboard(String noun, String text) {
        ClipboardManager clipboard = (ClipboardManager)
                sInstance.mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(noun, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Builds a new dialog whose only neutral OK button just dismisses it; nothing is reported back
     * to the caller.
     */
    public static void complain(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(sInstance.mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Returns an empty string when the package lookup throws, and getVersionCode below returns 0
     * in the same case; the exception is swallowed.
     */
    public static String getVersionName() {
        String version = "";
        try {
            PackageInfo pi = sInstance.mActivity.getPackageManager().getPackageInfo(sInstance.mActivity.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static int  getVersionCode() {
        int version = 0;
        try {
            PackageInfo pi = sInstance.mActivity.getPackageManager().getPackageInfo(sInstance.mActivity.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e) {
        }
        return version;
    }

    static public void runJavaScriptFunc(String funcName, String param) {
        JsInterface.runJavaScriptFunc(funcName, param);
    }

    /**
     * Ends the whole process with status 0 immediately, so activity callbacks such as onPause and
     * onDestroy do not run.
     */
    public static void endGame() {
        System.exit(0);
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the activity window; a null keep throws when unboxed.
     */
    public static void keepScreenLongLight(final Boolean keep) {
        Window window = sInstance.mActivity.getWindow();
        if (keep) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void openPhotoAlbum() {

    }

    /**
     * Request code 1 comes back through onRequestPermissionsResult, which here does nothing with
     * it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks only the write permission, but when it is not granted asks for read and write
     * together. The answer arrives asynchronously, so the method returns before the user decides.
     */
    static public void getStoragePermission() {
        int permissionWriteEStorage = ActivityCompat.checkSelfPermission(sInstance.mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionWriteEStorage != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    sInstance.mActivity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
        return;
    }


    /**
     * base64转为bitmap
     * @param base64ImageData base64
     * @return bitmap
     */
    public static Bitmap base64ToBitmap(String base64ImageData) {
        // NO_WRAP decoding takes the whole string as one Base64 block. Base64.decode throws
        // IllegalArgumentException on bad input, and decodeByteArray returns null when the bytes
        // are not a supported image.
        byte[] bytes = Base64.decode(base64ImageData, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * bitmap转为base64
     * @param bitmap bitmap
     * @return base64
     */
    private String bitmapToBase64(Bitmap bitmap) {

        // Re-encodes as JPEG at quality 100, which drops any transparency, and a null bitmap gives
        // null. ByteArrayOutputStream.close has no effect, so toByteArray still works after the
        // close above and the second close in finally changes nothing.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the file into one buffer sized by available() and returns its Base64 text without line
     * breaks. An empty or null path, or any read failure, yields null.
     */
    public static String imageToBase64(String path) {
        if(TextUtils.isEmpty(path)){
            return null;
        }
        FileInputStream input = null;
        String base64 = null;
        try {
            input = new FileInputStream(path);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            base64 = new String(Base64.encode(buffer, Base64.NO_WRAP),"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if(input!=null){
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    /**
     * Resolves the label resource ID from the manifest's applicationInfo. labelRes is 0 when the
     * label is a literal string, so getString throws and the method returns an empty string, as it
     * does for any other failure.
     */
    public static String getAppName() {
        String application_name = "";
        try {
            PackageInfo info  = sInstance.mActivity.getApplicationContext().getPackageManager()
                    .getPackageInfo(
                            sInstance.mActivity.getApplicationContext().getPackageName(), 0
                    );

            int labelRes = info.applicationInfo.labelRes;
            application_name = sInstance.mActivity.getApplicationContext().getResources().getString(labelRes);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return application_name;
    }

    public static String getPackageName() {
        return sInstance.mActivity.getApplicationContext().getPackageName();
    }

    /**
     * Hashes the raw signature bytes with the named algorithm and hex-encodes the digest; it
     * returns "error!" if the algorithm is unknown.
     */
    public static String getSignatureString(Signature sig, String type) {
        byte[] hexBytes = sig.toByteArray();
        String fingerprint = "error!";
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                byte[] digestBytes = digest.digest(hexBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // OR-ing 0x100 forces three hex digits, so substring(1,3) keeps exactly two
                    // with a leading zero. Byte 0x0A gives 10a and then 0a, and byte -1 gives 1ff
                    // and then ff, so a SHA1 digest becomes 40 lowercase characters.
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
                }
                fingerprint = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return (fingerprint);
    }


    /**
     * Fingerprints only the first signature, with SHA1, and returns null when the signature array
     * is empty.
     */
    public static String getAppSign() {
        Signature[] signs = sInstance.getSignatures(sInstance.mActivity.getApplicationContext(), sInstance.mActivity.getPackageName());
        String sha1 = null;
        if (signs.length > 0) {
            sha1 = getSignatureString(signs[0], "SHA1");
            Log.i("rich log |", sha1);
        }

        return sha1;
    }

 /**
  * 获取签名信息(多签名)
  * @param context
  * @param packageName 应用包名
  * @return
  */
 public Signature[] getSignatures(Context context, String packageName) {
  PackageManager packageManager = context.getPackageManager();
  PackageInfo packageInfo =null;
  // Returns null for a null or empty package name, an unknown package or a null PackageInfo;
  // otherwise it returns the signatures array requested with GET_SIGNATURES.
  if(packageName == null || packageName.length() == 0){
   Log.e("rich log |", "获取签名失败，包名为 null");
   return null;
  }
  try {
	  packageInfo = packageManager.getPackageInfo(packageName,
			  PackageManager.GET_SIGNATURES);
  } catch (PackageManager.NameNotFoundException e) {
   Log.e("rich log |", "包名没有找到...");
   return null;
  }

  if(packageInfo == null) {
   Log.e("rich log |", "信息为 null, 包名 = " + packageName);
   return null;
  }
  return packageInfo.signatures;
 }

    /**
     * fastjson's parseObject returns a JSONObject, which implements Map, so the result is returned
     * as a raw Map.
     */
    public static Map parseJson(String jsonSr){
        return  JSON.parseObject(jsonSr);

    }

    public static void openUrl(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        sInstance.mActivity.startActivity(intent);
    }

    /**
     * Returns false instead of throwing when startActivity fails, for example with
     * ActivityNotFoundException when no app handles the URI. MainActivity uses this for links
     * outside the base origin.
     */
    public static boolean openURL(String url){
        Log.e(TAG, "openURL: url: "+url);
        boolean b = true;
        try {
            // 打开新的URL
            Uri uri = Uri.parse(url);
            Intent send = new Intent(Intent.ACTION_VIEW);
            send.setData(uri);
            sInstance.mActivity.startActivity(send);
        } catch (Exception e) {
            e.printStackTrace();
            b=false;
        }
        return b;
    }


    /**
     * Sends an ACTION_VIEW intent for a javascript: URI built from a fixed script; a failure to
     * start it is only printed.
     */
    public static void openURL(){
        try {
            // 打开新的URL
            Uri uri = Uri.parse("javascript:var to = 'http://the_link_you_want_to_open';" +
                    "var myForm = document.createElement('form');" +
                    "myForm.method='post';myForm.action = to;" +
                    "for (var k in p) {" +
                    "var myInput = document.createElement('input') ;" +
                    "myInput.setAttribute('type', 'text');" +
                    "myInput.setAttribute('name', k) ;" +
                    "myInput.setAttribute('value', p[k]);" +
                    "myForm.appendChild(myInput) ;" +
                    "}" +
                    "document.body.appendChild(myForm) ;" +
                    "myForm.submit() ;" +
                    "document.body.removeChild(myForm) ;");
            Intent send = new Intent(Intent.ACTION_VIEW);
            send.setData(uri);
            sInstance.mActivity.startActivity(send);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These lifecycle hooks are empty. GarbeDorWapper forwards onActivityResult,
     * onSaveInstanceState and onRequestPermissionsResult here but not onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * This is the URL MainActivity loads and compares origins against.
     */
    public static String getWebBaseUrl() {
        return sInstance.mActivity.getString(R.string.base_url);
    }

    public static String getChannel() {
        return sInstance.mActivity.getString(R.string.pack_channel_name);
    }

    public static int getReviewPackVer() {
        // parseInt throws NumberFormatException if review_pack_ver is not plain decimal text.
        return Integer.parseInt(sInstance.mActivity.getString(R.string.review_pack_ver));
    }

    /**
     * Returns the Settings.Secure.ANDROID_ID value read through the activity's content resolver.
     */
    public static String getDeviceId(){
        return Settings.Secure.getString(sInstance.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIp(){
        return "0.0.0.0";
    }

    public  void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
