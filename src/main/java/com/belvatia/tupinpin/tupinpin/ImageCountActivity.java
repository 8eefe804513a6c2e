/*
 * Shows how often each picture ID occurs in a grid passed in the launching Intent, ranked from
 * most to least frequent. onCreate builds the views, a progress dialog and a main-thread Handler,
 * then starts Loadmat. Loadmat parses the "mat" extra off the UI thread, tallies the IDs in
 * CountList and fills the adapter. Only after every row is added does it post a message. The
 * Handler then sets the total text, dismisses the dialog and attaches the adapter, so the list is
 * first shown complete. urlPathName is written and read only on the Loadmat thread.
 */
package com.belvatia.tupinpin.tupinpin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belvatia.tupinpin.tupinpin.MyViews.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageCountActivity extends AppCompatActivity {

    /**
     * Codes handled by mainHandler; any other code goes to the default branch and changes nothing
     * on screen.
     */
    private static final int MESSAGE_WHAT_RECYCLEVIEW_DATA_READY = 386;
    private static final int MESSAGE_WHAT_SET_TOP_TEXT = 534;
    SweetAlertDialog progressDialog;
    ImageCountAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    String urlPathName;
    Thread loadMatThread;
    Handler mainHandler;
    TextView topTextview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_count);
        topTextview = findViewById(R.id.imagecountTopTextview);
        recyclerView = findViewById(R.id.ImagesRecyclerView);
        adapter = new ImageCountAdapter(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        DialogHelper mDialogHelper = new DialogHelper(this);
        // The dialog is dismissed only in mainHandler, when a message with one of the two codes
        // above arrives.
        progressDialog = mDialogHelper.setProgressDialog("载入中", "请稍等");
        // Created here on the UI thread, so the Handler uses the main looper and handleMessage
        // runs on the UI thread even though Loadmat sends from its own thread.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_WHAT_SET_TOP_TEXT:
                        topTextview.setText((String)msg.obj);
                        // fall through: the top text message also shows the list
                    case MESSAGE_WHAT_RECYCLEVIEW_DATA_READY:
                        progressDialog.dismiss();
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.addItemDecoration(new SpaceItemDecoration(15));
                        recyclerView.setAdapter(adapter);
                        break;
                    default:
                        super.handleMessage(msg);
                        return;
                }
                super.handleMessage(msg);
            }
        };
        loadMatThread = new Loadmat();
        loadMatThread.start();
    }

    /**
     * Background worker: reads the Intent extras, turns "mat" into an int grid, then passes it to
     * onMatLoaded on the same thread.
     */
    public class Loadmat extends Thread {
        private static final String TAG ="My Thread ===> ";
        public void run(){
            Intent intent = getIntent();
            urlPathName = intent.getStringExtra("urlPathName");
            String mat = intent.getStringExtra("mat");
            if (mat != null) {
                if (mat != null) {
                    try {
                        int[][] fillColor;
                        // "mat" is a JSON array of rows, each row an array of cells, and each cell
                        // an array whose first number is the ID; [[[3],[5]],[[3],[0]]] gives
                        // {{3,5},{3,0}}, and extra numbers in a cell are ignored.
                        JSONArray photoArray = new JSONArray(mat);
                        int[] shape = new int[2];
                        shape[0] = photoArray.length();
                        // The width comes from row 0 alone and every row is read to that width; an
                        // empty outer array makes get(0) throw JSONException.
                        shape[1] = ( (JSONArray) photoArray.get(0)).length();
                        fillColor = new int[shape[0]][shape[1]];
                        for (int i = 0; i < shape[0]; i++) {
                            for (int j = 0; j < shape[1]; j++) {
                                fillColor[i][j] = ( (JSONArray) (( (JSONArray) photoArray.get(i)).get(j))).getInt(0);
                            }
                        }
                         onMatLoaded(fillColor);
                    } catch (JSONException e) {
                        // On any parse error the trace is printed and onMatLoaded is not called.
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Counts each ID, ranks the IDs by count, fills the adapter, then posts the top text. With
         * {{3,5},{3,0}}, cellNum is 4 and the rows are (1, 2, ID 3), (2, 1, ID 5), (3, 1, ID
         * 0).
         */
        private void onMatLoaded(int[][] fillColor) {
            int heightForColIndex = fillColor.length;
            int widthForRowIndex = fillColor[0].length;
            CountList countList = new CountList();
            // Counts cells, not distinct IDs, so a 30 by 40 grid reports 1200.
            int cellNum = heightForColIndex * widthForRowIndex;
            for (int i = 0; i < heightForColIndex; i++) {
                for (int j = 0; j < widthForRowIndex; j++) {
                    countList.addCount(fillColor[i][j]);
                }
            }
            // Sorted before the adapter is filled so that the running number j becomes each ID's
            // rank.
            countList.rankCount();
            Message message = new Message();
            message.what = MESSAGE_WHAT_SET_TOP_TEXT;
            message.obj = "所有的图片块为：" + String.valueOf(cellNum) + "块";
            int j = 0;
            for (CountList.CountItem item : countList.arrayList) {
                // An empty urlPathName selects the local file path, otherwise it names a folder in
                // the remote address; files are named ID + 1, so ID 0 maps to 1.etp or 1.jpg.
                if (urlPathName.equals("")) {
                    adapter.addLine(++j, item.imageNum, "/mnt/sdcard/example/" + String.valueOf(item.imageID + 1) + ".etp");
                } else {
                    adapter.addLine(++j, item.imageNum, "https://www.pictures.example/test/puzzle/picture/" + urlPathName + "/" + String.valueOf(item.imageID + 1) + ".jpg");
                }
            }
            // Sent only after the loop, so the Handler attaches an adapter that already holds
            // every row.
            mainHandler.sendMessage(message);
        }


        /**
         * Tally of IDs in first-seen order; addCount scans the list linearly, so each cell costs
         * time in proportion to the distinct IDs met so far.
         */
        private class CountList {
            public CountList() {
                super();
            }
            ArrayList<CountItem> arrayList = new ArrayList<CountItem>();
            /**
             * A repeated ID increments its existing item, and a new ID is appended with count 1,
             * so each ID appears once.
             */
            public void addCount(int imageID) {
                for (CountItem item : arrayList) {
                    if (item.imageID == imageID) {
                        item.imageNum ++;
                        return;
                    }
                }
                arrayList.add(new CountItem(imageID, 1));
            }

            private class CountItem {
                public int imageID;
                public int imageNum;
                public CountItem(int imageID, int imageNum) {
                    this.imageID = imageID;
                    this.imageNum = imageNum;
                }
            }

            public int size() {
                return arrayList.size();
            }

            /**
             * Orders items by count, highest first; ArrayList.sort is stable, so IDs with equal
             * counts keep the order in which they were first met in the grid.
             */
            public void rankCount() {
                        try {
                            arrayList.sort(new Comparator<CountItem>() {
                                @Override
                                public int compare(CountItem o1, CountItem o2) {
                                    if (o1.imageNum > o2.imageNum) {
                                        return -1;
                                    } else if (o1.imageNum < o2.imageNum) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // On failure an alert is requested through DialogHelper, and the rows
                            // are still added in whatever order the list then holds.
                            new DialogHelper(ImageCountActivity.this).setAlertDialog("异常提示", "排序异常请联系开发者！");
                        }
            }
        }
    }
}
