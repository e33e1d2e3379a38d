/*
 * Binds a list of search result entries to the rows of a list view. Each row view inflates its
 * layout once and caches its two text views in a ViewHolder stored as the view's tag. Every bind
 * fills those views with the entry's place and address names. The entry list is kept by reference,
 * so each later getCount and getView call sees whatever the caller has put in that same list.
 */
package biz.garvoza.navi.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biz.garvoza.R;

import java.util.ArrayList;

public class searchDataItemListAdapter extends BaseAdapter {

    private ArrayList<searchDataItemDetailList> items;
    private LayoutInflater inflater;

    public searchDataItemListAdapter(Context context, ArrayList<searchDataItemDetailList> _items) {

        this.items = _items;
        inflater = LayoutInflater.from(context);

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
        // The row id is just the position, so an id follows the slot, not the entry, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is built; otherwise
        // the holder saved in the tag is reused, and findViewById runs only once per row view.
        if (convertView == null) {

            // Inflating with a null parent means the root layout params of the row layout are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.recent_item_details_view, null);

            holder = new ViewHolder();
            holder.posNameView = (TextView) convertView.findViewById(R.id.poiname);
            holder.addrNameView = (TextView) convertView.findViewById(R.id.addressname);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The coordinates are copied into the holder but not shown, so the holder always carries
        // the values of the entry it was last bound to.
        holder.coordX = items.get(position).getCoordX();
        holder.coordY = items.get(position).getCoordY();
        holder.posNameView.setText((items.get(position).getPosName()));
        holder.addrNameView.setText(items.get(position).getAddrName());

        return convertView;
    }

    static class ViewHolder {
        TextView posNameView;
        TextView addrNameView;
        String coordX;
        String coordY;

    }

}
