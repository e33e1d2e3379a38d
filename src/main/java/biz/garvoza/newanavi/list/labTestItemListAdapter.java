/*
 * Binds lab-test rows, each with a name, an explanation and a choice indicator. The indicator
 * marks the row at savedItem, but rows whose code is "8088" or "8089" follow the savedDevInfo and
 * savedLocalRoute flags instead. The setters only store values and ignore their position argument,
 * so the list shows a change when its rows are next rebound.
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
import biz.garvoza.newanavi.ANaviApplication;

import java.util.ArrayList;

public class labTestItemListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<labTestItemList> items;
	private Context context = null;
	
	/**
	 * -1 marks no row, since no list position is negative.
	 */
	private int savedItem = -1;
	private boolean savedDevInfo = false;
	private boolean savedLocalRoute = false;
	
	static class RowHolder {
		TextView nameView;
		TextView explainView;
		ImageView choiceView;
	}
	
	public labTestItemListAdapter(Context context, ArrayList<labTestItemList> items){
		super();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RowHolder holder= null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.activity_labtest_row, null);
			
			holder = new RowHolder();
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.explainView = (TextView) view.findViewById(R.id.explain);
			holder.choiceView = (ImageView) view.findViewById(R.id.rb_Choice);
			// INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
			// shift when it is toggled.
			holder.choiceView.setVisibility(View.INVISIBLE);
			
			view.setTag(holder);
		} else {
			holder = (RowHolder) view.getTag();
		}
		
		holder.nameView.setText(items.get(position).getName());
		holder.explainView.setText(items.get(position).getExplain());
		
		// This is set on every bind, so a recycled row does not keep the indicator of its previous
		// position.
		if(savedItem == position)
			holder.choiceView.setVisibility(View.VISIBLE);
		else
			holder.choiceView.setVisibility(View.INVISIBLE);
		
		// These checks come after the savedItem check and override it, so a row with one of these
		// two codes shows its flag's state even when it is the saved row.
		if(items.get(position).getCode().equals("8088")){
			if(savedDevInfo)
				holder.choiceView.setVisibility(View.VISIBLE);
			else
				holder.choiceView.setVisibility(View.INVISIBLE);
		}

		if(items.get(position).getCode().equals("8089")){
			if(savedLocalRoute)
				holder.choiceView.setVisibility(View.VISIBLE);
			else
				holder.choiceView.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Only the flag is stored; the position argument is unused.
	 */
	public void setSavedDevInfo(int position,boolean onoff){
		savedDevInfo = onoff;
	}
	
	/**
	 * Only the saved position is stored; the indicator moves when the rows are next rebound.
	 */
	public void setSavedItem(int position){
		savedItem = position;
	}
	
	public void setSavedLocalRoute(int position,boolean onoff){
		savedLocalRoute = onoff;
	}
}
