/*
 * Drives the picker through Robolectric as a user would, over media rows kept in an in-memory
 * SQLite provider registered under the MediaStore authority. Before each test, setUp writes three
 * real image files with rising dates and one video file, inserts their rows, and resets the static
 * picker state. A test then opens the picker through start(), clicks its views, and reads the path
 * list it finishes with through result(). waitFor pumps the main looper with short real sleeps, so
 * background loading and posted UI work land before the assertions.
 */
package com.ralnodor.multimediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnodor.multimediapicker.utils.ImageController;
import com.ralnodor.multimediapicker.utils.PickerConfig;
import com.ralnodor.multimediapicker.utils.PickerGridAdapter;
import com.ralnodor.multimediapicker.utils.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The picker driven as a user would, over images and a video put into MediaStore. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class) // the library needs nothing of the app's Application
public class PickerTest {
    /** MediaStore as a device has it: image and video rows (path, size, date, album) in SQLite. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Opened by onCreate as an in-memory database, so each provider instance that setUp
         * registers starts with no rows.
         */
        SQLiteDatabase db;
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Both tables share one schema, so either accepts any column the test inserts, and
            // columns a row leaves out stay null.
            for (String t : new String[]{"images", "video"})
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                        + " date_modified INTEGER, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER)");
            return true;
        }
        String table(Uri uri) { return uri.getPathSegments().get(1); }
        /**
         * Selection, arguments and sort order go straight to SQLite, so the newest-first order the
         * tests expect comes from the order the caller asks for.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return db.query(table(uri), p, s, a, null, null, o); }
        /**
         * The row id from SQLite is appended to the URI given; a failed insert would append -1.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return ContentUris.withAppendedId(uri, db.insert(table(uri), null, v)); }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Static, so it keeps counting across the test instances of one run and gives each test's
     * files new names.
     */
    private static int run;
    private Activity host;
    /**
     * Absolute paths of the files setUp writes, which the tests compare against returned paths.
     */
    private String camera1, camera2, shot, video;

    @Before
    public void setUp() throws Exception {
        // Points queries on the MediaStore URIs at this SQLite data for the rest of the test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        run++; // new file names each test, as AlbumHelper keeps its albums while the newest image stays
        // The dates 1000, 2000 and 3000 fix the order, so newest first gives camera2, camera1,
        // shot.
        shot = image("Pictures/Screenshots", "shot" + run + ".png", 1000, Color.BLUE);
        camera1 = image("DCIM/Camera", "a" + run + ".jpg", 2000, Color.RED);
        camera2 = image("DCIM/Camera", "b" + run + ".jpg", 3000, Color.GREEN); // newest
        // The video's bytes are zeros; only its row matters for listing, and the row has no bucket
        // or display name.
        video = file("DCIM/Camera", "v" + run + ".mp4", new byte[4096]);
        ContentValues v = new ContentValues();
        // A duration of 65000 ms is 1 min 5 s, and date 4000 makes the video newer than every
        // image.
        v.put("_data", video); v.put("_size", 4096); v.put("date_modified", 4000); v.put("duration", 65000);
        host.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // Both are static calls, so one test's configuration and original-image choice can't carry
        // into the next.
        PickerConfig.reset();
        ImageController.isOriginal = false;
    }

    private String image(String dir, String name, long date, int color) throws Exception {
        // 120 x 200 gives 24000 pixels.
        int[] pixels = new int[120 * 200]; // a photo's worth of detail, so the file is over 1 KB
        java.util.Random random = new java.util.Random(date);
        // Each pixel XORs the base colour with one value from 0 to 63 on all three channels; for
        // example, 5 gives 0x050505, turning red 0xFFFF0000 into 0xFFFA0505, so the red channel
        // stays between 192 and 255 before compression. The date seeds the noise, so each image
        // repeats it.
        for (int i = 0; i < pixels.length; i++) pixels[i] = color ^ random.nextInt(0x40) * 0x010101;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG for .png names, otherwise JPEG at quality 95.
        Bitmap.createBitmap(pixels, 120, 200, Bitmap.Config.ARGB_8888)
                .compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        File f = new File(file(dir, name, out.toByteArray()));
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath()); v.put("_display_name", name); v.put("_size", f.length());
        // The bucket is a hash of the lowercased folder path, so both camera images share one
        // bucket and the screenshot has its own; the display name is the folder name the album
        // test expects.
        v.put("date_modified", date); v.put("bucket_id", String.valueOf(f.getParent().toLowerCase().hashCode()));
        v.put("bucket_display_name", f.getParentFile().getName());
        host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    private static String file(String dir, String name, byte[] data) throws Exception {
        // Files go under Robolectric's external storage directory, with the folder created first.
        File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f.getPath();
    }

    /** Starts the picker from the host as PickerConfig does and returns it on screen. */
    private PickerActivity start(PickerConfig config) {
        // The launch is only recorded on the host, so the intent is taken back and the picker
        // built from it by hand.
        config.start(host);
        ShadowActivity.IntentForResult it = shadowOf(host).getNextStartedActivityForResult();
        // The picker must be started for a result with request code 0x81.
        assertEquals(0x81, it.requestCode);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, it.intent).setup().get();
        // Runs the posted work, so the first list is filled before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** Lets the worker threads, Glide and the posted UI work run until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of 50 ms looper time plus 10 ms real sleep, about 10 s of real time
        // before failing; the sleep lets worker threads move on.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The view of the fragment on top (the ones below are hidden but keep their views). */
    private static View screen(PickerActivity picker) {
        // The last visible fragment in the manager's list wins, which the tests treat as the
        // screen on top.
        View top = null;
        for (android.support.v4.app.Fragment f : picker.getSupportFragmentManager().getFragments())
            if (f.isVisible()) top = f.getView();
        return top;
    }

    private static ArrayList<String> result(PickerActivity picker, String extra) throws Exception {
        // The result is set when the picker finishes, possibly after background copying, so this
        // waits for that before reading the code and intent.
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringArrayListExtra(extra);
    }

    private static Bitmap decode(String path) throws Exception {
        // decodeStream gives null for bytes it can't decode.
        try (FileInputStream in = new FileInputStream(path)) { return BitmapFactory.decodeStream(in); }
    }

    @Test
    public void imagePickChecksUpToTheLimitAndReturnsScaledCopies() throws Exception {
        // With a limit of 2, the third click is refused with the limit toast, and the button shows
        // 2 of 2.
        PickerActivity picker = start(new PickerConfig().asImagePick().withMaxCount(2));
        ViewGroup list = (ViewGroup) picker.findViewById(R.id.list);
        // Newest first by date, so row 0 is camera2 and row 2 is the screenshot.
        assertEquals(3, list.getChildCount()); // newest first: b, a, shot
        for (int i = 0; i < 3; i++) list.getChildAt(i).findViewById(R.id.rl_check).performClick();
        assertEquals("最多只能选择2个", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(2/2)", ((TextView) picker.findViewById(R.id.btn_sure)).getText().toString());
        picker.findViewById(R.id.btn_sure).performClick();
        ArrayList<String> paths = result(picker, "ImageList");
        assertEquals(2, paths.size());
        // The source paths are kept in the order they were checked, while the returned paths point
        // to new copies that decode at the full 200 px height.
        assertEquals(Arrays.asList(camera2, camera1), ImageController.realPathList);
        for (String p : paths) {
            assertTrue(p, new File(p).exists());
            assertNotEquals(camera1, p);
            assertEquals(200, decode(p).getHeight()); // a decoded copy of the 120x200 image
        }
    }

    @Test
    public void originalToggleReturnsTheOriginals() throws Exception {
        PickerActivity picker = start(new PickerConfig().asImagePick().showOriginalOption().withMaxCount(3));
        ViewGroup list = (ViewGroup) picker.findViewById(R.id.list);
        // Checks the screenshot first and then camera2, so the originals come back in that order,
        // not in list order.
        list.getChildAt(2).findViewById(R.id.rl_check).performClick();
        list.getChildAt(0).findViewById(R.id.rl_check).performClick();
        picker.findViewById(R.id.tv_original).performClick();
        // Once turned on, the label gains a part in parentheses; only its prefix is checked.
        assertTrue(((TextView) picker.findViewById(R.id.tv_original)).getText().toString().startsWith("原图("));
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(Arrays.asList(shot, camera2), result(picker, "ImageList"));
    }

    @Test
    public void albumListsFoldersAndOpensAFolderFullScreenWithCheck() throws Exception {
        PickerActivity picker = start(new PickerConfig().asImagePick().showOriginalOption().withMaxCount(3));
        // The folder list loads in the background, hence the wait for three rows: all images 3,
        // Camera 2, Screenshots 1.
        picker.findViewById(R.id.tv_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView folders = (ListView) picker.findViewById(R.id.lv_folder);
        waitFor(() -> folders.getChildCount() == 3);
        String[] expected = {"最近图片 3", "Camera 2", "Screenshots 1"};
        for (int i = 0; i < 3; i++) {
            View row = folders.getChildAt(i);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_count)).getText());
        }
        // Row 1 is the Camera folder, which opens in a full-screen pager on its first image.
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View visit = screen(picker);
        ViewPager pager = (ViewPager) visit.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount()); // the Camera folder's images
        TextView title = (TextView) visit.findViewById(R.id.tv_title);
        assertEquals("1/2", title.getText().toString());
        // The second Camera image is camera1, the older one, and the title follows to 2/2.
        pager.setCurrentItem(1, true); // swiped to the second image
        waitFor(() -> title.getText().toString().equals("2/2"));
        visit.findViewById(R.id.rl_check).performClick();
        // Checking from the pager counts against the limit of 3 set at start.
        assertEquals("确定(1/3)", ((TextView) visit.findViewById(R.id.btn_sure)).getText().toString());
        // With original on, the result is the source path camera1 and not a copy.
        visit.findViewById(R.id.tv_original).performClick();
        visit.findViewById(R.id.btn_sure).performClick();
        assertEquals(Arrays.asList(camera1), result(picker, "ImageList"));
    }

    @Test
    public void videoPickReturnsOneVideo() throws Exception {
        // Its _size of 3,000,000,000 is beyond the int range (2,147,483,647), and its date of 100
        // puts it after the setUp video.
        ContentValues big = new ContentValues(); // an older video of over 2 GB
        big.put("_data", file("Movies", "big" + run + ".mp4", new byte[4096])); big.put("_size", 3000000000L); big.put("date_modified", 100);
        host.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, big);
        PickerActivity picker = start(new PickerConfig().asVideoPick());
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        // Child 0 is the newer video from setUp, so its 65000 ms shows as 00:01:05.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("00:01:05", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_suffix)).getText().toString());
        picker.findViewById(R.id.tv_camera).performClick(); // the recording is registered as a video
        Uri out = shadowOf(picker).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The recording's output must be a row under the video content URI, so it is inserted into
        // this provider's video table.
        assertTrue(out.toString(), out.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"));
        grid.getChildAt(0).findViewById(R.id.rl_check).performClick();
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(Arrays.asList(video), result(picker, "VideoList"));
        // an image grid (its images' pick since cleared) deletes a cell: the picked video stays
        PickerGridAdapter images = new PickerGridAdapter(host, 100);
        images.setImagePathList(new ArrayList<>(Arrays.asList(camera1)));
        // A null convertView makes the adapter build a new cell, whose delete is clicked with no
        // images picked.
        images.getView(0, null, new android.widget.FrameLayout(host)).findViewById(R.id.item_delete).performClick();
        assertEquals(1, VideoController.count);
    }

    @Test
    public void imagesThatFailToLoadAreReturnedAsTheirOriginals() throws Exception {
        PickerActivity picker = start(new PickerConfig().asImagePick().withMaxCount(2));
        ViewGroup list = (ViewGroup) picker.findViewById(R.id.list);
        // Checks camera2 and then camera1 before both files are spoiled.
        for (int i = 0; i < 2; i++) list.getChildAt(i).findViewById(R.id.rl_check).performClick();
        // Same name, so camera2's path now holds 2048 zero bytes.
        file("DCIM/Camera", "b" + run + ".jpg", new byte[2048]); // no longer an image
        assertTrue(new File(camera1).delete()); // can't be opened
        picker.findViewById(R.id.btn_sure).performClick();
        // Both source paths come back unchanged, in the order they were checked.
        assertEquals(Arrays.asList(camera2, camera1), result(picker, "ImageList"));
    }

    @Test
    public void cropReturnsOneFileOfTheAskedSize() throws Exception {
        // Crop mode with a 90 x 60 output.
        PickerActivity picker = start(new PickerConfig().asImageCrop().withCropOutputSize(90, 60));
        ViewGroup list = (ViewGroup) picker.findViewById(R.id.list);
        // Row 1 is camera1, the red image.
        list.getChildAt(1).findViewById(R.id.rl_check).performClick();
        picker.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View crop = screen(picker), view = crop.findViewById(R.id.crop_view);
        // Drags from the centre 40 px straight up; the events are at 0, 10 and 20 ms.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f; // a drag upwards
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y - 40, 0));
        crop.findViewById(R.id.btn_sure).performClick();
        ArrayList<String> paths = result(picker, "ImageList");
        assertEquals(1, paths.size());
        Bitmap cropped = decode(paths.get(0));
        assertEquals(90, cropped.getWidth());
        assertEquals(60, cropped.getHeight());
        // The centre pixel (45, 30) keeps red near 192 or above, above 150 even after JPEG loss.
        assertTrue(Color.red(cropped.getPixel(45, 30)) > 150); // the red image "a"
    }
}
