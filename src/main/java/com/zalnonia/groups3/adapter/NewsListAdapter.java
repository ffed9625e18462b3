/*
 * Binds a list of NewsInfo entries to rows of one shared layout that holds three sections (news,
 * song and album), making visible only the section that matches each entry's tag. getView inflates
 * a row once, caches its child views in a Container stored as the row's tag, and on reuse reads
 * them back instead of searching again. Album rows fetch their thumbnail through the
 * AsyncImageLoader passed in. The image view is tagged with the image path so the load callback
 * can find the right row inside the ListView given to the constructor.
 */
package com.zalnonia.groups3.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.AlbumInfo;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.beans.NewsInfo;
import com.zalnonia.groups3.common.AsyncImageLoader;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<NewsInfo> list;
    /**
     * Used only to look up an image view by its tag when an album thumbnail finishes loading, so
     * only rows inside this ListView can receive the image.
     */
    private ListView listView;
    private AsyncImageLoader asyncImageLoader;

    public NewsListAdapter(Context context, List<NewsInfo> list,AsyncImageLoader asyncImageLoader,ListView listView) {
        inflater = LayoutInflater.from(context);
        this.asyncImageLoader=asyncImageLoader;
        this.listView=listView;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Container con;
        // Only a fresh row pays for inflation and the findViewById lookups; recycled rows reuse
        // the Container kept in their tag.
        if (convertView == null) {
            // Inflating with no parent means the inflater does not apply the layout parameters of
            // the row's root element from XML.
            convertView = inflater.inflate(R.layout.news_news_row, null);
            con = new Container();
            con.newsTittle = (TextView) convertView.findViewById(R.id.news_news_tittle);
            con.newsIntro = (TextView) convertView.findViewById(R.id.news_news_content);
            con.newsTime = (TextView) convertView.findViewById(R.id.news_news_time);
            con.songsName = (TextView) convertView.findViewById(R.id.news_songs_row_name);
            con.songsTime = (TextView) convertView.findViewById(R.id.news_songs_publishtime);
            con.albumTittle = (TextView) convertView.findViewById(R.id.news_newsalbum_tittle);
            con.albumTime = (TextView) convertView.findViewById(R.id.news_newsalbum_time);
            con.albumImage = (ImageView) convertView.findViewById(R.id.news_newalbum_image);
            con.albumPlay = (TextView) convertView.findViewById(R.id.news_newsalbum_play);
            con.albumPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            con.songsPlay = (TextView) convertView.findViewById(R.id.news_songs_play);
            con.songsPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            convertView.setTag(con);
        } else {
            con = (Container) convertView.getTag();

        }
        // Every cached view and the list must be present before binding; otherwise the row is
        // returned as it was inflated or last bound.
        if (con != null && con.newsTittle != null && con.newsIntro != null && con.newsTime != null
                && con.songsName != null && con.songsTime != null
                && con.albumTittle != null && con.albumTime != null && con.albumImage != null
                && con.albumPlay != null && con.songsPlay != null && list != null) {
            // Each branch sets all three sections, because a recycled row may still show the
            // section of the entry it held before. getTag must be non-null since equals is called
            // on it, and a tag other than these three leaves the row's sections and text as they
            // were.
            if (list.get(position).getTag().equals("news")) {
                convertView.findViewById(R.id.news_album).setVisibility(View.GONE);
                convertView.findViewById(R.id.news_songs).setVisibility(View.GONE);
                convertView.findViewById(R.id.news_news).setVisibility(View.VISIBLE);
                con.newsTittle.setText(list.get(position).getTittle());
                con.newsIntro.setText(list.get(position).getLongintro());
                con.newsTime.setText(list.get(position).getPublishtime());
            } else if (list.get(position).getTag().equals("song")) {
                convertView.findViewById(R.id.news_album).setVisibility(View.GONE);
                convertView.findViewById(R.id.news_songs).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.news_news).setVisibility(View.GONE);
                // Song rows need a non-null MusicInfo, and only its name and time are shown.
                MusicInfo musicInfo = list.get(position).getMusicInfo();
                con.songsName.setText(musicInfo.getName());
                con.songsTime.setText(musicInfo.getTime());

            } else if (list.get(position).getTag().equals("album")) {
                convertView.findViewById(R.id.news_album).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.news_songs).setVisibility(View.GONE);
                convertView.findViewById(R.id.news_news).setVisibility(View.GONE);
                AlbumInfo albumInfo = list.get(position).getAlbumInfo();
                con.albumTittle.setText(albumInfo.getName());
                con.albumTime.setText(albumInfo.getPublishtime());
                String pathString = albumInfo.getSmallimg();
                // The path tag is set before loading so that the callback, which searches by equal
                // tag, reaches this row only while it still shows this album. If the row has been
                // recycled for another album, its tag differs and the result is not applied to it.
                con.albumImage.setTag(pathString);
                Drawable cacheDrawable = asyncImageLoader.loadDrawable(pathString, false, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                        if (imageViewByTag != null) {
                            imageViewByTag.setImageDrawable(imageDrawable);
                            // Positions 0, 8, 16 and so on request a garbage collection after
                            // their image is set.
                            if(position%8==0){
                                System.gc();
                            }
                        }
                    }
                });
                // A drawable returned at once is shown immediately; otherwise the image is cleared
                // so a recycled row does not keep the previous album's picture while the load is
                // pending.
                if (cacheDrawable != null) {
                    con.albumImage.setImageDrawable(cacheDrawable);
                } else {
                    con.albumImage.setImageDrawable(null);
                }
            }
        }
        return convertView;
    }
    /**
     * Holder for one row's child views, created once per inflated row and stored as that row's
     * tag.
     */
    private class Container {
        public ImageView albumImage;
        public TextView newsTittle;
        public TextView newsTime;
        public TextView newsIntro;
        public TextView songsName;
        public TextView songsTime;
        public TextView albumTittle;
        public TextView albumTime;
        public TextView albumPlay;
        public TextView songsPlay;
    }
}
