/*
 * Launches MainActivity under Robolectric and checks what MyImageView draws, with Pictures listing
 * each bitmap drawn as file@x,y inside a target bitmap: a 2x2 matrix gives 540 px cells in a 1080
 * px square, a tile that fails to decode is skipped, no extra gives a random 50x20 mosaic, and the
 * two buttons start the count and update screens. Tile files are removed after each test.
 */
package com.belvatia.tupinpin.tupinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rows {1,2} and {2,1}; ids 1 and 2 are drawn from 2.etp and 3.etp.
     */
    private static final String MAT = "[[[1],[2]],[[2],[1]]]";
    private static final File TILES = new File("/mnt/sdcard/belvatia");

    @After
    public void removeTiles() {
        new File(TILES, "2.etp").delete();
        new File(TILES, "3.etp").delete();
    }

    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent withMat() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("mat", MAT).putExtra("urlPathName", "set1");
    }

    @Test
    public void drawsTheTileOfEachIdInItsCellsAndShowsTheMatrix() throws Exception {
        // Tile files are named id + 1.
        Pictures.writePng(new File(TILES, "2.etp"), 10, 10);
        Pictures.writePng(new File(TILES, "3.etp"), 20, 20);
        MainActivity activity = launch(withMat());

        String screen = Pictures.draw(activity.myImageView);

        // Column gives x and row gives y: id 1 sits at [0][0] and [1][1], so 2.etp lands at 0,0
        // and 540,540, and id 2 at 540,0 and 0,540.
        assertEquals(Arrays.asList("2.etp@0,0", "2.etp@540,540", "3.etp@540,0", "3.etp@0,540"),
                Pictures.drawnInto("Bitmap (1080 x 1080)", screen));
        // The last dialog shown is closed by the end of setup.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The matrix text view shows the image matrix in its short string form.
        assertEquals(activity.myImageView.getImageMatrix().toShortString(),
                ((TextView) activity.findViewById(R.id.matTextView)).getText().toString());
    }

    @Test
    public void aTileThatFailsToDecodeIsLeftOut() throws Exception {
        Pictures.writePng(new File(TILES, "2.etp"), 10, 10);
        try (FileWriter broken = new FileWriter(new File(TILES, "3.etp"))) {
            broken.write("not a picture");
        }
        // As on a device, a file that is no picture decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainActivity activity = launch(withMat());

        // The cells of id 2 stay empty rather than failing the whole drawing.
        assertEquals(Arrays.asList("2.etp@0,0", "2.etp@540,540"),
                Pictures.drawnInto("Bitmap (1080 x 1080)", Pictures.draw(activity.myImageView)));
    }

    @Test
    public void withoutMatShowsARandomFiftyByTwentyMosaic() {
        MainActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        int[][] matlist = activity.myImageView.matlist;
        assertEquals(50, matlist.length);
        for (int[] row : matlist) {
            assertEquals(20, row.length);
            for (int id : row) {
                assertTrue(id >= 1 && id <= 1000);
            }
        }
        List<String> drawn = Pictures.drawnInto("Bitmap (1080 x 2700)", Pictures.draw(activity.myImageView));
        // Twenty columns across 1080 px make 54 px cells, so 50 rows fill 2700 px and all 1000
        // cells are listed; the last cell, row 49 column 19, lies at 19*54 = 1026, 49*54 = 2646.
        assertEquals(1000, drawn.size());
        assertTrue(drawn.contains((matlist[49][19] + 1) + ".etp@1026,2646"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buttonsOpenTheCountOfTheShownMatrixAndTheUpdateLog() {
        MainActivity activity = launch(withMat());

        activity.findViewById(R.id.countButton).performClick();
        Intent count = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCountActivity.class.getName(), count.getComponent().getClassName());
        // Parsing and writing back keep the one-element cell form, so the same string comes out.
        assertEquals(MAT, count.getStringExtra("mat"));
        assertEquals("set1", count.getStringExtra("urlPathName"));

        activity.findViewById(R.id.updateButton).performClick();
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
