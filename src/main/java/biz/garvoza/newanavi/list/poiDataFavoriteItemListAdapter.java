/*
 * Binds favorite places to the rows of a swipe list, each with name, address, a selection
 * highlight, action buttons that call back into the quick-search activity, and an optional inline
 * map preview. One FatosSubMapView is shared by the whole list: getView moves it into the row
 * whose position equals selectedSubMap, centers it on that row's coordinates, pins it and strips
 * it from other rows. The map container is made visible 10 ms after onMapReady. show, hide,
 * showNow and hideNow then size that container, guided by the opened and animating flags.
 */
package biz.garvoza.newanavi.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import biz.garvoza.R;
import biz.garvoza.exlib.swipemenulistview.BaseSwipListAdapter;
import biz.garvoza.nativeMap.FatosSubMapView;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;

import java.util.ArrayList;

public class poiDataFavoriteItemListAdapter extends BaseSwipListAdapter implements FatosSubMapView.OnFatosMapListener {

	private LayoutInflater inflater;
	private ArrayList<poiDataItemDetailList> items;
	public static final String TAG = "AMAP";

	private Context context = null;

	/**
	 * Refers only to the holder of the row bound last by getView. show, showNow, hide and hideNow
	 * act instead on subMapContainer, the selected row's container, which that row's expanding
	 * bind sets and which is cleared when a row gives up the map.
	 */
	private poiDataFavoriteItemViewHolder viewHolder;

	/**
	 * Raised for animDuration after each expand, collapse or preview change; hide skips a new
	 * collapse while it is set.
	 */
	private Boolean animating = false;
	private Boolean opened = false;

	/**
	 * Milliseconds, used for the expand and collapse animations and for the timers that clear
	 * animating.
	 */
	private Integer animDuration = 200;

	/**
	 * show, showNow, hide and hideNow act on this, so call them only after a bind has expanded a
	 * row.
	 */
	private FrameLayout subMapContainer = null;
	/**
	 * Static, so the pin choice made through IsGoalPos is shared by every instance of this
	 * adapter.
	 */
	private static boolean goalPosMode = true;

	public poiDataFavoriteItemListAdapter(Context context, ArrayList<poiDataItemDetailList> items) {
		this.context = context;

		this.items = items;
		this.inflater = LayoutInflater.from(context);
		ANaviApplication app = (ANaviApplication) this.context.getApplicationContext();
	}

	public void IsGoalPos(boolean bIsGoalPos) {
		goalPosMode = bIsGoalPos;
	}

	private FatosSubMapView subMapView = null;
	/**
	 * Set by destroySubMap; the next expanding bind then drops the shared map view and container
	 * and creates a new map view.
	 */
	private boolean subMapDestroyed = false;
	private MapAnimation mapAnimation = new MapAnimation();


	/**
	 * Row drawn with the selected background; -1 matches no row.
	 */
	private int selectedItem = -1;
	public void setSelectedItem(int position) {
		selectedItem = position;
		notifyDataSetChanged();
	}

	private static boolean detailImgEnabled = true;
	/**
	 * Static and shared across instances: the position whose row shows the map preview, or -1 for
	 * none; setting it rebinds the list, which opens that row and closes the others.
	 */
	private static int selectedSubMap = -1;

	public void destroySubMap() {
		subMapDestroyed = true;
	}

	/**
	 * A view can have only one parent, so the shared map view is taken out of whatever row holds
	 * it before it is placed elsewhere.
	 */
	private void detachSubMapView() {
		if (subMapView != null && subMapView.getParent() instanceof ViewGroup) {
			((ViewGroup) subMapView.getParent()).removeView(subMapView);
		}
	}

	public int getSelectedSubMap() {
		return selectedSubMap;
	}

	public void setSelectedSubMap(int position) {
		selectedSubMap = position;
		notifyDataSetChanged();
	}

