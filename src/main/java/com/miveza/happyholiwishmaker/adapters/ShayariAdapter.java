/*
 * Lists the text entries of one language, one per row, with a tick beside the row at
 * selectedPosition. The constructor picks the array once from lang. getView recycles rows through
 * a holder stored in the row's tag and sets the text and the tick's visibility on every bind.
 * ShayariFragment moves the tick by setting selectedPosition and calling notifyDataSetChanged
 * after it saves the choice.
 */
package com.miveza.happyholiwishmaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miveza.happyholiwishmaker.R;
import com.miveza.happyholiwishmaker.utils.Constants;

public class ShayariAdapter extends BaseAdapter {
    Context context;
    private static LayoutInflater inflater = null;

    String[] shayaris;
    public int selectedPosition = -1;
    String lang;

    public ShayariAdapter(Context context, int selectedPosition,String lang) {
        this.context = context;
        this.lang = lang;
        // Only an exact match with Constants.SECONDARY_LANG picks the secondary array; any other
        // value falls back to the primary one.
        this.shayaris = lang.equals(Constants.SECONDARY_LANG)? Constants.SECONDARY_SHAYARIS : Constants.PRIMARY_SHAYARIS;
        this.selectedPosition = selectedPosition;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return shayaris.length;
    }

    public Object getItem(int position) {
        return shayaris[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ShayariViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shayari_list, null);
            holder = new ShayariViewHolder();
            holder.text = convertView.findViewById(R.id.shayari);
            holder.tick = convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        } else {
            holder = (ShayariViewHolder) convertView.getTag();
        }
        // Both the text and the tick are reset here because a recycled row still shows the values
        // of the position it last held.
        holder.text.setText(shayaris[position]);
        holder.tick.setVisibility((selectedPosition==position)?View.VISIBLE:View.GONE);
        return convertView;
    }

    public class ShayariViewHolder {
        TextView text;
        ImageView tick;
    }
}
