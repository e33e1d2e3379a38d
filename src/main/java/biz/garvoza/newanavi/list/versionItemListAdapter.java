/*
 * Binds a list of versionItemDetailList entries to list_setting rows. Each row shows the entry's
 * name and value, m_nType picks whether the value text or the color button is visible, and
 * disabled entries get grey text. Rows are recycled through a view holder kept in the row's tag.
 */
package biz.garvoza.newanavi.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;

import java.util.ArrayList;

public class versionItemListAdapter extends BaseAdapter {

    private Context context = null;

    private ArrayList<versionItemDetailList> items = null;

    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so changes to the caller's list appear only after the list
     * view is asked to refresh.
     */
    public versionItemListAdapter(Context c, ArrayList<versionItemDetailList> lItemist) {
        context = c;
        items = lItemist;
        inflater = LayoutInflater.from(c);

        ANaviApplication app=(ANaviApplication)context.getApplicationContext();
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

    /**
     * Caches the three views of a row so that recycled rows skip the findViewById calls.
     */
    static class SettingViewHolder {
        TextView settingTitleText;
        TextView settingDataText;
        Button routeColorButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_setting, null);
            holder = new SettingViewHolder();
            holder.settingTitleText = (TextView)convertView.findViewById(R.id.setting_title);
            holder.settingDataText = (TextView)convertView.findViewById(R.id.setting_data);
            holder.routeColorButton = (Button)convertView.findViewById(R.id.route_line_color);

            convertView.setTag(holder);
        }
        else
        {
            holder = (SettingViewHolder) convertView.getTag();
        }

        holder.settingTitleText.setText(items.get(position).m_strSettingName);
        holder.settingDataText.setText(items.get(position).m_strSettingDataName);

        // Type 0 shows the value, 1 shows nothing extra and 2 shows the color button; other types
        // keep the visibility the recycled row already had.
        switch (items.get(position).m_nType)
        {
            case 0:     // 현재 설정값을 표시한다.
                holder.settingDataText.setVisibility(View.VISIBLE);
                holder.routeColorButton.setVisibility(View.GONE);
                break;
            case 1:     // 설정값이 따로없다
                holder.settingDataText.setVisibility(View.GONE);
                holder.routeColorButton.setVisibility(View.GONE);
                break;
            case 2:     // 루트취득 색상
                holder.settingDataText.setVisibility(View.GONE);
                holder.routeColorButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Only the text colors change for a disabled entry; nothing here sets them back for an
        // enabled one.
        if(items.get(position).m_bEnable == false)
        {
            holder.settingTitleText.setTextColor(Color.GRAY);
            holder.settingDataText.setTextColor(Color.GRAY);
        }


        return convertView;
    }

}
