/*
 * Tests ImagePicker's album and camera flows inside AppActivity under Robolectric. MediaProvider
 * is registered as the media store before the activity is built, and it answers every query and
 * open with one PNG written in setUp, so any picked media-store Uri resolves to that file. A test
 * triggers ImagePicker, takes the activity it started for a result and answers with RESULT_OK. It
 * then runs JsLog.idle and compares the last JavaScript call with expectedResult. Request codes
 * seen here are 1 for the camera, 2 for the album, 3 for a crop after a camera photo and 5 for the
 * storage permission.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {

    /** The media store: every row is the one image file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set in setUp, once the activity's cache directory is known.
         */
        static File image;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Arguments are ignored: any Uri, projection or selection gives one row whose DATA
            // column is the image path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{image.getAbsolutePath()});
            return cursor;
        }

        /**
         * Any insert returns id 1 under the given Uri; the camera test checks only that the
         * resulting Uri belongs to the media store.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A gallery app's provider: it serves the image but has no DATA column. */
    public static class GalleryAppProvider extends MediaProvider {
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only DISPLAY_NAME, so the picker gets no file path; openFile is inherited, so the
            // image itself can still be read.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{"picked.png"});
            return cursor;
        }
    }

    private AppActivity activity;
    private ShadowActivity shadowActivity;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
        MediaProvider.image = writeImage(new File(activity.getCacheDir(), "picked.png"));
    }

    private static File writeImage(File file) throws Exception {
        return writeImage(file, Color.RED);
    }

    private static File writeImage(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static String expectedResult(String type, String path, File image) {
        String base64 = ImagePicker.bitmapToBase64(BitmapFactory.decodeFile(image.getPath()));
        // The expected base64 comes from decoding the file and running the picker's own
        // bitmapToBase64 on it, so the check compares encoder output rather than PNG bytes; the
        // data URL prefix is image/jpeg even for these PNG files.
        return String.format("cc.JNIHelper.onPickImageResult('%s','%s','data:image/jpeg;base64,%s');",
                type, ImagePicker.escapeJsString(path), base64);
    }

    private Intent answer(int requestCode, Uri data) {
        // Consumes the next activity started for a result; its request code must match before the
        // answer is delivered.
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowActivity.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(data));
        JsLog.idle();
        return started.intent;
    }

    @Test
    public void albumPickSendsTheImageToJs() {
        grantStorage();
        ImagePicker.useSystemAlbum(false);
        // A media-store Uri whose DATA column names the file, so its path is sent with type 0.
        answer(2, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7));
        assertEquals(expectedResult("0", MediaProvider.image.getPath(), MediaProvider.image), JsLog.last());
    }

    @Test
    public void albumPickFromAProviderWithoutDataColumnSendsTheImageWithoutPath() {
        Robolectric.setupContentProvider(GalleryAppProvider.class, "com.example.gallery");
        grantStorage();
        ImagePicker.useSystemAlbum(false);
        answer(2, Uri.parse("content://com.example.gallery/images/7"));
        // No DATA column, so the expected path is null while the image is the same file.
        assertEquals(expectedResult("0", null, MediaProvider.image), JsLog.last());
    }

    @Test
    public void croppedAlbumPickAsksForACropThenSendsTypeOne() throws Exception {
        grantStorage();
        ImagePicker.useSystemAlbum(true);
        Intent crop = answer(2, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7));
        // With cropping on, the album answer starts a crop instead of reporting, so nothing has
        // reached JavaScript yet.
        assertEquals(0, JsLog.all().size());

        ShadowActivity.IntentForResult cropRequest = shadowActivity.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", cropRequest.intent.getAction());
        assertEquals(640, cropRequest.intent.getIntExtra("outputX", 0));
        Uri output = cropRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the crop app's part by writing a file at the requested output path before
        // answering.
        File clip = writeImage(new File(output.getPath()));
        shadowActivity.receiveResult(cropRequest.intent, Activity.RESULT_OK, new Intent());
        JsLog.idle();
        // A cropped result reports type 1 and the crop output's path.
        assertEquals(expectedResult("1", output.getPath(), clip), JsLog.last());
    }

    private void installCamera() {
        grantStorage();
        // Grants storage and registers a camera app that resolves ACTION_IMAGE_CAPTURE.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(capture, camera);
    }

    @Test
    public void cameraPhotoIsSentToJs() {
        installCamera();
        ImagePicker.useSystemCamera("{\"needClip\":0,\"clipX\":0,\"clipY\":0}");
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo target is a media-store Uri, so reading it back goes through MediaProvider and
        // yields the image file's path.
        assertEquals(MediaStore.AUTHORITY, output.getAuthority());
        // The camera answers with null data; the expected result shows the picker reports from the
        // Uri it chose itself.
        shadowActivity.receiveResult(started.intent, Activity.RESULT_OK, null);
        JsLog.idle();
        assertEquals(expectedResult("0", MediaProvider.image.getPath(), MediaProvider.image), JsLog.last());
    }

    @Test
    public void clippedCameraPhotoBeforeAndroid7SendsTheCroppedFile() throws Exception {
        // Sets SDK_INT to Android 6 (M) and mounts external storage, so the pre-Android-7 camera
        // path is taken.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        installCamera();
        ImagePicker.useSystemCamera("{\"needClip\":1,\"clipX\":640,\"clipY\":640}");
        assertEquals(1, shadowActivity.getNextStartedActivityForResult().requestCode);
        // Writes the photo where the picker told the camera to save it.
        writeImage(new File(ImagePicker.mCameraImagePath));
        // Delivered as the host does; Robolectric's receiveResult needs the real SDK level.
        activity.onActivityResult(1, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult cropRequest = shadowActivity.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", cropRequest.intent.getAction());
        Uri output = cropRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Blue, unlike the red photo, so the expected data proves the cropped file was sent rather
        // than the photo.
        File clip = writeImage(new File(output.getPath()), Color.BLUE);
        // Request code 3 answers the crop that followed the camera.
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent());
        JsLog.idle();
        String type = String.valueOf((int) ReflectionHelpers.getStaticField(ImagePicker.class, "type"));
        assertEquals(expectedResult(type, output.getPath(), clip), JsLog.last());
    }

    @Test
    public void withoutStoragePermissionAlbumAsksAndCameraNotifiesJs() {
        ImagePicker.useSystemAlbum(false);
        // Without the permission, the album call asks for it with request code 5.
        assertEquals(5, shadowActivity.getLastRequestedPermission().requestCode);
        // Takes whatever the album call started, so the null check below sees only what the camera
        // call did.
        shadowActivity.getNextStartedActivityForResult();

        ImagePicker.useSystemCamera("{}");
        JsLog.idle();
        // The camera call instead sends a permission notice to JavaScript and starts nothing.
        assertTrue(JsLog.last().startsWith("cc.JNIHelper.permissionNotice('"));
        assertEquals(null, shadowActivity.getNextStartedActivityForResult());
    }
}
