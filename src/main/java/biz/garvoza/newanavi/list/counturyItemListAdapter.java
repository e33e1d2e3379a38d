/*
 * Binds a list of counturyItemList entries to list rows that show each entry's name and a marker
 * image. Only the row whose position equals the saved position shows the marker. Rows are recycled
 * through a ViewHolder kept in the view's tag, and the marker's visibility is set on every bind,
 * so a reused row does not keep a mark from its previous position.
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

public class counturyItemListAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView nameText;
		ImageView checkBox;
	}

	private ArrayList<counturyItemList> items;
	private LayoutInflater inflater;
	private Context context = null;
	/**
	 * Position of the marked row; -1 matches no position, so no row shows the marker until
	 * setSavedItem is called.
	 */
	private int savedItem = -1;

	public counturyItemListAdapter(Context context, ArrayList<counturyItemList> items) {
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
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.activity_countrycode_row, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.name);
			holder.checkBox = (ImageView) view.findViewById(R.id.rb_Choice);
			holder.checkBox.setVisibility(View.INVISIBLE);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.nameText.setText(items.get(position).getName());
		if (savedItem == position) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Only stores the position; rows already on screen keep their old marker until the adapter's
	 * views are rebound.
	 */
	public void setSavedItem(int position) {
		savedItem = position;
	}
}
