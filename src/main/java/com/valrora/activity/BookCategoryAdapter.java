/*
 * Feeds a list view with handout categories, one row per map in items, each showing the category
 * name beside a fixed book icon. The list starts empty and is replaced wholesale through setItems.
 * getView reads each row's map by position, and drawing a row also writes that row's category id
 * back into the owning BookCategoryActivity.
 */
package com.valrora.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BookCategoryAdapter extends BaseAdapter {
	final BookCategoryActivity activity;
    private Context context;
    private List items;
    private LayoutInflater inflater;
    public BookCategoryAdapter(BookCategoryActivity activity,Context context){
    	super();
    	this.activity = activity;
        this.context=context;
        this.items=new ArrayList();
        inflater=LayoutInflater.from(context);
    }
    /**
     * Replaces the list reference rather than copying it. The adapter does not notify its view
     * here, so a redraw must be triggered separately.
     */
    public void setItems(List items) {
        this.items=items;
    }
    
    @Override
    public int getCount() {   
        return items.size(); 
    }                            
    @Override
    public Object getItem(int position) {
        return position;//返回当前点击的位置
    }                                    
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View itemView=inflater.inflate(R.layout.media_listview_item, null);
        TextView tvCategoryName=(TextView)itemView.findViewById(R.id.tv_teach_name);
        ImageView ivImageView=(ImageView)itemView.findViewById(R.id.iv_media_pic);
        ivImageView.setBackgroundResource(R.drawable.book);

        final Map item=(Map)items.get(position);
        Log.v("LM2","" + item);
        tvCategoryName.setText((CharSequence)item.get("handoutCategory_name"));
        final String ver = (String)item.get("handout_ver");
        // This runs on each render, so currentCategoryId holds the id of the row most recently
        // drawn.
        activity.currentCategoryId = (String)item.get("handoutCategory_id");
        return itemView;
    }
}