	public void showDetailImg(boolean enabled) {
		detailImgEnabled = enabled;
	}

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The runnable runs on the main thread after timeout ms; an exception, such as one from a
	 * container cleared before the post ran, is caught and ignored.
	 */
	public void displayMapProgress(long timeout) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Show sub map
					subMapContainer.setVisibility(View.VISIBLE);
				} catch (Exception e) {

				}
			}
		}, timeout);
	}

	@Override
	public void onUpdateMapStatus(int status) {

	}

	@Override
	public void onMapReady() {
		// The container was left INVISIBLE by the expanding bind and is shown only once the map
		// reports it is ready.
		displayMapProgress(10);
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row starts with its content and map buttons hidden; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ex_favorite_item_details_view, null);

			viewHolder = new poiDataFavoriteItemViewHolder();

			viewHolder.poiName = (TextView) convertView.findViewById(R.id.poiname);
			viewHolder.addressName = (TextView) convertView.findViewById(R.id.addressname);
			viewHolder.imgPoiDetail = (ImageView) convertView.findViewById(R.id.img_poi_detail);
			viewHolder.layoutPoiDetail = (FrameLayout) convertView.findViewById(R.id.layout_poi_detail);
			viewHolder.extendMapButton = (ImageButton) convertView.findViewById(R.id.imgbtn_extend_map);

			viewHolder.expandableContentLayout = (FrameLayout) convertView.findViewById(R.id.view_expandable_contentLayout);
			viewHolder.expandableContentLayout.setVisibility(View.GONE);
			viewHolder.extendMapLayout = (LinearLayout) convertView.findViewById(R.id.view_extend_map_layout);
			viewHolder.viewMapButtonLayout = (LinearLayout) convertView.findViewById(R.id.viewmap_button_layout);
			viewHolder.viewMapButtonLayout.setVisibility(View.GONE);

			viewHolder.modifyButton = (ImageButton) convertView.findViewById(R.id.btn_favorite_name_modify);
			viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.btn_favorite_delete);
			viewHolder.routeButton = (Button) convertView.findViewById(R.id.btn_route_btn);
			viewHolder.startPosButton = (Button) convertView.findViewById(R.id.btn_set_startpos_btn);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (poiDataFavoriteItemViewHolder) convertView.getTag();

		}

		// Coordinates stay on the holder as strings and are parsed with Double.parseDouble when
		// the preview is built, so a null or non-numeric value throws there.
		viewHolder.coordX = items.get(position).getCoordX();
		viewHolder.coordY = items.get(position).getCoordY();
		viewHolder.poiName.setText(items.get(position).getGoalPosName());
		viewHolder.addressName.setText(items.get(position).getAddrName());

		if (position == selectedItem) {
			convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.fatos_listselected_color));
		} else {
			convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.titlebar_color));
		}

		if (detailImgEnabled) {
			if (position == selectedSubMap) {
				// Only a row not yet showing its mask sets up the preview, so later binds of the
				// open row don't restart the map animation.
				if (viewHolder.extendMapLayout.getVisibility() != View.VISIBLE) {// to show sub map window
					if (subMapDestroyed) {
						detachSubMapView();
						subMapView = null;
						subMapContainer = null;
					}

					subMapContainer = viewHolder.expandableContentLayout;
					subMapContainer.setVisibility(View.INVISIBLE);
					// Show sub map mask
					viewHolder.extendMapLayout.setVisibility(View.VISIBLE);

					animating = true;
					new Handler().postDelayed(new Runnable() { // non-pause timer
						@Override
						public void run() {
							animating = false;
						}
					}, animDuration);
					// If the shared view sits in another row's container, as after recycling, it
					// is detached and a new one is built for this row.
					if (subMapView != null && subMapView.getParent() != viewHolder.expandableContentLayout) {
						detachSubMapView();
						subMapView = null;
					}
					if (subMapView == null) {
						subMapView = new FatosSubMapView(context);
						subMapView.setOnFatosMapListener(this);
						viewHolder.expandableContentLayout.addView(subMapView);// add sub map window
					}
					// The resource integer is a percentage: a value of 50 gives a vertical center
					// of 0.5.
					float posY = context.getResources().getInteger(R.integer.sub_map_center) / 100.0f;
					// Clears the previous row's targets before the center, level and position for
					// this row are set.
					mapAnimation.Reset();
					mapAnimation.setCenter(ANaviApplication.m_fScreenX, posY, 3);
					mapAnimation.setLevel(3, 0.57f, 3);
					mapAnimation.setMapWGS84(Double.parseDouble(viewHolder.coordX), Double.parseDouble(viewHolder.coordY), 3);
					// Apply animation to sub map view.
					if (subMapView != null) {
						subMapView.setAniInfo(mapAnimation);
						// Pin argument 6 is used in goal mode, 5 otherwise.
						if (goalPosMode) {
							subMapView.setPinImg(Double.parseDouble(viewHolder.coordX), Double.parseDouble(viewHolder.coordY), 6);
						} else {
							subMapView.setPinImg(Double.parseDouble(viewHolder.coordX), Double.parseDouble(viewHolder.coordY), 5);
						}
					}


					viewHolder.viewMapButtonLayout.setVisibility(View.VISIBLE);


					// Move mask to top
					viewHolder.extendMapLayout.bringToFront();

					viewHolder.imgPoiDetail.setBackgroundResource(R.drawable.list_icon_map_up_n);
				}

			} else { // to hide the map preview
				// The map is removed only if this row's container holds it; view and container are
				// then forgotten, so the next expanding bind creates a new map.
				if (viewHolder.expandableContentLayout.indexOfChild(subMapView) != -1) {
					viewHolder.expandableContentLayout.removeView(subMapView);
					subMapView = null;
					subMapContainer = null;
				}

				// Hidden on every bind of a non-selected row, since a recycled view may still show
				// the preview it had open before.
				viewHolder.expandableContentLayout.setVisibility(View.GONE);
				viewHolder.viewMapButtonLayout.setVisibility(View.GONE);
				viewHolder.extendMapLayout.setVisibility(View.GONE);

				viewHolder.imgPoiDetail.setBackgroundResource(R.drawable.list_icon_map_n);

				animating = true;
				new Handler().postDelayed(new Runnable() { // non-pause timer

					public void run() {
						animating = false;
					}
				}, animDuration);

				if (parent.indexOfChild(subMapView) != -1) {
					viewHolder.expandableContentLayout.removeView(subMapView);
				}
			}
		}



		viewHolder.extendMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isQuickSearch = context instanceof AMapNewQuickSearchActivity;
			}
		});

		// Listeners are set again on every bind, because the captured position has to match the
		// item this recycled view now shows.
		viewHolder.modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof AMapNewQuickSearchActivity) {
					((AMapNewQuickSearchActivity) context).addFavoriteNameModify(position);
				}
			}
		});

		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof AMapNewQuickSearchActivity) {
					((AMapNewQuickSearchActivity) context).deleteFavorite(position);
				}
			}
		});

		viewHolder.startPosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof AMapNewQuickSearchActivity) {
					((AMapNewQuickSearchActivity) context).startPosFromFavorite(position);
				}
			}
		});

		viewHolder.routeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof AMapNewQuickSearchActivity) {
					((AMapNewQuickSearchActivity) context).routeFromFavorite(position);
				}
			}
		});

		// With the detail image enabled, a tap asks the activity to show the preview for this
		// item; otherwise it asks the activity to move the main map to it.
		viewHolder.imgPoiDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				poiDataItemDetailList item = (poiDataItemDetailList) getItem(position);
				if (detailImgEnabled) {
					if (context instanceof AMapNewQuickSearchActivity) {
						((AMapNewQuickSearchActivity) context).showSubMap(item, position);
					}
				} else {
					if (context instanceof AMapNewQuickSearchActivity) {
						((AMapNewQuickSearchActivity) context).mapMoveLand(item, position);
					}
				}
			}
		});

		// Same dispatch as the detail image, so a tap on either area does the same thing.
		viewHolder.layoutPoiDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				poiDataItemDetailList item = (poiDataItemDetailList) getItem(position);
				if (detailImgEnabled) {
					if (context instanceof AMapNewQuickSearchActivity) {
						((AMapNewQuickSearchActivity) context).showSubMap(item, position);
					}
				} else {
					if (context instanceof AMapNewQuickSearchActivity) {
						((AMapNewQuickSearchActivity) context).mapMoveLand(item, position);
					}
				}
			}
		});

		// Opens the extended POI view for this item, but only while the detail image is enabled
		// and the context is the quick-search activity.
		viewHolder.extendMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof AMapNewQuickSearchActivity) {
					poiDataItemDetailList item = (poiDataItemDetailList) getItem(position);
					if (detailImgEnabled)
						if (context instanceof AMapNewQuickSearchActivity) {
							((AMapNewQuickSearchActivity) context).showExtendPoiView(item, position);
						}
				}
			}
		});

		return convertView;
	}

	public void show() {
		if (!(animating = false)) {
			// Grows the selected row's container from 0 to its measured height, then marks an
			// animation as running for animDuration.
			expand(subMapContainer);
			animating = true;
			new Handler().postDelayed(new Runnable() { // non-pause timer
				@Override
				public void run() {
					animating = false;
				}
			}, animDuration);
		}
	}

	/**
	 * Opens the content of the selected row at once, with no animation. Does nothing if it is
	 * already open.
	 */
	public void showNow() {
		if (!isOpened()) {
			subMapContainer.setVisibility(View.VISIBLE);
			opened = true;
			// WRAP_CONTENT lets the container take its content's height at once, without a
			// measured target.
			subMapContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			subMapContainer.invalidate();
		}
	}

	/**
	 * A second call while a collapse runs is ignored, so no new collapse starts from a partly
	 * shrunk height.
	 */
	public void hide() {
		if (!animating) {
			collapse(subMapContainer);
			animating = true;
			new Handler().postDelayed(new Runnable() { // non-pause timer
				@Override
				public void run() {

					animating = false;
				}
			}, animDuration);
		}
	}

	/**
	 * Unlike hide, runs regardless of animating: the height goes to 0, the view to GONE and opened
	 * is cleared at once.
	 */
	public void hideNow() {
		subMapContainer.getLayoutParams().height = 0;
		subMapContainer.invalidate();
		subMapContainer.setVisibility(View.GONE);
		opened = false;
	}

	/**
	 * @return the opened
	 */
	public Boolean isOpened() {
		return opened;
	}

	private void expand(final View view) {
		opened = true;
		// Measures the content to find the height to grow to, then forces the height to 0 so the
		// animation starts from closed.
		view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targetHeight = view.getMeasuredHeight();
		view.getLayoutParams().height = 0;

		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Each frame sets the height to targetHeight times progress, so 400 at 0.25 gives
				// 100; the last frame switches to WRAP_CONTENT so later content can resize the
				// row.
				view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible at the start, since a GONE container would not show the growing
				// frames.
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		animation.setDuration(animDuration);
		view.startAnimation(animation);
	}

	private void collapse(final View view) {
		opened = false;
		// Shrinks from the last measured height: 400 at progress 0.75 leaves 100. The last frame
		// leaves the height alone, and onAnimationEnd hides the view.
		final int initialHeight = view.getMeasuredHeight();

		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					opened = false;
				} else {
					view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					view.requestLayout();

				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		animation.setDuration(animDuration);
		view.startAnimation(animation);
	}


	/**
	 * Keeps a row's child views and the bound item's raw coordinate strings; it is stored as the
	 * row view's tag.
	 */
	static class poiDataFavoriteItemViewHolder {
		TextView poiName;
		TextView addressName;
		String coordX;
		String coordY;
		FrameLayout layoutPoiDetail;
		ImageView imgPoiDetail;

		ImageButton extendMapButton;
		FrameLayout expandableContentLayout;
		LinearLayout extendMapLayout;
		LinearLayout viewMapButtonLayout;
		ImageButton modifyButton;
		ImageButton deleteButton;
		Button routeButton;
		Button startPosButton;

	}

}
