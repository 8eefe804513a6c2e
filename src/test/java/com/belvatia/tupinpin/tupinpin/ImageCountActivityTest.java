/*
 * Runs ImageCountActivity under Robolectric with a matrix extra, waits for its background loader,
 * and checks the list of distinct ids ranked by how often they occur, each row showing its tile
 * file; a malformed matrix leaves the progress dialog up. The adapter is also driven by hand with
 * rows whose tiles are fetched from a local HTTP server, including a holder rebound before its
 * first download ends. Tile PNGs are written with Pictures and removed after each test.
 */
package com.belvatia.tupinpin.tupinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCountActivityTest {
    /**
     * With urlPathName "" the activity reads its tile files from this folder, which is where the
     * tests write them.
     */
    private static final File TILES = new File("/mnt/sdcard/example");

    @After
    public void removeTiles() {
        // Only the names the ranking test writes; deleting an absent file just returns false.
        for (String name : new String[] {"1.etp", "4.etp", "6.etp"}) {
            new File(TILES, name).delete();
        }
    }

    private ImageCountActivity launch(String mat) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCountActivity.class)
                .putExtra("mat", mat).putExtra("urlPathName", "");
        ImageCountActivity activity = Robolectric.buildActivity(ImageCountActivity.class, intent).setup().get();
        // Joining the loader thread waits for the matrix to be counted, and idling the main looper
        // then runs whatever it posted, so the views are filled before any assertion.
        activity.loadMatThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Bitmap picture(View row) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) row.findViewById(R.id.CountimageView)).getDrawable();
        // Null while no drawable is set yet, which the download tests poll for.
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void showsEachIdRankedByCountWithItsTile() throws Exception {
        // Tile files are named id + 1; each has its own width to tell which one a row shows.
        int[][] rankCountFileWidth = {{1, 2, 4, 7}, {2, 1, 6, 8}, {3, 1, 1, 9}};
        // Columns are rank, count, tile file number and width: in [[3,5],[3,0]] id 3 occurs twice
        // and ranks first with 4.etp, then id 5 with 6.etp and id 0 with 1.etp, once each.
        for (int[] row : rankCountFileWidth) {
            Pictures.writePng(new File(TILES, row[2] + ".etp"), row[3], 5);
        }
        ImageCountActivity activity = launch("[[[3],[5]],[[3],[0]]]");

        // The header counts all 4 cells of the 2x2 matrix.
        assertEquals("所有的图片块为：4块", activity.topTextview.getText().toString());
        RecyclerView list = activity.recyclerView;
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals("序号：" + rankCountFileWidth[i][0], text(row, R.id.CountTitle));
            assertEquals("个数：" + rankCountFileWidth[i][1], text(row, R.id.Countimagenum));
            assertEquals(rankCountFileWidth[i][3], picture(row).getWidth());
        }
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void badMatrixLeavesTheProgressDialogShowing() throws Exception {
        // "[[3]," is not valid JSON, so the load fails before an adapter is set.
        ImageCountActivity activity = launch("[[3],");

        assertNull(activity.recyclerView.getAdapter());
        assertTrue(activity.progressDialog.isShowing());
    }

    @Test
    public void remoteTileIsDownloadedInTheBackground() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tile.png", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                Pictures.writePng(out, 9, 6);
            }
        });
        server.start();
        int closedPort;
        // A socket bound and closed at once leaves a port with no listener, so the first row's
        // download is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, server.getAddress().getAddress())) {
            closedPort = socket.getLocalPort();
        }
        try {
            ImageCountActivity activity = launch("[[[1]]]");
            ImageCountAdapter adapter = new ImageCountAdapter(activity);
            adapter.addLine(1, 1, "http://127.0.0.1:" + closedPort + "/tile.png");
            adapter.addLine(2, 1, "http://127.0.0.1:" + server.getAddress().getPort() + "/tile.png");
            FrameLayout parent = new FrameLayout(activity);
            View[] rows = new View[2];
            for (int i = 0; i < 2; i++) {
                // Each row is created and bound by hand with its own holder, with no RecyclerView
                // laying them out.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
                adapter.onBindViewHolder(holder, i);
                rows[i] = holder.itemView;
            }
            // Polls for up to 500 turns of 10 ms, idling the main looper each turn so a result
            // posted to it reaches the view.
            for (int wait = 0; wait < 500 && picture(rows[1]) == null; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(9, picture(rows[1]).getWidth());
            assertEquals(6, picture(rows[1]).getHeight());
            // The refused download leaves its row without a picture, and no exception reaches the
            // test.
            assertNull(picture(rows[0]));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aLateDownloadDoesNotReachARowThatItsHolderNoLongerShows() throws Exception {
        // The latches let the test hold back the second response until it has checked the holder.
        CountDownLatch secondAsked = new CountDownLatch(1);
        CountDownLatch secondServed = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // 1.png is served at once at width 7, 2.png only after release at width 9.
            boolean second = exchange.getRequestURI().getPath().equals("/2.png");
            if (second) {
                secondAsked.countDown();
                try {
                    secondServed.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                Pictures.writePng(out, second ? 9 : 7, 6);
            }
        });
        server.start();
        try {
            ImageCountActivity activity = launch("[[[1]]]");
            ImageCountAdapter adapter = new ImageCountAdapter(activity);
            String site = "http://127.0.0.1:" + server.getAddress().getPort();
            adapter.addLine(1, 2, site + "/1.png");
            adapter.addLine(2, 1, site + "/2.png");
            // Scrolled on, the holder of the first row is bound to the second before its download ends.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, 0);
            // The same holder is rebound to row 1 while row 0's download may still be running.
            adapter.onBindViewHolder(holder, 1);
            secondAsked.await();
            // Any result of the first download posted by now runs here; it must not land in the
            // holder, which now shows row 1.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(picture(holder.itemView));

            secondServed.countDown();
            for (int wait = 0; wait < 500 && picture(holder.itemView) == null; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Width 9, not 7, proves the picture is row 1's.
            assertEquals(9, picture(holder.itemView).getWidth());
        } finally {
            // Counted down again so that, after a failed assertion, the handler waiting on it
            // returns and stop can end the server.
            secondServed.countDown();
            server.stop(0);
        }
    }
}
