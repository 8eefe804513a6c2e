/*
 * Launches MainActivity on the 2x2 matrix [[0,1],[1,0]], whose ids 0 and 1 use tiles 1.etp (10 px)
 * and 2.etp (20 px), and feeds MyImageView touch events: a drag moves the image matrix and a fling
 * keeps moving it, after which the middle pass redraws the tiles into a 1080x1920 overlay; a
 * broken tile is left out; a double tap zooms and the high pass draws camera photos; destroying
 * the activity ends its worker threads. Background work is awaited by polling high_flag and drawn
 * frames, and the main looper's clock is advanced by hand.
 */
package com.belvatia.tupinpin.tupinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

/**
 * Gestures and the background passes they start. The passes' threads run until their screen is
 * closed, so surefire gives each test class its own JVM (reuseForks=false), and only these tests
 * start them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyImageViewTest {
    private static final File TILES = new File("/mnt/sdcard/belvatia");
    private static final String OVERLAY = "Bitmap (1080 x 1920)";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MyImageView view;
    /**
     * Kept from the last ACTION_DOWN so every event of one gesture carries the same down time.
     */
    private long downTime;

    @Before
    public void launch() throws Exception {
        // The worker threads log on every turn of their loops.
        ShadowLog.setCaptureLogsEnabled(false);
        Pictures.writePng(new File(TILES, "1.etp"), 10, 10);
        Pictures.writePng(new File(TILES, "2.etp"), 20, 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("mat", "[[[0],[1]],[[1],[0]]]");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        view = activity.myImageView;
    }

    @After
    public void removeTiles() {
        new File(TILES, "1.etp").delete();
        new File(TILES, "2.etp").delete();
    }

    private void touch(int action, float x, float y, long time) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis() + time;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis() + time, action, x, y, 0));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Once the middle pass has looked at the matrix as it was when the finger lifted. */
    private void awaitMiddlePassWatching() throws InterruptedException {
        // high_flag is set by another thread; polling gives up after 500 turns of 10 ms.
        for (int wait = 0; wait < 500 && !view.high_flag; wait++) {
            Thread.sleep(10);
        }
        assertTrue(view.high_flag);
    }

    /** Draws frames, as the screen would, until the overlay holds all the pictures wanted. */
    private List<String> drawOverlayUntil(String... wanted) throws InterruptedException {
        List<String> drawn = null;
        for (int frame = 0; frame < 500; frame++) {
            // A fresh frame is drawn each turn because the worker threads fill the overlay in the
            // background; the last list is returned even if incomplete, so the assertion shows
            // what was drawn.
            drawn = Pictures.drawnInto(OVERLAY, Pictures.draw(view));
            if (drawn.containsAll(Arrays.asList(wanted))) {
                break;
            }
            Thread.sleep(10);
        }
        return drawn;
    }

    private float x() {
        return MatrixHelper.getMatrixX(view.getImageMatrix());
    }

    @Test
    public void dragAndFlingMoveTheImageThenTheMiddlePassRedrawsTheTilesWhereTheyStopped() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 300, 300, 0);
        touch(MotionEvent.ACTION_MOVE, 290, 305, 10);
        // Moving from (300,300) to (290,305) shifts the image by -10 across and +5 down.
        assertEquals(-10, x(), 0.001);
        assertEquals(5, MatrixHelper.getMatrixY(view.getImageMatrix()), 0.001);
        touch(MotionEvent.ACTION_MOVE, 280, 305, 20);
        touch(MotionEvent.ACTION_UP, 270, 305, 30);
        // Recorded at the lift, before the fling carries the image further left.
        float lifted = x();
        awaitMiddlePassWatching();

        idle(100);
        assertTrue(x() < lifted);
        // Ten seconds of clock lets the fling end, and a further second must leave x unchanged.
        idle(10000);
        float stopped = x();
        idle(1000);
        assertEquals(stopped, x(), 0);

        // Tiles are 540 px at scale 1; tile files are named id + 1.
        float y = MatrixHelper.getMatrixY(view.getImageMatrix());
        // Id 0 fills cells [0][0] and [1][1] and id 1 the other two, so 1.etp is expected top-left
        // and bottom-right and 2.etp top-right and bottom-left of the stopped position.
        String left = (int) stopped + ",";
        String right = (int) (stopped + 540) + ",";
        String top = String.valueOf((int) y);
        String bottom = String.valueOf((int) (y + 540));
        List<String> drawn = drawOverlayUntil("1.etp@" + left + top);
        // Comparing sets demands exactly these four, so no tile drawn at an older position may
        // remain.
        assertEquals(new HashSet<>(Arrays.asList("1.etp@" + left + top, "1.etp@" + right + bottom,
                "2.etp@" + right + top, "2.etp@" + left + bottom)), new HashSet<>(drawn));
    }

    @Test
    public void theMiddlePassLeavesOutATileThatFailsToDecode() throws Exception {
        try (FileWriter broken = new FileWriter(new File(TILES, "2.etp"))) {
            broken.write("not a picture");
        }
        // As on a device, a file that is no picture decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        touch(MotionEvent.ACTION_DOWN, 300, 300, 0);
        touch(MotionEvent.ACTION_UP, 300, 300, 10);
        awaitMiddlePassWatching();
        // This down comes 490 ms after the first lift, beyond the double-tap window, so the
        // gesture is a 10 px drag rather than a zoom.
        touch(MotionEvent.ACTION_DOWN, 300, 300, 500);
        touch(MotionEvent.ACTION_MOVE, 310, 300, 510);
        touch(MotionEvent.ACTION_UP, 310, 300, 520);

        // Only id 0's cells, shifted 10 px right, are drawn; the broken 2.etp gives nothing for id
        // 1.
        assertEquals(new HashSet<>(Arrays.asList("1.etp@10,0", "1.etp@550,540")),
                new HashSet<>(drawOverlayUntil("1.etp@10,0", "1.etp@550,540")));
    }

    private static int runningFlingThreads() {
        int running = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            running += thread instanceof MyImageView.MyThread ? 1 : 0;
        }
        return running;
    }

    @Test
    public void closingTheScreenStopsItsThreads() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 300, 300, 0);
        touch(MotionEvent.ACTION_UP, 300, 300, 10);
        awaitMiddlePassWatching();
        int flingThreads = runningFlingThreads();

        controller.pause().stop().destroy();
        for (Thread thread : new Thread[] {view.processthread, view.highprocessthread}) {
            // Each worker must end within two seconds of the activity's destruction.
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
        for (int wait = 0; wait < 200 && runningFlingThreads() == flingThreads; wait++) {
            Thread.sleep(10);
        }
        // Exactly one MyThread ends with the screen.
        assertEquals(flingThreads - 1, runningFlingThreads());
    }

    @Test
    public void doubleTapZoomsThreeTimesAboutTheTapAndTheHighPassDrawsTheCameraPhotos() throws Exception {
        File camera = new File(FileManerger.getCameraPath(activity));
        // The index names photo-a.png for id 0 and photo-b.png for id 1, one element per tile id,
        // and both photos go into the camera folder.
        Pictures.writePng(new File(camera, "photo-a.png"), 40, 30);
        Pictures.writePng(new File(camera, "photo-b.png"), 50, 30);
        try (FileWriter index = new FileWriter(new File(activity.getFilesDir(), FileManerger.INDEX_FILE_NAME))) {
            index.write("[\"photo-a.png\",\"photo-b.png\"]");
        }

        // Two taps at (100,100) 100 ms apart form a double tap.
        touch(MotionEvent.ACTION_DOWN, 100, 100, 0);
        touch(MotionEvent.ACTION_UP, 100, 100, 50);
        touch(MotionEvent.ACTION_DOWN, 100, 100, 150);
        touch(MotionEvent.ACTION_UP, 100, 100, 200);
        awaitMiddlePassWatching();
        idle(1000);

        // Zooming by 3 about the tap point (100,100) moves the origin to 100 - 3*100 = -200 on
        // both axes.
        assertEquals(3, MatrixHelper.getMatrixScal(view.getImageMatrix()), 0.001);
        assertEquals(-200, x(), 0.01);
        assertEquals(-200, MatrixHelper.getMatrixY(view.getImageMatrix()), 0.01);
        // At scale 3 tiles are 1620 px: the visible cells are column 0, id 0 above id 1. Each is
        // drawn from the photo the index names for its id, where its tile file was drawn.
        Set<String> drawn = new HashSet<>(drawOverlayUntil("photo-a.png@-200,-200", "photo-b.png@-200,1420"));
        assertTrue(drawn.containsAll(Arrays.asList("1.etp@-200,-200", "2.etp@-200,1420",
                "photo-a.png@-200,-200", "photo-b.png@-200,1420")));
        assertFalse(drawn.contains("photo-a.png@-200,1420"));

        // Moved on, the overlay drawn for the old matrix moves with the image until it is redrawn.
        awaitMiddlePassWatching();
        touch(MotionEvent.ACTION_DOWN, 500, 500, 300);
        // Moving from (500,500) to (470,520) shifts the image by (-30,+20) at the same scale 3.
        touch(MotionEvent.ACTION_MOVE, 470, 520, 310);
        final List<Matrix> matrices = new ArrayList<>();
        // The canvas records each matrix set during one draw; the second one set is the overlay's.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void setMatrix(Matrix matrix) {
                matrices.add(new Matrix(matrix));
                super.setMatrix(matrix);
            }
        });
        // The overlay was drawn under scale 3 at (-200,-200) and the image now sits at
        // (-230,-180); the current matrix times the inverse of the rendered one is a pure shift of
        // (-30,+20) at scale 1.
        Matrix overlay = matrices.get(1);
        assertEquals(1, MatrixHelper.getMatrixScal(overlay), 0.001);
        assertEquals(-30, MatrixHelper.getMatrixX(overlay), 0.01);
        assertEquals(20, MatrixHelper.getMatrixY(overlay), 0.01);
    }
}
