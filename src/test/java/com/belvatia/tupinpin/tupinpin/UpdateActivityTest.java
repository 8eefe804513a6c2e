/*
 * Launches UpdateActivity through Robolectric and reads the texts of every card its RecyclerView
 * shows, in order. It then checks them against the two expected versions of the update log, so the
 * order of cards and of texts inside each card both matter.
 */
package com.belvatia.tupinpin.tupinpin;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    @Test
    public void showsOneCardPerVersionOfTheUpdateLog() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.updateRecyclerView);

        List<List<String>> cards = new ArrayList<>();
        // Only cards the RecyclerView has laid out after setup() are its children, so a card off
        // screen would be missing here.
        for (int i = 0; i < list.getChildCount(); i++) {
            LinearLayout card = (LinearLayout) list.getChildAt(i).findViewById(R.id.itemlayout);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < card.getChildCount(); j++) {
                // Every child of itemlayout is cast to TextView, so any other child view would
                // throw ClassCastException.
                texts.add(((TextView) card.getChildAt(j)).getText().toString());
            }
            cards.add(texts);
        }
        // List equality fails on an extra, missing or reordered card or text.
        assertEquals(Arrays.asList(
                Arrays.asList("版本号：1.0", "1. 拼图显示：拖动、双指缩放和双击放大", "2. 放大后用原图显示拼图块", "2018-03-01"),
                Arrays.asList("版本号：1.1", "1. 新增图片统计：按个数排列每种图片块", "2. 新增更新日志", "2018-05-01")),
                cards);
    }
}
