/*
 * Shows version-history entries from the R.xml.update resource in a RecyclerView. The constructor
 * parses that resource once through readXML into an UpdateItems list of Item objects, each holding
 * a version code, a date and detail strings. getItemCount reports that list's size, and
 * onBindViewHolder rebuilds a row from the Item at its position. MyViewHolder caches the title
 * TextView and the LinearLayout that detail lines are added to.
 */
package com.belvatia.tupinpin.tupinpin.MyViews;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatia.tupinpin.tupinpin.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    private UpdateItems updateItems;
    /**
     * readXML must run after context is stored, because it reads resources through it.
     */
    public MyAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        updateItems=readXML();
    }


    //利用上述的构造函数中，存入的context，调用LayoutInflater中的from方法得到实例。  

    //利用inflate方法将item的xml文件传递给MyViewHolder

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.recycleview_item_layout, parent, false);
        return new MyViewHolder(view);

    }

    //给显示元素进行赋值  
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Log.v("测试序号", String.valueOf(position+1));
        // getItemCount returns this same size, so positions RecyclerView passes normally satisfy
        // this check.
        if(position<updateItems.getSize()) {
            // Holders are recycled, so every child after the first is removed before this item's
            // lines are added; otherwise lines from an earlier binding would pile up. On a fresh
            // row the count is 0 and nothing is removed.
            myViewHolder.itemlayout.removeViews(1,(myViewHolder.itemlayout.getChildCount()-1));
            UpdateItems.Item item=(UpdateItems.Item)updateItems.arrayList.get(position);
            Log.v("update测试-tittle",item.versioncode);
            myViewHolder.tittle.setText("版本号："+item.versioncode);
            myViewHolder.tittle.setTextSize(20);
            myViewHolder.tittle.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            // Numbers details from 1: an Item with details A and B yields lines "1. A" and "2. B".
            for(int i=0;i<item.getSize();i++){
                String item_2=(String) item.details.get(i);
                TextView textView = new TextView(context);
                textView.setText((i+1)+". "+item_2);
                textView.setTextColor(context.getResources().getColor(R.color.colorupdateTEXT));
                textView.setTextSize(17);
                Log.v("update测试-content",item_2);
                myViewHolder.itemlayout.addView(textView);
            }
            // The date goes last, right-aligned, with 50 pixels of top padding separating it from
            // the details.
            TextView textView = new TextView(context);
            textView.setText(item.date);
            textView.setGravity(Gravity.RIGHT);
            textView.setPadding(0,50,0,0);
            myViewHolder.itemlayout.addView(textView);
        }
    }

    //得到数据元素要显示的个数  
    @Override
    public int getItemCount() {
        return updateItems.getSize();
    }

    //定义自己的ViewHolder  
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tittle;
        private ImageView img;
        private LinearLayout itemlayout;

        //得到实例，为每个显示元素定义实例  
        public MyViewHolder(View view) {
            super(view);
            tittle = view.findViewById(R.id.UpdateTitle);
            itemlayout=view.findViewById(R.id.itemlayout);
        }
    }
    /**
     * Walks the pull-parser events of R.xml.update. When the current name is version, its code
     * attribute becomes the current version, and a date attribute, if present, is stored for it.
     * Each text event becomes a detail of the current version, so text before any version tag is
     * filed under the initial code "nuller".
     */
    private UpdateItems readXML(){
        UpdateItems  updateItems=new UpdateItems();
        XmlResourceParser xmlResourceParser=context.getResources().getXml(R.xml.update);
        int event=-1;
        String version="nuller";
        try {
            event = xmlResourceParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        while (event!= XmlPullParser.END_DOCUMENT){
            String name="";
            // getName returns null for text events, so name stays empty and the text branch can be
            // reached.
            if(xmlResourceParser.getName()!=null) {
                name=xmlResourceParser.getName();
                Log.v("Xml测试","正在遍历："+name);
            }
            if(name.equals("version")){
                version=xmlResourceParser.getAttributeValue(null,"code");
                String date=xmlResourceParser.getAttributeValue(null,"date");
                Log.v("Xml测试","日期："+date);
                if(date!=null)
                updateItems.setDate(version,date);
                Log.v("Xml测试","找到了："+version);
            }
            else if(event==XmlResourceParser.TEXT){
                String content=xmlResourceParser.getText();
                Log.v("Xml测试","找到-了："+content);
                updateItems.setItem(version,content);
            }
            try {
                // Exceptions while advancing are printed and the loop goes on.
                event=xmlResourceParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("Xml测试","-----------------------");
        }
        xmlResourceParser.close();
        Log.v("Xml测试","初始");
        return updateItems;
    }
    /**
     * Keeps Items in the order their version codes first arrive from the parser.
     */
    private class UpdateItems{
        public UpdateItems(){

        }
        ArrayList arrayList=new ArrayList();
        public int getSize(){
            return arrayList.size();
        }
        /**
         * Looks for an Item whose versioncode is the same reference (==) as versionCode and sets
         * its date; if none matches, appends a new Item carrying only the date.
         */
        public void setDate(String versionCode,String date){
            int i=0;
            for(;i<arrayList.size();i++){
                Item item=(Item)arrayList.get(i);
                if(item.versioncode==versionCode){
                    item.setDate(date);
                    return;
                }
            }
            Item item=new Item(versionCode);
            item.setDate(date);
            arrayList.add(item);
        }
        /**
         * Matches Items by reference as setDate does; when no Item matches, a new one holding just
         * this detail is appended.
         */
        public void setItem(String versionCode,String itemString){
            int i=0;
            Log.v("测试插入",itemString);
            for(;i<arrayList.size();i++){
                Item item=(Item)arrayList.get(i);
                if(item.versioncode==versionCode) {
                    if (itemString != null) {
                        item.addDetails(itemString);
                        return;
                    }
                }
            }
            Item item=new Item(versionCode);
            item.addDetails(itemString);
            arrayList.add(item);
        }
        /**
         * Details keep insertion order, which onBindViewHolder uses for numbering.
         */
        private class Item{
            public String versioncode;
            ArrayList details;
            public String date;
            public void setDate(String date){
                this.date=date;
            }
            public int getSize(){
                return details.size();
            }
            public Item(String versionCode){
                this.versioncode=versionCode;
                details=new ArrayList();
            }
            public void addDetails(String item){
                details.add(item);
            }
        }
    }
}
