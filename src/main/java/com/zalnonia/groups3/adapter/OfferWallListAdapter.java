/*
 * Shows an array of OfferWallInfo entries as list rows with an image, title, intro, size, a status
 * label and a background picked by position. getView reuses rows through a Container held in the
 * view tag. It loads each image with an AsyncImageLoader the adapter creates itself and uses the
 * image URL as the image view's tag, so the load callback can find the row in the given ListView.
 * The status label comes from the PackageManager: it is set when the entry's package is installed
 * and launchable, and switches to the update text when the entry's version code is higher than the
 * installed one.
 */
package com.zalnonia.groups3.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.OfferWallInfo;
import com.zalnonia.groups3.common.AsyncImageLoader;

public class OfferWallListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private OfferWallInfo[] data;
    private AsyncImageLoader asyncImageLoader;
    private ListView listView;
    /**
     * Kept as a field but reset before each lookup, so no package result carries over from one row
     * to the next.
     */
    private PackageInfo pi = null;

    public OfferWallListAdapter(Context context, OfferWallInfo[] data,
            ListView listView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        Object lock = new Object();
        // The loader is built around a lock object created here for this adapter alone.
        asyncImageLoader = new AsyncImageLoader(lock);
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows.
        return data == null ? 0 : data.length;
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an entry if the array is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Container con;
        // Any exception thrown while binding is caught below and printed, and the row is still
        // returned, possibly only partly bound.
        try {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.offerwall_list_row, null);
                con = new Container();
                con.imageView = (ImageView) convertView
                        .findViewById(R.id.main_list_image);
                con.titleView = (TextView) convertView
                        .findViewById(R.id.main_list_title);
                con.introView = (TextView) convertView
                        .findViewById(R.id.main_list_content);

                con.sizeView = (TextView) convertView
                        .findViewById(R.id.main_list_title2);
                con.tipView = (TextView) convertView
                        .findViewById(R.id.main_list_tip);

                convertView.setTag(con);
            } else {
                con = (Container) convertView.getTag();
            }
            // tipView is not in this check although it is written below; a null there is caught
            // by the outer catch.
            if (con != null && con.imageView != null && con.titleView != null
                    && con.introView != null && con.sizeView != null && data != null) {
                String imagePath = data[position].getImg();

                // Tagging with the URL before loading lets the callback find this exact image view
                // by equal tag; a row recycled for another entry carries a different tag and is
                // not updated.
                con.imageView.setTag(imagePath);
                Drawable cacheDrawable = asyncImageLoader.loadDrawable(imagePath, false, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                        if (imageViewByTag != null) {
                            imageViewByTag.setImageDrawable(imageDrawable);
                        }

                    }
                });
                // On a cache miss the row shows no image until its own one arrives.
                con.imageView.setImageDrawable(cacheDrawable);
                con.titleView.setText(data[position].getTitle());
                con.introView.setText(data[position].getIntro());
                con.sizeView.setText(data[position].getSize());
                pi = null;
                // A package that is not installed throws NameNotFoundException, which is logged
                // and leaves pi null, so the label is cleared below.
                try {
                    pi = context.getPackageManager().getPackageInfo(data[position].getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("Norveza", "packageNameNotFoundException");
                }

                if (pi != null) {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pi.packageName);
                    // An installed package without a launch intent gets an empty label, the same
                    // as one that is not installed.
                    if (launchIntent != null) {
                        con.tipView.setText("[已安装]");
                        try {
                            // The entry's version code is a string. For example, "12" against an
                            // installed versionCode of 10 switches the label to the update text,
                            // while a non-numeric value throws, is printed, and leaves the
                            // installed label in place.
                            int curVcode = Integer.valueOf(data[position]
                                    .getVersionCode());
                            if (curVcode > pi.versionCode) {
                                con.tipView.setText("[有更新]");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        con.tipView.setText("");
                    }
                } else {
                    con.tipView.setText("");
                }
                int bgID = R.drawable.offerwall_item1;
                // Backgrounds cycle every four rows: position 5 gives 5 % 4 = 1 and so the second
                // drawable. The default branch is not reached for non-negative positions.
                switch (position % 4) {
                case 0:
                    bgID = R.drawable.offerwall_item1;
                    break;
                case 1:
                    bgID = R.drawable.offerwall_item2;
                    break;
                case 2:
                    bgID = R.drawable.offerwall_item3;
                    break;
                case 3:
                    bgID = R.drawable.offerwall_item4;
                    break;

                default:
                    bgID = R.drawable.offerwall_item1;
                    break;
                }
                // The background is set on every bind, because a recycled row may still carry the
                // background chosen for another position.
                convertView.findViewById(R.id.bg).setBackgroundResource(bgID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class Container {
        public TextView titleView;
        public TextView introView;
        public TextView sizeView;

        public TextView tipView;
        public ImageView imageView;
    }

}
