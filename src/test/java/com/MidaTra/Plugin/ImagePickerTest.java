/*
 * Tests ImagePicker, the activity and static calls Unity uses to pick, photograph, receive, share
 * and save images. Each picking test starts the picker from a host activity, answers the chooser
 * or camera request the picker makes, and reads the callbacks recorded in UnityPlayer.messages,
 * filtered by the names that options sets. Saved images are checked by decoding their bounds or
 * pixels from the app's files folder. Messages accumulate within a test, so later assertions count
 * past earlier ones.
 */
package com.MidaTra.Plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The picker is started from the host, which is why pick reads it back through
        // shadowOf(host).
        new UnityPlayer(host);
        // Cleared so each test sees only its own messages.
        UnityPlayer.messages.clear();
        // As on a device, the public Pictures folder lies inside external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    /**
     * sent() filters on gameobj and the three callback names; fileName becomes the saved file's
     * base name, and the picker chooses its extension.
     */
    private static ImagePickerData options(String fileName) {
        ImagePickerData d = new ImagePickerData();
        d.gameobj = "Picker";
        d.callback = "OnImage";
        d.callbackCancel = "OnCancel";
        d.callbackError = "OnError";
        d.fileName = fileName;
        return d;
    }

    /** A 300x200 picture, red on the left half and blue on the right, as PNG bytes. */
    private static byte[] picture() {
        // Two distinct colours let tests tell which half survived a crop.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        for (int x = 150; x < 300; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument 0.
        b.compress(Bitmap.CompressFormat.PNG, 0, out);
        return out.toByteArray();
    }

    private File write(File dir, String name, byte[] bytes) throws Exception {
        File f = new File(dir, name);
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /** A gallery item: a MediaStore row with its orientation, holding the picture. */
    private Uri galleryItem(String name, int orientation) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.ORIENTATION, orientation);
        // The insert returns a content URI whose stream then receives the PNG, so the picker reads
        // it as a gallery image with that orientation.
        Uri uri = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = host.getContentResolver().openOutputStream(uri)) {
            out.write(picture());
        }
        return uri;
    }

    /** Unity calls selectImage; the picker starts its chooser or the camera; that answers with result. */
    private Intent pick(ImagePickerData d, int resultCode, Intent result, byte[] photo) throws Exception {
        ImagePicker.selectImage(d);
        // Built from the intent that selectImage started on the host and run through create, start
        // and resume, during which the picker makes its own request for a result.
        ActivityController<ImagePicker> picker = Robolectric.buildActivity(ImagePicker.class, shadowOf(host).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult asked = shadowOf(picker.get()).getNextStartedActivityForResult();
        // For a camera request the test plays the camera, writing the photo to the EXTRA_OUTPUT
        // URI the picker supplied.
        if (photo != null) {
            try (OutputStream out = host.getContentResolver().openOutputStream(asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(photo);
            }
        }
        shadowOf(picker.get()).receiveResult(asked.intent, resultCode, result);
        // Each answered request must close the picker.
        assertTrue(picker.get().isFinishing());
        picker.destroy();
        return asked.intent;
    }

    private List<String> sent(String method) {
        List<String> args = new ArrayList<String>();
        // Each message is {game object, method, argument}; only the argument is kept, in the order
        // the messages were sent.
        for (String[] m : UnityPlayer.messages) if (m[0].equals("Picker") && m[1].equals(method)) args.add(m[2]);
        return args;
    }

    /** The one result Unity was sent: prefix, then the path of filesDir/name. */
    private String saved(String prefix, String name) {
        List<String> got = sent("OnImage");
        // Exactly one OnImage is allowed, so a duplicate answer fails here.
        assertEquals(1, got.size());
        assertTrue(got.get(0).startsWith(prefix));
        File f = new File(got.get(0).substring(prefix.length()));
        assertEquals(new File(host.getFilesDir(), name), f);
        return f.getPath();
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the size and MIME type, without decoding pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }

    @Test
    public void pickedImageIsScaledRotatedAndSavedAsPng() throws Exception {
        ImagePickerData d = options("pic");
        d.fileSubDir = "shots";
        d.maxW = d.maxH = 100;
        d.bestFit = true;
        // Compression -1 makes the picker save PNG, hence pic.png; tests that leave it unset get
        // .jpg.
        d.compression = -1;
        // Orientation 90 turns the 300x200 picture into 200x300; fitting that into 100x100 scales
        // it by 1/3 to 66.7x100, and the width truncates to 66.
        Intent chooser = pick(d, Activity.RESULT_OK, new Intent().setData(galleryItem("g7.png", 90)), null);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // fileSubDir puts the file under filesDir/shots.
        String path = saved("", "shots/pic.png");
        BitmapFactory.Options o = bounds(path);
        assertEquals("image/png", o.outMimeType);
        assertEquals(66, o.outWidth);
        assertEquals(100, o.outHeight);
    }

    @Test
    public void cropRectKeepsOnlyThatRegionWithoutBestFit() throws Exception {
        ImagePickerData d = options("crop");
        // The rectangle covers the blue right half, 150x200; scaled to fit 100 high it becomes
        // 75x100.
        d.SetCropRect(150, 0, 300, 200);
        d.maxW = d.maxH = 100;
        pick(d, Activity.RESULT_OK, new Intent().setData(galleryItem("g8.png", 0)), null);

        String path = saved("", "crop.jpg");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals("image/jpeg", bounds(path).outMimeType);
        assertEquals(75, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // A pixel near the corner is blue, so none of the red left half remains.
        int c = saved.getPixel(10, 10);
        assertTrue(Color.blue(c) > 200 && Color.red(c) < 50);
    }

    @Test
    public void cameraPhotoComesBackThroughTheFileProvider() throws Exception {
        // With the camera feature on and these flags set, the request is a capture, as checked
        // below.
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ImagePickerData d = options("photo");
        d.useDefault = d.showCamera = true;
        // There is no result intent: the photo reaches the picker only through the file written at
        // EXTRA_OUTPUT.
        Intent camera = pick(d, Activity.RESULT_OK, null, picture());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("com.alrelix.music.ImagePicker.fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The photo comes out at its full 300-pixel width.
        assertEquals(300, bounds(saved("", "photo.jpg")).outWidth);
    }

    @Test
    public void cancelMissingImageAndBadQualityReachTheirCallbacks() throws Exception {
        pick(options("x"), Activity.RESULT_CANCELED, null, null);
        // OnCancel receives 4001, and a cancel sends no OnImage.
        assertEquals(Arrays.asList("4001"), sent("OnCancel"));
        assertTrue(sent("OnImage").isEmpty());

        // A file URI to a file that was never written makes reading fail.
        pick(options("x"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(host.getCacheDir(), "gone.png"))), null);
        assertTrue(sent("OnError").get(0).startsWith("Error Processing: java.io.FileNotFoundException"));
        // A failure still sends OnImage, with an empty argument.
        assertEquals(Arrays.asList(""), sent("OnImage"));

        ImagePickerData d = options("bad");
        // Quality 150 is out of range for saving, so openFile reports a save error and sends a
        // second empty OnImage; messages accumulate, hence index 1 and two entries.
        d.compression = 150;
        ImagePicker.openFile(d, write(host.getCacheDir(), "src.png", picture()).getPath());
        assertTrue(sent("OnError").get(1).startsWith("Error occurred while saving image"));
        assertEquals(Arrays.asList("", ""), sent("OnImage"));
    }

    @Test
    public void sharedFileAndTextCanBeReadBack() throws Exception {
        File shared = write(host.getCacheDir(), "shared.png", picture());
        // A share with a stream records a received path; the next share, with text and subject,
        // records a text entry of {text, subject}.
        Robolectric.buildActivity(ImagePicker.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))).setup().destroy();
        Robolectric.buildActivity(ImagePicker.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "hello").putExtra(Intent.EXTRA_SUBJECT, "hi")).setup().destroy();
        // Receiving sends nothing to Unity; the entries wait for the getters below.
        assertTrue(UnityPlayer.messages.isEmpty());

        assertEquals(1, ImagePicker.getReceivedCount());
        assertEquals(shared.getPath(), ImagePicker.getReceivedPath(0));
        assertEquals(1, ImagePicker.getReceivedTextCount());
        assertArrayEquals(new String[]{"hello", "hi"}, ImagePicker.getReceivedText(0));

        ImagePickerData d = options("in");
        d.compression = -1;
        d.removeReceived = true;
        ImagePicker.receiveFile(d, 0);
        // receiveFile prefixes the saved path with the entry's index and a bar, here "0|", and
        // removeReceived drops the entry afterwards.
        saved("0|", "in.png");
        assertEquals(0, ImagePicker.getReceivedCount());
        ImagePicker.removeReceivedTextEntry(0, 1);
        assertEquals(0, ImagePicker.getReceivedTextCount());
    }

    @Test
    public void sharingOutStartsTheChooser() throws Exception {
        File out = write(host.getFilesDir(), "out.png", picture());
        ImagePicker.shareFile(out.getPath(), "Share");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The file under filesDir is offered through the FileProvider as files/out.png, not as a
        // file URI.
        assertEquals(Uri.parse("content://com.alrelix.music.fileprovider/files/out.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        ImagePicker.shareText("score 10", "My game", "Share");
        // shareText also goes through a chooser, and its inner send intent carries the text and
        // subject.
        send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("score 10", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("My game", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void videoDurationOrItsErrorCodes() throws Exception {
        File clip = write(host.getCacheDir(), "clip.mp4", new byte[64]);
        File broken = write(host.getCacheDir(), "broken.mp4", new byte[8]);
        // Only clip.mp4 gets a duration in the shadow retriever; broken.mp4 has none.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        ImagePickerData d = options(null);
        assertEquals(1500, ImagePicker.getVideoDuration(d, clip.getPath()));
        // The result is -3 for a path with no file and -1 for a file with no readable duration;
        // the three calls together send one OnError.
        assertEquals(-3, ImagePicker.getVideoDuration(d, new File(host.getCacheDir(), "none.mp4").getPath()));
        assertEquals(-1, ImagePicker.getVideoDuration(d, broken.getPath()));
        assertEquals(1, sent("OnError").size());
    }

    @Test
    public void addToGalleryPutsTheImageInTheMediaStore() throws Exception {
        File pic = write(host.getFilesDir(), "shot.png", picture());
        String row = ImagePicker.addImageToGallery(pic.getPath(), "shot.png", "unused");
        // The returned string is used as a content path; path() replaces the base URI's whole path
        // with it.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().path(row).build();
        try (Cursor c = host.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.TITLE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The given display name is stored as the row's title.
            assertEquals("shot.png", c.getString(0));
        }
        assertEquals(300, BitmapFactory.decodeStream(host.getContentResolver().openInputStream(uri)).getWidth());
    }

    @Test
    public void cameraBitmapWithoutAFileNameIsSavedUnderACaptureName() throws Exception {
        Bitmap photo = BitmapFactory.decodeByteArray(picture(), 0, picture().length);
        // A camera answer that carries only a bitmap in the data extra, with no file name set.
        pick(options(null), Activity.RESULT_OK, new Intent().putExtra("data", photo), null);
        List<String> got = sent("OnImage");
        assertEquals(1, got.size());
        File f = new File(got.get(0));
        assertEquals(host.getFilesDir(), f.getParentFile());
        // With no name given, the file is named IMG- followed by digits and dashes, as a jpg in
        // filesDir.
        assertTrue(f.getName().matches("IMG-[0-9-]+\\.jpg"));
        assertEquals(300, bounds(f.getPath()).outWidth);
    }

    @Test
    public void imageFromAProviderWithoutOrientationIsSaved() throws Exception {
        // FileProvider keeps its path roots in a static cache; clearing it makes this URI resolve
        // against this test's files folder.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache"); // an earlier test's folders
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        write(host.getFilesDir(), "fp.png", picture());
        // FileProvider answers only a name and a size: no orientation column.
        Uri uri = Uri.parse("content://com.alrelix.music.fileprovider/files/fp.png");
        // The provider's row has no orientation column, yet the picker still saves the image
        // unrotated at full width.
        pick(options("fp"), Activity.RESULT_OK, new Intent().setData(uri), null);
        assertEquals(300, bounds(saved("", "fp.jpg")).outWidth);
    }

    @Test
    public void multipleTextShareWithoutSubjectsDoesNotCrash() {
        // Several texts but no EXTRA_SUBJECT; the picker must still start and then finish.
        ArrayList<CharSequence> texts = new ArrayList<CharSequence>(Arrays.asList("a", "b"));
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, texts)).setup().get();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerRecreatedWhileOpenAnswersOnceWithTheResult() throws Exception {
        ImagePicker.selectImage(options("again"));
        ActivityController<ImagePicker> picker = Robolectric.buildActivity(ImagePicker.class, shadowOf(host).getNextStartedActivity()).setup();
        Intent asked = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        // Recreating the picker while the chooser is open must not answer early; the result then
        // goes to the new instance and yields exactly one OnImage.
        picker.recreate();
        assertTrue(sent("OnImage").isEmpty());
        shadowOf(picker.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(galleryItem("g9.png", 0)));
        picker.destroy();
        saved("", "again.jpg");
    }

    @Test
    public void messagesQueuedBeforeUnityLoadsWaitForALaterResume() throws Exception {
        // With the library marked unloaded, messages are held back; finally restores the flag so
        // later tests are not left with it.
        UnityPlayer.libraryLoaded = false;
        try {
            pick(options("x"), Activity.RESULT_CANCELED, null, null);
            ImagePicker.selectImage(options("y"));
            // Opening a picker while the flag is false does not flush the held cancel.
            Robolectric.buildActivity(ImagePicker.class, shadowOf(host).getNextStartedActivity()).setup();
        } finally {
            UnityPlayer.libraryLoaded = true;
        }
        assertTrue(sent("OnCancel").isEmpty());
        ImagePicker.selectImage(options("z"));
        // Resuming a picker with the library loaded delivers the held cancel once; y and z were
        // never answered, so 4001 is the only entry.
        Robolectric.buildActivity(ImagePicker.class, shadowOf(host).getNextStartedActivity()).setup();
        assertEquals(Arrays.asList("4001"), sent("OnCancel"));
    }
}
