/*
 * Feeds a list view of main-menu entries, each drawn as a text label beside an icon taken from the
 * backing list. getView inflates the row layout only when no recycled view is passed in, keeps the
 * two child views in a holder stored as the view's tag, and on every bind sets the name, the icon
 * and a text color that marks disabled entries.
 */
package biz.garvoza.newanavi.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;

import java.util.ArrayList;

public class mainMenuItemListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference, so later changes to it show after the adapter is
	 * told to refresh.
	 */
	private ArrayList<mainMenuItemDetailList> items;

	private Context context = null;

	public mainMenuItemListAdapter(Context context, ArrayList<mainMenuItemDetailList> items) {
		this.context = context;

		this.items = items;
		this.inflater = LayoutInflater.from(context);

		ANaviApplication app = (ANaviApplication) this.context.getApplicationContext();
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
		// The id is just the position, so it shifts when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mainMenuItemViewHolder holder = null;
	
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_mainmenu, null);
			holder = new mainMenuItemViewHolder();

			holder.menuName = (TextView) convertView.findViewById(R.id.TextView01);
			
			holder.menuIcon = (ImageView)convertView.findViewById(R.id.menuimg);

			convertView.setTag(holder);
		} else {
			holder = (mainMenuItemViewHolder) convertView.getTag();
		}

		holder.menuName.setText(items.get(position).m_strMenuName);
		
		holder.menuIcon.setBackgroundResource(items.get(position).m_nImgSrc);
		
		// Both branches set a color on every bind, because a recycled row may still carry the
		// color of the entry it showed before.
		if(!items.get(position).m_bEnable){

			holder.menuName.setTextColor(context.getResources().getColor(R.color.fatos_setting_disable_color));

		}
		else{
			holder.menuName.setTextColor(Color.WHITE);
		}

		return convertView;
	}

	static class mainMenuItemViewHolder {
		
		TextView menuName;
		
		ImageView menuIcon;
	}

}
