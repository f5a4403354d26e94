/*
 * Shows one thumbnail per drawable id in Constants.BACKGROUND_IMAGES and draws a tick only on the
 * row whose position equals selectedPosition. getView reuses recycled rows through a view holder
 * kept in each row's tag, and Glide loads each image from its resource id. To move the tick, a
 * caller assigns selectedPosition and then calls notifyDataSetChanged so the visible rows rebind.
 */
package com.miveza.happyholiwishmaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miveza.happyholiwishmaker.R;
import com.miveza.happyholiwishmaker.utils.Constants;

public class BackgroundImageAdapter extends BaseAdapter {
    Context context;
    /**
     * Static, so all instances share one inflater, and each constructor replaces it with one from
     * its own context.
     */
    private static LayoutInflater inflater = null;

    int[] imageIds;
    /**
     * Positions start at 0, so -1 matches no row and no tick is drawn.
     */
    public int selectedPosition = -1;

    public BackgroundImageAdapter(Context context, int selectedPosition) {
        this.context = context;
        this.imageIds = Constants.BACKGROUND_IMAGES;
        this.selectedPosition = selectedPosition;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return imageIds.length;
    }

    public Object getItem(int position) {
        return imageIds[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BackgroundViewHolder holder;
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder cached; otherwise the cached holder is read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.background_image_list, null);
            holder = new BackgroundViewHolder();
            holder.image = convertView.findViewById(R.id.img);
            holder.tick = convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        } else {
            holder = (BackgroundViewHolder) convertView.getTag();
        }
        Glide.with(context).load(imageIds[position]).into(holder.image);
        holder.tick.setVisibility((selectedPosition==position)?View.VISIBLE:View.GONE);
        return convertView;
    }

    public class BackgroundViewHolder {
        ImageView image,tick;
    }

}
