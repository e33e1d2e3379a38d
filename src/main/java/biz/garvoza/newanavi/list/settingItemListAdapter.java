/*
 * Binds a list of settingItemDetailList records into list_setting rows, each with a title, a data
 * text and a route-colour button. m_nType decides which of the data text and the button is shown.
 * A false m_bEnable greys both texts, and that step runs last. Each row caches its texts' default
 * colours when inflated and restores them at the start of every bind, so a colour set for one item
 * never carries over when the view is recycled.
 */
package biz.garvoza.newanavi.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;

import java.util.ArrayList;

public class settingItemListAdapter extends BaseAdapter{
    public static final String TAG = "AMAP";

    private Context context = null;
    private ArrayList<settingItemDetailList> items;
    private LayoutInflater inflater;
    private ANaviApplication app;

    public settingItemListAdapter(Context context, ArrayList<settingItemDetailList> items){
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        app = (ANaviApplication)this.context.getApplicationContext();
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
        final View view;
        final ViewHolder viewHolder;

        if(convertView == null){
            view = this.inflater.inflate(R.layout.list_setting, null);
            viewHolder = new ViewHolder();

            viewHolder.titleView = (TextView)view.findViewById(R.id.setting_title);
            viewHolder.dataView = (TextView)view.findViewById(R.id.setting_data);
            viewHolder.routeColorButton = (Button)view.findViewById(R.id.route_line_color);
            // Captured once at inflate, before any bind changes the colours, so they are the
            // layout's own colours.
            viewHolder.titleDefaultColors = viewHolder.titleView.getTextColors();
            viewHolder.dataDefaultColors = viewHolder.dataView.getTextColors();

            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }


        viewHolder.titleView.setText(items.get(position).m_strSettingName);
        viewHolder.dataView.setText(items.get(position).m_strSettingDataName);
        // Restores the defaults before the type and enable rules below may override them.
        viewHolder.titleView.setTextColor(viewHolder.titleDefaultColors);
        viewHolder.dataView.setTextColor(viewHolder.dataDefaultColors);

        // An m_nType outside the four SETTING_TYPE_* values matches no case and keeps the
        // visibilities from the view's last bind.
        switch (items.get(position).m_nType){
            case settingItemDetailList.SETTING_TYPE_TEXT:
                viewHolder.dataView.setVisibility(View.VISIBLE);
                viewHolder.routeColorButton.setVisibility(View.GONE);
                break;
            case settingItemDetailList.SETTING_TYPE_IMG:
                viewHolder.dataView.setVisibility(View.GONE);
                viewHolder.routeColorButton.setVisibility(View.GONE);
                break;
            case settingItemDetailList.SETTING_TYPE_ROUTELINE:
                viewHolder.dataView.setVisibility(View.GONE);
                viewHolder.routeColorButton.setVisibility(View.VISIBLE);

                // Shows the route colour currently saved in the app settings, read again on every
                // bind.
                viewHolder.routeColorButton.setBackgroundColor(ANaviApplication.getAppSettingInfo().m_nRouteColor);
                break;
            case settingItemDetailList.SETTING_TYPE_NEXTPAGE:
                viewHolder.dataView.setVisibility(View.VISIBLE);
                viewHolder.routeColorButton.setVisibility(View.GONE);

                // Enabled next-page rows show their data text in white; disabled ones are greyed
                // below instead.
                if(items.get(position).m_bEnable){
                    viewHolder.dataView.setTextColor(context.getResources().getColor(R.color.white));
                }
                break;
        }

        // Runs after the switch, so a disabled row of any type ends up grey.
        if(!items.get(position).m_bEnable){
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.fatos_setting_disable_color));
            viewHolder.dataView.setTextColor(context.getResources().getColor(R.color.fatos_setting_disable_color));
        }

        return view;
    }

    /**
     * Stored as the row view's tag; the two colour lists are the layout defaults captured at
     * inflate.
     */
    static class ViewHolder {
        TextView 	titleView;
        TextView    dataView;
        Button      routeColorButton;
        ColorStateList titleDefaultColors;
        ColorStateList dataDefaultColors;
    }
}
