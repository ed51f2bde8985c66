/*
 * Adapter for MoniExamActivity's exam lists. activity.examType decides which column names each row
 * map uses and which table a delete affects. Each row's delete button gets an
 * ExamDeleteClickListener that carries the table, id column, position and exam id.
 * DeleteExamListener later reads items and the activity back through listener.adapter. items is
 * package-visible and is replaced by setItems or trimmed by removeItem.
 */
package com.valrora.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The adapter for {@link MoniExamActivity}.
 */
class MoniExamAdapter extends BaseAdapter {
   final MoniExamActivity activity;
   private Context context;
   List items;
   private LayoutInflater inflater;

   /**
    * Constructs a adapter for activity.
    *
    * @param activity the activity
    * @param context the context
    */
   public MoniExamAdapter(MoniExamActivity activity, Context context) {
      this.activity = activity;
      this.context = context;
      this.items = new ArrayList();
      this.inflater = LayoutInflater.from(context);
   }

   /**
    * Removes item of the specified position.
    *
    * @param position the specified position
    */
   public void removeItem(int position) {
      // Because position is an int, this removes by index and shifts later rows down by one. An
      // out-of-range index throws IndexOutOfBoundsException.
      this.items.remove(position);
   }

   /**
    * Sets items.
    *
    * @param items the specified items
    */
   public void setItems(List items) {
      // Shares the caller's list rather than copying it, so removeItem also changes that list.
      this.items = items;
   }

   public int getCount() {
      return this.items.size();
   }

   public Object getItem(int position) {
      return position;
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated on every call, so each row always gets a fresh button and listener.
      View listItem = this.inflater.inflate(R.layout.moni_listview_item, null);
      TextView nameView = (TextView)listItem.findViewById(R.id.tv_moni_name_item);
      Button deleteButton = (Button)listItem.findViewById(R.id.bt_delete);
      String idColumn;
      String examId;
      Map row;
      String url;
      String tableName;
      // examType 1 selects the ChapterExercises columns and table, 2 selects ZhentiExam, and any
      // other value, including 0, falls to MockExam.
      if(this.activity.examType == 1) {
         row = (Map)this.items.get(position);
         Log.v("LM2", "" + row);
         nameView.setText((CharSequence)row.get("ChapterExercises_name"));
         url = (String)row.get("ChapterExercises_url");
         examId = (String)row.get("ChapterExercises_id");
         tableName = "ChapterExercisesTable";
         idColumn = "ChapterExercises_id";
      } else if(this.activity.examType == 2) {
         row = (Map)this.items.get(position);
         Log.v("LM2", "" + row);
         nameView.setText((CharSequence)row.get("ZhentiExam_name"));
         url = (String)row.get("ZhentiExam_url");
         examId = (String)row.get("ZhentiExam_id");
         tableName = "ZhentiExamTable";
         idColumn = "ZhentiExam_id";
      } else {
         row = (Map)this.items.get(position);
         Log.v("LM2", "" + row);
         nameView.setText((CharSequence)row.get("MockExam_name"));
         url = (String)row.get("MockExam_url");
         examId = (String)row.get("MockExam_id");
         tableName = "MockExamTable";
         idColumn = "MockExam_id";
      }

      // position is the row's index at draw time. After a delete, notifyDataSetChanged redraws the
      // rows and gives each one a current index.
      deleteButton.setOnClickListener(new ExamDeleteClickListener(this, tableName, idColumn, position, examId));
      return listItem;
   }
}
