/*
 * Lets a Cocos2d-x JavaScript game take a photo with the system camera or pick one from the
 * gallery, optionally crop it, and send the result back to JavaScript as a file path plus a base64
 * JPEG data URL. useSystemAlbum and useSystemCamera set shared static state (crop flag and size,
 * callback type, photoType, IMAGE_FLAG), check storage permissions and start a system activity.
 * The host activity's results must be passed to onActivityResult, which dispatches on the request
 * code, may chain into a crop activity and finally calls cc.JNIHelper.onPickImageResult on the GL
 * thread. init must run before any entry point, because every step goes through the static
 * activity field, and the static state tracks only one pick at a time.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.os.EnvironmentCompat;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class ImagePicker {
    private static ImagePicker instance = null;
    /**
     * Set by init and used by every static step for permission checks, intents and the content
     * resolver; it stays null until init runs.
     */
    private static Activity activity = null;
    private static String TAG = "ImagePicker";

    /**
     * The output URI given to the camera in callCamera, read back in onActivityResult to decode or
     * crop the photo; it is null when no file or MediaStore row could be made.
     */
    public static Uri mCameraUri ;
    /**
     * Absolute path of the camera file, set only below Q; the pre-Q camera and crop branches
     * report it to JavaScript.
     */
    public static String mCameraImagePath ;

    /**
     * Also decides where startPhotoZoom writes the crop and which crop-result branch runs.
     */
    private static int photoType; //图片获取方式：  1 相册     2 拍照
    /**
     * Passed back as the first argument of onPickImageResult; useSystemAlbum sets it (1 with crop,
     * 0 without) and useSystemCamera leaves it unchanged.
     */
    private static int type = 0; //回调js 使用的类型
    private static int needClip = 0;   // 0 不需要裁剪     1需要裁剪
    /**
     * clipX and clipY become the crop output size only when both are nonzero; otherwise the crop
     * app keeps its own size.
     */
    private static int clipX = 0;
    private static int clipY = 0;
    private static boolean IMAGE_FLAG = false;

    private static int REQUEST_CODE_ALBUM = 2;  //打开相册
    private static int REQUEST_CODE_CAMERA = 1; //打开相机
    private static int REQUEST_CODE_CROP   = 3; //裁剪

    /**
     * Crop output target chosen by startPhotoZoom and read again when the crop result arrives.
     */
    public static Uri uriClipUri;

    /**
     * Lazily creates the one shared instance that init and onActivityResult are called on.
     */
    public static ImagePicker getInstance(){
        if(instance == null){
            instance  = new ImagePicker();
        }
        return instance;
    }

    public  void init(Activity mActivity){
        activity = mActivity;
    }

    /**
     * Needs both storage permissions; unlike pickImage it does not ask for missing ones, it only
     * tells JavaScript through permissionNotice and starts no camera.
     */
    public static void takePhoto(){
        photoType = 2;
        String[] mPermissionList = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> mPermissionNotList = new ArrayList();
        for (int i = 0 ; i < mPermissionList.length ; i++)
        {
            String permission = mPermissionList[i];
            int permissionCode = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionCode != PackageManager.PERMISSION_GRANTED) {
                mPermissionNotList.add(permission);
            }
        }

        if (mPermissionNotList.size() == 0){
            // 权限已授予
            callCamera();
        }else{
            // 权限未授予
            Log.e(TAG, "takePhoto: 读取相册权限已关闭，请前往设置界面打开!" );
            String msg = "读取存储权限失败，请前往设置界面打开!";
            // The message goes between single quotes without escaping, so it must contain no quote
            // characters.
            runJsCode(String.format("cc.JNIHelper.permissionNotice('%s');", msg));
        }
    }

    /**
     * Does nothing, and JavaScript gets no callback, when no camera app handles the intent or no
     * output URI can be made. From Q the photo goes to a new MediaStore row; earlier it goes to a
     * file exposed through FileProvider.
     */
    public static void callCamera(){
        //跳转到调用系统相机
        Intent callCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (callCameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            Uri photoUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On this path mCameraImagePath is not set; later steps resolve the path from
                // mCameraUri instead.
                photoUri = createImageUri();
            } else {
                File photoFile = null;
                try {
                photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    mCameraImagePath = photoFile.getAbsolutePath();  // 保存照片的绝对路径
                    // getUriForFile throws unless this authority matches a FileProvider configured
                    // for the app and the file lies under one of its paths.
                    photoUri = FileProvider.getUriForFile(activity,
                        "com.heart.LudoMatePro.fileprovider",
                        photoFile);

                    }
                }
                System.out.println("photoUri = " + photoUri) ;
                // Stored even when null, so a later result handler sees the outcome of this
                // attempt and not an earlier one.
                mCameraUri = photoUri ;

               if(photoUri!=null) {
                  // Below Lollipop the grant flags on the intent do not reach the EXTRA_OUTPUT
                  // URI, so each camera app able to handle the intent is granted access
                  // explicitly.
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                      List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(callCameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                      for (ResolveInfo resolveInfo : resInfoList) {
                        //授权相机应用访问该Uri
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                      }
                   }
                   callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                   //授予写入权限
                   callCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                   //开启Activity
                   activity.startActivityForResult(callCameraIntent, REQUEST_CODE_CAMERA);
                }
            }
    }

    /**
     * Inserts a MediaStore image row named by the current time in milliseconds, under
     * Pictures/preventpro; the returned content URI is null if the insert fails.
     */
    private static Uri createImageUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis()+"");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //存储路径
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/preventpro");
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = activity.getContentResolver();

        return contentResolver.insert(external, values);
    }

    /**
     * 创建用于保存拍照结果的文件
     */
    private static File createImageFile() throws IOException {
        // Names the file by the local time to the second, so two shots in the same second get the
        // same file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = sdf.format(new Date());
        //照片命名，注意，这里加了个.jpg后缀结尾，可以其他格式比如".png"
        String imageFileName = timeStamp + ".jpg";
        //指定了外部存储区保存相片的路径，系统相册可以看到次相片，当然：如果这里使用了内部存储，则系统相册就找不到该照片
        File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + Environment.DIRECTORY_PICTURES
                + File.separator + "abc");
        if (!fileDir.exists()) {
            fileDir.mkdirs();  //创建文件夹
        }
        File image = new File(fileDir, imageFileName);
        // Returns null when external storage is not mounted, and callCamera then skips the camera.
        String state = EnvironmentCompat.getStorageState(image);
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        return image;
    }

    /**
     * When either storage permission is missing, it asks for them with request code 5 and returns
     * without opening the gallery.
     */
    public static void pickImage(){
        photoType = 1;
        String[] mPermissionList = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> mPermissionNotList = new ArrayList();
        for (int i = 0 ; i < mPermissionList.length ; i++)
        {
            String permission = mPermissionList[i];
            int permissionCode =		   ContextCompat.checkSelfPermission(activity, permission);
            if (permissionCode != PackageManager.PERMISSION_GRANTED) {
                mPermissionNotList.add(permission);
            }
        }

        if (mPermissionNotList.size() == 0){
            goPhotoAlbum();
        }else{
            if(!mPermissionNotList.isEmpty()) {
                String[] mPermissionNotArray = mPermissionNotList.toArray(new String[mPermissionNotList.size()]);//将list转成数组
                ActivityCompat.requestPermissions(activity, mPermissionNotArray, 5);
                Log.i("ImagePicker", "尝试获取权限！");
            }
        }
    }

    /**
     * The gallery result comes back to onActivityResult under REQUEST_CODE_ALBUM.
     */
    public static void goPhotoAlbum(){
        /**
         * 调用系统相册
         */
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * With clip the crop is fixed at 640 by 640 and type is 1. Without clip, clipX and clipY keep
     * their old values, but they are unused because needClip is 0. IMAGE_FLAG must be set, or
     * onActivityResult ignores the result.
     */
    public  static void useSystemAlbum(boolean clip){
        //0不需要裁剪   1需要裁剪
        if(clip){
            clipX = 640;
            clipY = 640;
            needClip = 1;
            type = 1;
        }else{
            needClip = 0;
            type     = 0;
        }

        IMAGE_FLAG = true;
        pickImage();
    }

    /**
     * Reads needClip, clipX and clipY in that order with getInt, which throws on a missing or
     * non-numeric key; for example {"needClip":1,"clipX":320} gives needClip 1, clipX 320 and
     * clipY 0, so the crop has no output size.
     */
    public static void useSystemCamera(String jsonStr){
        // Reset before parsing, so a missing clipX or clipY leaves 0 and cropping keeps the
        // picker's own size, and options that fail before needClip ask for no crop.
        needClip = 0;
        clipX = 0;
        clipY = 0;
        try {
            JSONObject optJson = new JSONObject(jsonStr);
            needClip           = optJson.getInt("needClip");
            clipX              = optJson.getInt("clipX");
            clipY              = optJson.getInt("clipY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        IMAGE_FLAG = true;
        takePhoto();
    }

    // 解析返回的图片
    public Bitmap decodeUri(Uri selectedImage) {
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try{
            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(selectedImage, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());

        }catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "decodeUri，IOException");
        }finally {
            if(parcelFileDescriptor != null){
                try{
                    parcelFileDescriptor.close();
                }catch(IOException e) {}
            }
        }
        return bitmap;
    }


    /**
     * Sets IMAGE_FLAG again so the crop result is handled, and asks for a square crop. From N on,
     * a camera photo is cropped into its own URI, with grants carried by ClipData. Every other
     * case writes clip.jpg in the app's external files directory. Example: clipX 640 and clipY 640
     * give outputX and outputY 640, while clipX 320 with clipY 0 sets neither.
     */
    public void startPhotoZoom(Uri uri) {
        //needClip = 0   1 需要裁剪    0不需要
        Log.e(" ImagePicker uri=====", "" + uri);
        IMAGE_FLAG = true;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        if(clipX != 0 && clipY != 0) {
            intent.putExtra("outputX", clipX);
            intent.putExtra("outputY", clipY);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果大于等于7.0
            // On N and later with any other photoType, uriClipUri keeps its previous value.
            if(photoType == 2){ //拍摄图片
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The grant flags apply to URIs in the intent's data and ClipData, so the output
                // URI is added here to let the crop app write to it.
                intent.setClipData(ClipData.newRawUri("output", uri));
                uriClipUri = uri;
            }else if(photoType == 1){
                uriClipUri = Uri.parse("file:///" + activity.getExternalFilesDir(null).getPath() +"/clip.jpg");
                Log.i("pickImg", "android 7.0调用相册= " + uriClipUri);
            }
        }else{
            uriClipUri = Uri.parse("file:///" + activity.getExternalFilesDir(null).getPath() +"/clip.jpg");
        }
        Log.i("pickImg uriClipUri=====", "" + uriClipUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriClipUri);
        // Makes the crop app write to EXTRA_OUTPUT instead of returning a bitmap in the result
        // intent.
        intent.putExtra("return-data", false);   //关闭程序里返回数据
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 关闭人脸检测
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set by useSystemAlbum, useSystemCamera and startPhotoZoom, and cleared here before any branch runs, so
        // each result is handled once. A crop result gets through only because startPhotoZoom sets
        // the flag again.
        if(!IMAGE_FLAG) return;
        IMAGE_FLAG = false;
        Log.e(TAG, requestCode + " onActivityResult " + resultCode);
        // With needClip 1 the gallery URI goes to the crop and the callback waits for the crop
        // result.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "调用相册回调" + "  是否裁剪" +  needClip);
            if (data != null) {
                if (needClip == 1) {
                    startPhotoZoom(data.getData());
                    return;
                }
                String imagePath = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // 4.4及以上系统使用这个方法处理图片
                        imagePath = handleImageOnKitkat(data);
                    } else {
                        // 4.4以下系统使用这个方法处理图片
                        imagePath = handleImageBeforeKitkat(data);
                    }
                }
                // The image is decoded from the content URI, not from imagePath, so JavaScript
                // still gets the picture when the path lookup returns null.
                Bitmap bt = decodeUri(data.getData());
                String str = bitmapToBase64(bt);
                String header = "data:image/jpeg;base64,";
                String base64ImgStr = header + str;
                String readFile = bitmapToByteString(bt);
                // The path is escaped for a single-quoted JavaScript string. The data URL needs no
                // escaping because base64 has no quotes. If decoding failed, str is null and the
                // data URL ends in the text null.
                runJsCode(String.format("cc.JNIHelper.onPickImageResult('%s','%s','%s');", type, escapeJsString(imagePath), base64ImgStr));
            }
        } else if(requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK){   //拍照
            //拍照回调
            // A clip is asked for on every version; the crop result handler reads the cropped file.
            if(needClip == 1){
                startPhotoZoom(mCameraUri);
                return;
            }
            // From Q the path is looked up in MediaStore from the camera's content URI; earlier it
            // is the absolute path saved in callCamera.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                String imagePath = changeUriToPath(mCameraUri);
                Bitmap bt = decodeUri(mCameraUri);
                String str = bitmapToBase64(bt);
                String header = "data:image/jpeg;base64,";
                String base64ImgStr = header + str;
                String readFile = bitmapToByteString(bt);
                runJsCode(String.format("cc.JNIHelper.onPickImageResult('%s','%s','%s');", type, escapeJsString(imagePath), base64ImgStr));
            }else {
                Bitmap bt = decodeUri(mCameraUri);
                String str = bitmapToBase64(bt);
                String header = "data:image/jpeg;base64,";
                String base64ImgStr = header + str;
                String readFile = bitmapToByteString(bt);
                runJsCode(String.format("cc.JNIHelper.onPickImageResult('%s','%s','%s');", type, escapeJsString(mCameraImagePath), base64ImgStr));
            }
        } else if(requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK){ //--------------------裁剪返回
            Log.e(TAG, photoType + "裁剪完成");
            if (data != null) {
                Log.e(TAG, "裁剪完成 --- " + photoType);
                // For gallery crops uriClipUri is a file URI, so changeUriToPath takes its file
                // branch and returns the path of clip.jpg.
                if(photoType == 1){
                    String imagePath = null;
                    if (resultCode == Activity.RESULT_OK) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            imagePath = changeUriToPath(uriClipUri);
                        } else {
                            imagePath = getImagePath(uriClipUri, null);
                        }
                    }
                    Bitmap bt = BitmapFactory.decodeFile(imagePath);
                    String str = bitmapToBase64(bt);
                    String header = "data:image/jpeg;base64,";
                    String base64ImgStr = header + str;
                    String readFile = bitmapToByteString(bt);
                    runJsCode(String.format("cc.JNIHelper.onPickImageResult('%s','%s','%s');", type, escapeJsString(imagePath), base64ImgStr));
                }else if(photoType == 2){
                    Log.e(TAG, "相机拍照得到的图片 " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) );
                    // From Q the crop wrote into the camera's MediaStore row, so the path is
                    // resolved from mCameraUri.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        String imagePath = changeUriToPath(mCameraUri);
                        Bitmap bt = BitmapFactory.decodeFile(imagePath);
                        String str = bitmapToBase64(bt);
                        String header = "data:image/jpeg;base64,";
                        String base64ImgStr = header + str;
                        String readFile = bitmapToByteString(bt);
                        runJsCode(String.format("cc.JNIHelper.onPickImageResult('%s','%s','%s');", type, escapeJsString(imagePath), base64ImgStr));
                    }else {
                        // From N the camera file was cropped in place; before N the crop wrote
                        // clip.jpg (see startPhotoZoom).
                        String imagePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? mCameraImagePath : uriClipUri.getPath();
                        Bitmap bt = BitmapFactory.decodeFile(imagePath);
                        String str = bitmapToBase64(bt);
                        String header = "data:image/jpeg;base64,";
                        String base64ImgStr = header + str;
                        String readFile = bitmapToByteString(bt);
                        runJsCode(String.format("cc.JNIHelper.onPickImageResult('%s','%s','%s');", type, escapeJsString(imagePath), base64ImgStr));
                    }
                }
            }
        }
    }

    /**
     * Maps a content or file URI to a filesystem path. Media documents use the number after the
     * colon, so "image:42" gives the selection "_id=42". Download documents need a numeric id, or
     * Long.valueOf throws. Any other authority or scheme, and any version below KitKat, gives
     * null.
     */
    private String changeUriToPath(Uri uri){
        String imagePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(activity, uri)) {
                // 如果是document类型的Uri，则通过document id处理
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    Log.e(TAG, "changeUriToPath -- 1 ");
                    // The document id must contain a colon; otherwise indexing [1] throws.
                    String id = docId.split(":")[1]; // 解析出数字格式的id
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    Log.e(TAG, "changeUriToPath -- 2 ");
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // 如果是content类型的Uri
                Log.e(TAG, "changeUriToPath -- 3 " + uri);
                imagePath = getImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // 如果是file类型的Uri，直接获取图片路径即可
                Log.e(TAG, "changeUriToPath -- 4 ");
                imagePath = uri.getPath();
            }
        }
        Log.e(TAG, "changeUriToPath --  " + imagePath);
        return imagePath;
    }
    /**
     * Same as changeUriToPath on the intent's data; only used from KitKat on.
     */
    private String handleImageOnKitkat(Intent data) {
        String imagePath = null;
        imagePath = changeUriToPath(data.getData());
        return imagePath;
    }

    /**
     * Queries the URI directly, for versions below KitKat.
     */
    private String handleImageBeforeKitkat(Intent data) {
        Uri uri = data.getData();
        String imagePath = getImagePath(uri, null);
        return imagePath;
    }

    /**
     * Queries with no projection, so every column comes back, and the given selection narrows the
     * rows.
     */
    private String getImagePath(Uri uri, String selection) {
        String imagePath = null;
        Log.e(TAG, "getImagePath");
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        Log.e(TAG, "getImagePath" + (cursor != null) );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Log.e(TAG, "getImagePath  --------------- ");
                // Reads the DATA column of the first matching row only. If the cursor is empty,
                // or the provider has no DATA column, the result is null.
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (dataColumn != -1) {
                    imagePath = cursor.getString(dataColumn);
                }
            }
            cursor.close();
        }
        return imagePath;
    }

    /**
     * Reads the file into a buffer sized by available() and formats it with byteToString; any
     * IOException gives an empty string.
     */
    private String imgToByteString(File img){
        String re = "";
        try {
            System.out.println("以字节为单位读取文件内容，一次读一个字节：");
            //一次读多个字节
            InputStream tempIn = new FileInputStream(img);
            byte[] tempByte = new byte[tempIn.available()];
            tempIn.read(tempByte);
            re = byteToString(tempByte);
            tempIn.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "imgToByteString io exception");
        }
        return re;
    }

    /**
     * Compresses to JPEG at quality 30 and formats the bytes with byteToString. A null bitmap, an
     * IOException or more than 1048756 bytes gives an empty string.
     */
    private String bitmapToByteString(Bitmap b){
        byte[] re = null;
        ByteArrayOutputStream baos = null;

        try {
            if (b != null) {
                baos = new ByteArrayOutputStream();

                b.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                baos.flush();
                baos.close();
                re = baos.toByteArray();

                if(re.length > 1048756){  // 大于1M
                    return "";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "io exception111");
        }finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    Log.i(TAG, "io exception222");
                    e.printStackTrace();
                }
            }
        }
        if (re == null) {
            return "";
        }
        return byteToString(re);
    }

    /**
     * Joins the signed decimal values with commas and no trailing comma, so bytes 0xFF 0xD8 0x00
     * give "-1,-40,0" and an empty array gives "".
     */
    private String byteToString(byte[] b){
        StringBuilder sb = new StringBuilder();
        for(int i = 0 ;i < b.length; i ++){
            sb.append(b[i]);
            if(i == b.length - 1){
                break;
            }
            sb.append(",");
        }
        return sb.toString();
    }
    /**
     * Installs a policy on the calling thread that detects every check and only logs violations,
     * so blocking disk or network work there is logged but not stopped.
     */
    public static void closeStrictMode(){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
    }
    /**
     * Bitmap → base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;

        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                if(bitmapBytes.length > 1048756){     // 大于1M
                    return "";
                }

                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("pickImg","io exception111");
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                Log.i("pickImg","io exception222");
                e.printStackTrace();
            }
        }

        return result;
    }

    private void askPermissions(){
        // Android 6.0 权限动态申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            };

            for (String str : permissions) {
                if (activity.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(permissions, 101);
                }
            }
        }
    }

    /**
     * JSON-quotes the value, then strips the outer double quotes and escapes single quotes and
     * U+2028/U+2029, which would end a single-quoted JavaScript string. Example: a'b becomes a\'b,
     * and null becomes the text null through String.valueOf.
     */
    static String escapeJsString(String s) {
        String quoted = JSONObject.quote(String.valueOf(s));
        return quoted.substring(1, quoted.length() - 1)
                .replace("'", "\\'")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Posts the code to the Cocos GL thread, where the JavaScript engine runs, instead of
     * evaluating it on the caller's thread, which for activity results is the UI thread.
     */
    public static void runJsCode(final String code) {
        Cocos2dxHelper.runOnGLThread(new
              Runnable(){
                public void run() {
                  System.out.println("hahahhahhahah ------------------ ");
                  Cocos2dxJavascriptJavaBridge.evalString(code);
                }
        });
    }
}
