/*
 * Binds each drawable id in Constants.IMAGES to a row of the image_list layout, loads it with
 * Glide, and shows the tick image only where the position equals selectedPosition. Rows are
 * recycled: the holder made when a row is first inflated is stored as the view's tag and read back
 * when the list hands in an old view. The owner changes the selection by setting selectedPosition
 * and calling notifyDataSetChanged.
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

public class ImageAdapter extends BaseAdapter {
    Context context;
    private static LayoutInflater inflater = null;

    int[] imageIds;
    public int selectedPosition = -1;

    public ImageAdapter(Context context, int selectedPosition) {
        this.context = context;
        this.imageIds = Constants.IMAGES;
        this.selectedPosition = selectedPosition;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return imageIds.length;
    }

    /**
     * Returns the resource id boxed as an Integer, not the image itself.
     */
    public Object getItem(int position) {
        return imageIds[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_list, null);
            holder = new ImageViewHolder();
            holder.image = convertView.findViewById(R.id.img);
            holder.tick = convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        Glide.with(context).load(imageIds[position]).into(holder.image);
        // Set on every bind because a recycled row may still show the tick from its previous
        // position; GONE also drops the tick's space.
        holder.tick.setVisibility((selectedPosition==position)?View.VISIBLE:View.GONE);
        return convertView;
    }

    public class ImageViewHolder {
        ImageView image,tick;
    }
}
