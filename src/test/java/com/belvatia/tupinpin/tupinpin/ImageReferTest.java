/*
 * Builds ImageRefer from a flat JSON list of 12 values per entry, from a nested list of four RGB
 * triples per entry, or from Refer objects, and checks its per-dimension rankings in rankLists,
 * the candidate narrowing of getComparedArray and the nearest-mean-colour lookup of findIdByRGB.
 */
package com.belvatia.tupinpin.tupinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageReferTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /** Each entry's 4 positions hold the same RED, GREEN, BLUE group. */
    private static String flat(int[]... groups) {
        List<Integer> values = new ArrayList<>();
        for (int[] group : groups) {
            for (int position = 0; position < 4; position++) {
                // flat({5,1,9}) yields 5,1,9 four times over, 12 values.
                values.addAll(Arrays.asList(group[0], group[1], group[2]));
            }
        }
        return values.toString();
    }

    private static List<Integer> ids(List<?> refers) {
        List<Integer> ids = new ArrayList<>();
        for (Object refer : refers) {
            ids.add(((Refer) refer).getId());
        }
        return ids;
    }

    @Test
    public void flatAndNestedFormsGiveTheSameRanks() {
        // Appending ",4,4,4" adds three values after the last full entry; the flat form must drop
        // that partial entry for its ranks to match the nested form's three ids.
        String flatWithPartialEntry = flat(new int[] {5, 1, 9}, new int[] {3, 8, 2}, new int[] {7, 4, 6})
                .replace("]", ",4,4,4]");
        String nested = "[[[5,1,9],[5,1,9],[5,1,9],[5,1,9]],"
                + "[[3,8,2],[3,8,2],[3,8,2],[3,8,2]],"
                + "[[7,4,6],[7,4,6],[7,4,6],[7,4,6]]]";
        // Red values 5,3,7 rank ids 1,0,2, green 1,8,4 rank 0,2,1, blue 9,2,6 rank 1,2,0;
        // dimension d uses colour d % 3.
        List<List<Integer>> byColour = Arrays.asList(
                Arrays.asList(1, 0, 2), Arrays.asList(0, 2, 1), Arrays.asList(1, 2, 0));

        for (ImageRefer refer : new ImageRefer[] {
                new ImageRefer(activity, flatWithPartialEntry), new ImageRefer(activity, nested, 0)}) {
            for (int dim = 0; dim < 12; dim++) {
                assertEquals("dimension " + dim, byColour.get(dim % 3), ids(refer.rankLists[dim]));
            }
        }
    }

    @Test
    public void aLargeSetWithEqualValuesIsRankedInOrder() {
        // Seed 1 fixes the data; 5000 values drawn from 0..255 per dimension force many ties, so
        // the check is for non-decreasing order.
        Random random = new Random(1);
        ArrayList<Refer> refers = new ArrayList<>();
        for (int id = 0; id < 5000; id++) {
            int[] dims = new int[12];
            for (int dim = 0; dim < 12; dim++) {
                dims[dim] = random.nextInt(256);
            }
            refers.add(new Refer(id, dims));
        }

        ImageRefer imageRefer = new ImageRefer(activity, refers);

        for (int dim = 0; dim < 12; dim++) {
            for (int rank = 1; rank < refers.size(); rank++) {
                // Elements come back untyped and are cast to Refer.
                assertTrue(((Refer) imageRefer.rankLists[dim].get(rank - 1)).getDim(dim)
                        <= ((Refer) imageRefer.rankLists[dim].get(rank)).getDim(dim));
            }
        }
    }

    @Test
    public void comparedArrayKeepsTheEntriesOnTheItemsSideOfThePivotInEveryDimension() {
        // Dimensions 0..5 rank the IDs 0,1,2,3 and dimensions 6..11 rank them 1,3,2,0; the pivot is
        // entry 2, at rank 2 in every dimension.
        int[][] values = {{10, 40}, {20, 10}, {30, 30}, {40, 20}};
        ArrayList<Refer> refers = new ArrayList<>();
        for (int id = 0; id < values.length; id++) {
            refers.add(new Refer(id, dims(values[id][0], values[id][1])));
        }
        // For (35,25), ranks 2..3 of dimensions 0..5 are ids 2,3 and ranks 0..2 of 6..11 are ids
        // 1,3,2, overlapping in 2 and 3; for (15,45), ids 0,1,2 and 2,0 overlap in 0 and 2.
        ImageRefer imageRefer = new ImageRefer(activity, refers);

        // Above the pivot in 0..5 (ranks 2..3), below it in 6..11 (ranks 0..2).
        assertEquals(Arrays.asList(2, 3), ids(imageRefer.getComparedArray(new Refer(9, dims(35, 25)))));
        // Below the pivot in 0..5 (ranks 0..2), above it in 6..11 (ranks 2..3).
        assertEquals(Arrays.asList(0, 2), ids(imageRefer.getComparedArray(new Refer(9, dims(15, 45)))));
    }

    private static int[] dims(int first, int last) {
        int[] dims = new int[12];
        Arrays.fill(dims, 0, 6, first);
        Arrays.fill(dims, 6, 12, last);
        return dims;
    }

    @Test
    public void findIdByRGBPicksTheEntryWhoseMeanColourIsNearest() {
        // Entry 0 holds (0,0,0) twice and (120,120,120) twice: its mean colour is (60,60,60).
        String entries = "[0,0,0,0,0,0,120,120,120,120,120,120,"
                + flat(new int[] {100, 100, 100}, new int[] {200, 20, 20}).substring(1);
        // Dropping the leading "[" of the flat string appends entries 1 and 2 after the
        // hand-written entry 0.
        ImageRefer imageRefer = new ImageRefer(activity, entries);

        // (70,70,70) is 10 per channel from entry 0's mean but 30 from entry 1's, so entry 0 wins
        // even though none of its positions holds 60.
        assertEquals(0, imageRefer.findIdByRGB(70, 70, 70));
        assertEquals(1, imageRefer.findIdByRGB(105, 95, 100));
        assertEquals(2, imageRefer.findIdByRGB(190, 30, 25));
    }
}
