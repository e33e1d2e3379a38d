/*
 * Binds a list of rgServiceItemDetailList to list_routesummary rows. getView recycles rows through
 * a RowHolder tag, fills the icon from the turn code and the two texts, and computes the arrival
 * clock time anew on each bind from the current time.
 */
package biz.garvoza.newanavi.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.newanavi.manager.AMapResouceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Turn list of the route summary: per row the turn icon, the guidance text, the distance/time
 * line and the clock time at which the turn is reached when leaving now.
 */
public class rgServiceItemListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<rgServiceItemDetailList> items;
    /**
     * One formatter for all rows: a 24-hour clock in the default locale taken at construction.
     */
    private final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    static class RowHolder {
        ImageView tbtImage;
        TextView nameText;
        TextView subInfoText;
        TextView arriveTimeText;
    }

    public rgServiceItemListAdapter(Context context, ArrayList<rgServiceItemDetailList> items) {
        // The list is held by reference, so it must not be null, and changes to it show after
        // notifyDataSetChanged.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // A row is inflated and its views cached in a RowHolder tag only when there is none to
        // recycle; a recycled row takes its holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_routesummary, parent, false);
            holder = new RowHolder();
            holder.tbtImage = (ImageView) convertView.findViewById(R.id.img_routesummary_tbt);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_routesummary_name);
            holder.subInfoText = (TextView) convertView.findViewById(R.id.txt_routesummary_subinfo);
            holder.arriveTimeText = (TextView) convertView.findViewById(R.id.txt_routesummary_arrivetime);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        rgServiceItemDetailList item = items.get(position);
        holder.tbtImage.setImageResource(AMapResouceManager.getCurTbtImageRes(item.getTbtCode(), 0));
        holder.nameText.setText(item.getTxtInfoName());
        holder.subInfoText.setText(item.getSubInfo());
        // Example: 5400 s bound at 14:10 shows 15:40. The 1000L keeps the product in long
        // arithmetic, and rows bound later show later times for the same turn.
        long arriveMillis = System.currentTimeMillis() + item.getCumulativeSec() * 1000L;
        holder.arriveTimeText.setText(clockFormat.format(new Date(arriveMillis)));

        return convertView;
    }
}
