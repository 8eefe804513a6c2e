/*
 * Builds a set of reference entries, each a Refer with an id and twelve ints read as four RGB
 * groups. The entries come from JSON in a flat or a nested form, or from a given list. After
 * loading, rankList keeps twelve sorted copies of the entries, one per dimension. findIdByRGB
 * picks the entry whose average colour lies nearest a given colour. getComparedArray uses the
 * sorted copies to keep only the entries that lie on the same side as a query item, relative to a
 * central entry, in every dimension.
 */
package com.belvatia.tupinpin.tupinpin;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageRefer {

    private static final int RED = 0;
    private static final int GREEN = 1;
    private static final int BLUE = 2;
    private static final int POSITION_0 = 0;
    private static final int POSITION_1 = 1;
    private static final int POSITION_2 = 2;
    private static final int POSITION_3 = 3;
    /**
     * Number of entries; showRankList uses it as its row count.
     */
    private int num = 0;
    ArrayList referList;
    /**
     * Slot i holds all entries sorted ascending by dimension i, which is group i/3 and colour i%3.
     */
    ArrayList[] rankLists = new ArrayList[12];
    Activity activity;

    public ImageRefer(Activity activity, String parmStrings) {
        this.activity = activity;
        referList = new ArrayList();
        setRefer(parmStrings);
        rankList();
    }
    /**
     * The third argument only selects this overload, which reads the nested JSON form.
     */
    public ImageRefer(Activity activity, String parmArray, int a) {
        this.activity = activity;
        referList = new ArrayList();
        setRefer2(parmArray);
        rankList();
    }
    public ImageRefer(Activity activity) {

    }
    /**
     * The list is copied, so later changes to the caller's list don't reach this instance, but the
     * Refer objects themselves are shared.
     */
    public ImageRefer(Activity activity, ArrayList referList) {
        this.activity = activity;
        num = referList.size();
        this.referList = new ArrayList(referList);
        rankList();
    }

    /**
     * Returns the ID of the entry whose colour, the mean of its four RED, GREEN and BLUE groups,
     * lies nearest to (R, G, B); 1 when there are no entries.
     */
    public int findIdByRGB(int R, int G, int B) {
        Refer nearest = null;
        double nearestDistance = 0;
        for (int i = 0; i < referList.size(); i++) {
            Refer refer = (Refer) referList.get(i);
            double r = getMeanOf(refer, RED) - R;
            double g = getMeanOf(refer, GREEN) - G;
            double b = getMeanOf(refer, BLUE) - B;
            double distance = r * r + g * g + b * b;
            // Strict < means the first entry wins a tie; squared distances pick the same nearest
            // entry as true distances would.
            if (nearest == null || distance < nearestDistance) {
                nearest = refer;
                nearestDistance = distance;
            }
        }
        if (nearest != null) {
            return nearest.getId();
        }
        return 1;
    }

    private double getMeanOf(Refer refer, int compoent) {
        // For GREEN this averages dimensions 1, 4, 7 and 10.
        return (refer.getDim(POSITION_0 * 3 + compoent) + refer.getDim(POSITION_1 * 3 + compoent)
                + refer.getDim(POSITION_2 * 3 + compoent) + refer.getDim(POSITION_3 * 3 + compoent)) / 4.0;
    }

    /**
     * Flat form: twelve numbers per entry, laid out group by group; with 25 numbers num is 2 and
     * the last number is ignored, and entry ids are their 0-based positions.
     */
    public void setRefer(String s) {
        ArrayList referparmList = new ArrayList();
        if (s != null) {
            try {
                JSONArray referParms = new JSONArray(s);
                num = referParms.length() / 12;
                for (int i = 0; i < num; i++) {
                    referparmList.add(referParms.get(i));
                    int [] referTotalParm = new int[12];
                    int t = 0;
                    for (int j = 0; j < 4; j++) {
                        for (int k = 0; k < 3; k++) {
                            referTotalParm[t++] = getRgbFormIntArray(i, j, k, referParms);
                        }
                    }
                    Refer refer = new Refer(i, referTotalParm);
                    referList.add(refer);
                }
            } catch (JSONException e) { show("JSON数据错误");
                e.printStackTrace();}
        }
    }
    /**
     * Nested form: each entry is four arrays of three numbers, one array per RGB group.
     */
    public void setRefer2(String array) {
        ArrayList referparmList = new ArrayList();
        if (array != null) {
            try {
                JSONArray referParms = new JSONArray(array);
                num = referParms.length();
                for (int i = 0; i < referParms.length(); i++) {
                    int [] referTotalParm = new int[12];
                    int t = 0;
                    for (int j = 0; j < 4; j++) {
                        for (int k = 0; k < 3; k++) {
                            referTotalParm[t++] = (Integer) ((JSONArray) ((JSONArray)referParms.get(i)).get(j)).get(k);
                        }
                    }
                    Refer refer = new Refer(i, referTotalParm);
                    referList.add(refer);
                }
            } catch (JSONException e) { show("JSON数据错误");
                // Only the entries read before the error count.
                num = referList.size();
                e.printStackTrace();}
        }
    }

    private int getRgbFormIntArray(int count, int refer, int compoent, JSONArray parm) { //refer from 0 to 3; compoent from 0 to 2
        // E.g. entry 1, group 2, BLUE gives 12 + 6 + 2 = 20.
        int pos = count * 12 + refer * 3 + compoent;
        try {
            return (Integer) parm.get(pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the position cannot be read, so that dimension becomes -1.
        return -1;
    }

    private void rankList() {
        for (int i = 0; i < 12; i++) {
            // Each copy is sorted on its own; Collections.sort is stable, so entries with equal
            // values stay in referList order.
            ArrayList arrayList = new ArrayList(referList);
            Collections.sort(arrayList, new MyComprator(i));
            rankLists[i] = arrayList;
        }
    }
    class MyComprator implements Comparator {
        int i = 0;
        MyComprator (int i) {
            this.i = i;
        }


        @Override
        public int compare(Object o1, Object o2) {
            // Ascending by dimension i; Integer.compare avoids the overflow that subtracting two
            // ints could cause.
            return Integer.compare(((Refer)o1).getDim(i), ((Refer)o2).getDim(i));
        }
    }


    /**
     * Finds an entry by id rather than by reference and returns its position, or -1; this List
     * overload lets subList views be searched.
     */
    private int IsArrayContains( List compareArray, Refer  item) {
            int itemID = item.getId();
        for (int i = 0; i < compareArray.size(); i++) {
            if (((Refer)compareArray.get(i)).getId() == itemID) {
                return i; } }
            return -1;
            }

    private int IsArrayContains( ArrayList compareArray, Refer item) {
        int itemID = item.getId();
        for (int i = 0; i < compareArray.size(); i++) {
            if (((Refer)compareArray.get(i)).getId() == itemID) {
                return i; } }
        return -1;
    }


    /**
     * Needs at least one entry, because the pivot is read by index: it is the entry at size/2 in
     * rankLists[0], so with 5 entries it is the third smallest in dimension 0.
     */
    public ArrayList getComparedArray(Refer item) {
        ArrayList rusultArray = new ArrayList();
        Refer compareItem = (Refer) rankLists[0].get(rankLists[1].size()/2);
        boolean isFirstDimension = true;
        for(int i = 0; i < 12; i++) {
            Refer fatherItem;
            int startID;
            int endID;
            // Every rankList holds the same entries, so the pivot is always found and fatherItem
            // is the pivot itself.
            fatherItem = (Refer) rankLists[i].get(IsArrayContains(rankLists[i], compareItem));
            startID = IsArrayContains(rankLists[i], compareItem);
            // If the item lies below the pivot, the range runs from the start up to and including
            // the pivot; otherwise it runs from the pivot to the end, so a tie goes to the upper
            // side.
            if (fatherItem.getDim(i) > item.getDim(i) ) {
                endID = startID;
                startID = 0;
            }
            else {
                endID = rankLists[i].size() - 1;
            }
            List compareArray = rankLists[i].subList(startID, endID + 1);
            if (isFirstDimension) {
                // The first dimension seeds the result with its range, in dimension-0 order.
                for (int j = startID; j <= endID; j++) {
                    rusultArray.add( rankLists[i].get(j));
                }
            }
            else {
                ArrayList arrayList = new ArrayList();
                // Later dimensions keep only the entries also in their own range, so the result is
                // the intersection over all twelve and stays in dimension-0 order; e.g. with 5
                // entries and an item below the pivot in dimension 0, ranks 0 to 2 seed the
                // result.
                for (int j = 0; j < rusultArray.size(); j++) {
                   if( IsArrayContains(compareArray, (Refer)rusultArray.get(j)) != -1 ) {
                       arrayList.add( ((Refer)rusultArray.get(j) ));
                   }
                }
                rusultArray = new ArrayList(arrayList);
            }
            if (isFirstDimension)
                Log.v("测试","添加了：" + String.valueOf(rusultArray.size()));
            else {
                Log.v("测试","剩下了：" + String.valueOf(rusultArray.size()) + "\n");
            }
            isFirstDimension = false;


        }

        return  rusultArray;
    }

    private void show(String s) {
    }
    private void show(int num) {
        show(String.valueOf(num));
    }
    public void showRankList() {
        String s = "";
        // Row i lists the id at rank i for each of the twelve dimensions, so num must not exceed
        // the list sizes.
        for(int i = 0; i < num; i++) {
            for(int j = 0; j < 12; j++) {
                Refer refer = (Refer) rankLists[j].get(i);
                String id =String.valueOf(refer.getId());
                // Zero-pads ids to four digits, so 7 becomes 0007; longer ids are left as they
                // are.
                for (int k =0; k < ( 4 - String.valueOf(refer.getId()).length() ); k++) {
                    id = "0" + id;
                }
                s += id;
                s += " ";
            }
            s += "\n";
        }
        show(s);
    }

}
