/*
 * An activity whose onCreate only runs the base Activity setup and sets no layout. As a touch
 * listener it logs and consumes each event it receives. As a click listener it switches to the
 * album page through the controller when the title-bar home icon is clicked.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.adapter.NewsDetailAdapter;
import com.zalnonia.groups3.beans.NewsDetailInfo;

import java.util.List;

public class NewsDetailAct extends Activity implements View.OnTouchListener,View.OnClickListener{
     private ActController controler; 
     private Handler handler;
     /**详细资讯View*/
     private ListView detailsListView;
     /**资讯列表适配器*/
     private NewsDetailAdapter detailsAdapter;
     private List<NewsDetailInfo> detailsAdapterList;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
        }
     
     @Override
     //拦截TouckEvent系列事件,防止到达窗口背景组件 
     public boolean onTouch(View v, MotionEvent event){
          Log.e("a", "onTouch");
          return true;
     }
     
     @Override
     public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tittle_home:
             // Same home action as the other pages: the controller switches to the album page.
             controler.switchPageTo(AlbumPageAct.class,"album",null);
             break;
        default:
             break;
        }
     }
     
}
