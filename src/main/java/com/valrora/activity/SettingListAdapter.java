/*
 * Fixed list of five setting labels for SettingActivity, each shown with a radio button. The rows
 * for skin settings and change password hide the button. Items are built once in the constructor
 * and there is no setter, so the list never changes.
 */
package com.valrora.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SettingListAdapter extends BaseAdapter {
   final SettingActivity activity;
   private Context context;
   private List items;
   private LayoutInflater inflater;

   public SettingListAdapter(SettingActivity activity, Context context) {
      this.activity = activity;
      this.context = context;
      this.items = new ArrayList();
      HashMap map1 = new HashMap();
      // The order of the adds fixes each label's position in the list, from 0 to 4.
      map1.put("textItem", "先择科目");
      this.items.add(map1);
      HashMap map2 = new HashMap();
      map2.put("textItem", "答题后跳转");
      this.items.add(map2);
      HashMap map3 = new HashMap();
      map3.put("textItem", "皮肤设置");
      this.items.add(map3);
      HashMap map4 = new HashMap();
      map4.put("textItem", "数据库操作");
      this.items.add(map4);
      HashMap map5 = new HashMap();
      map5.put("textItem", "修改密码");
      this.items.add(map5);
      this.inflater = LayoutInflater.from(context);
   }

   public int getCount() {
      return this.items.size();
   }

   public Object getItem(int position) {
      return Integer.valueOf(position);
   }

   public long getItemId(int position) {
      return (long)position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      // Each call inflates a new row, so a button hidden with GONE never carries over to another
      // row.
      View listItem = this.inflater.inflate(R.layout.setting_listview_item, null);
      RadioButton rb_setting = (RadioButton)listItem.findViewById(R.id.rb_setting_flag);
      TextView tv_setting = (TextView)listItem.findViewById(R.id.tv_setting_name);
      Map temp = (Map)this.items.get(position);
      String text = (String)temp.get("textItem");
      tv_setting.setText(text);
      // Rows are matched by their label text; renaming "皮肤设置" or "修改密码" in the constructor needs
      // the same change here, or the radio button shows again.
      if(text.equals("皮肤设置") || text.equals("修改密码")) {
         rb_setting.setVisibility(View.GONE);
      }

      return listItem;
   }
}
