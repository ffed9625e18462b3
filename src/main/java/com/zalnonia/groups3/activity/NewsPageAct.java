/*
 * An activity whose onCreate only runs the base Activity setup, setting no layout. Its click
 * handler has only a default case, so it takes no action for any view. Its list, adapter, data and
 * handler fields are not assigned in this code.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.zalnonia.groups3.adapter.NewsListAdapter;
import com.zalnonia.groups3.beans.NewsInfo;

import java.util.List;

public class NewsPageAct extends Activity implements View.OnClickListener{
     
     private ActController controler; 
     private Handler handler;
     /**咨询列表*/
     private ListView newslisListView;
     /**资讯列表适配器*/
     private NewsListAdapter newsListAdapter;
     private List<NewsInfo> newsAdapterList;
     
     
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
        }
     
     @Override
     public void onClick(View v) {
          switch (v.getId()) {
          default:
               break;
          }
     }
     
}
