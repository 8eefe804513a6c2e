/*
 * Holds ranked rows for a RecyclerView and binds each to an inflated row layout. addLine appends
 * rows to an inner list whose size is the item count. onBindViewHolder writes the rank, count and
 * picture of a row into its MyViewHolder. Pictures with http paths are fetched by
 * DownloadImageTask and applied only if the view's tag still names that path, since RecyclerView
 * reuses holders across rows.
 */
package com.belvatia.tupinpin.tupinpin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ImageCountAdapter extends RecyclerView.Adapter {
    private LayoutInflater layoutInflater;
    private Context context;

    public ImageCountAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        updateItems = new UpdateItems();
    }

    /**
     * Rows are kept in call order and position p binds the p-th call, so callers add rows in
     * display order; index is shown as given, not derived from position.
     */
    public void addLine(int index, int num, String imagePath) {
        updateItems.setItem(index, num, imagePath);
    }

    /**
     * Append-only store of rows; the adapter reads arrayList directly by position.
     */
    private class UpdateItems {
        private class Item {
            public int index;
            public int num;
            public String imagePath;

            public Item(String imagePath) {
                this.imagePath = imagePath;
            }
            public Item(int index, int num, String imagePath) {
                this.index = index;
                this.num = num;
                this.imagePath = imagePath;
            }
        }
        ArrayList<Item> arrayList = new ArrayList<>();
        public UpdateItems() {
            super();
        }

        public void setItem(int index, int num,String imagePath) {
            arrayList.add(new Item(index, num, imagePath));
        }

        public int getSize() {
            return arrayList.size();
        }

    }
    private UpdateItems updateItems;

// 实现相关方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: the parent supplies layout params and RecyclerView
        // attaches the view itself.
        View view = layoutInflater.inflate(R.layout.image_select_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Log.v("测试序号", String.valueOf(position + 1));
        // A position past the stored rows leaves the holder showing what it held before.
        if(position < updateItems.getSize()) {
            UpdateItems.Item item = updateItems.arrayList.get(position);
            myViewHolder.tittle.setText("序号：" + String.valueOf(item.index));
            myViewHolder.tittle.setTextSize(20);
            myViewHolder.tittle.setTextColor(context.getResources().getColor(R.color.red_btn_bg_color));
            // Any path containing "http" is downloaded in the background. Anything else is passed
            // to setImageURI as a parsed Uri. The tag names the row's picture for a late download.
            myViewHolder.countImageview.setTag(item.imagePath);
            if (item.imagePath.contains("http")) {
                  new DownloadImageTask(myViewHolder.countImageview).execute(item.imagePath);
            }
            else myViewHolder.countImageview.setImageURI(Uri.parse(item.imagePath));
            myViewHolder.countNum.setText("个数：" + String.valueOf(item.num));
        }
    }

    @Override
    public int getItemCount() {
        // The count is read live from the stored list, so it includes every addLine call so far.
        return updateItems.getSize();
    }
    /**
     * Fetches and decodes the URL on a background thread. onPostExecute runs on the UI thread. Any
     * exception yields null, which clears the image, unless the view has been bound to another row.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * urldisplay is set in doInBackground and read in onPostExecute; AsyncTask orders these
         * calls, so the value is visible on the UI thread.
         */
        ImageView bmImage;
        String urldisplay;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            urldisplay = urls[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream on success or failure; decodeStream returns
            // null for data it cannot decode.
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // E.g. a holder bound to a.jpg and then rebound to b.jpg ignores the a.jpg result,
            // since its tag now reads b.jpg.
            if (urldisplay.equals(bmImage.getTag())) {
                bmImage.setImageBitmap(result);
            }
        }
    }

    // 定义 Holder 类集成 RecyclerView.ViewHolder
    static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per inflated row; tittle, countNum and countImageview are the
         * ones that onBindViewHolder fills.
         */
        private LinearLayout itemlayout;
        private TextView tittle;
        private TextView countNum;
        private ImageView countImageview;
        private ImageView img;

        public MyViewHolder(View itemView) {
            super(itemView);
            tittle = itemView.findViewById(R.id.CountTitle);
            itemlayout = itemView.findViewById(R.id.countitemlayout);
            countNum = itemView.findViewById(R.id.Countimagenum);
            countImageview = itemView.findViewById(R.id.CountimageView);
        }
    }
}
