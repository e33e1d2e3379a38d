/*
 * Binds a list of POI records to swipeable rows that show a name and address, and lets the row at
 * the static selectedSubMap position expand to host the one FatosSubMapView the adapter holds,
 * centred on that row's coordinates. setSelectedSubMap stores the position and refreshes the list.
 * getView then moves or rebuilds the map in the chosen row and removes it from any other row that
 * holds it. The map container starts invisible and appears shortly after the map reports ready
 * through onMapReady. Row buttons pass their position to the hosting AMapNewQuickSearchActivity,
 * and show, hide, showNow and hideNow animate or snap the current container's height, guarded by
 * the shared animating and opened flags.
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

import biz.garvoza.R;
import biz.garvoza.exlib.swipemenulistview.BaseSwipListAdapter;
import biz.garvoza.nativeMap.FatosSubMapView;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;

import java.util.ArrayList;

/**
 * Implements OnFatosMapListener so each sub map it creates can report readiness back to this
 * adapter.
 */
public class poiDataItemListAdapter extends BaseSwipListAdapter
	implements FatosSubMapView.OnFatosMapListener {

	public static final String TAG = "AMAP";
	private Context context = null;
	/** アニメーション中 (true..有効, false..無効) */
	private Boolean animating = false;
	/** 開いている(show済み)状態 (true..開いている, false..開いていない）。 */
	private Boolean opened = false;
	/** アニメーションの効果時間 */
	private Integer animDuration = 200;

	/**
	 * Static like goalPos and selectedSubMap, so every adapter instance shares the value; when
	 * false, no row builds the sub map, and tapping the detail area calls mapMoveLand instead of
	 * showSubMap.
	 */
	private static boolean detailImgShown = true;
	/**
	 * Chooses the pin image passed to setPinImg: 6 when true, 5 when false.
	 */
	private static boolean goalPos = true;
	private LayoutInflater inflater;
	private ANaviApplication app;
	/**
	 * The constructor keeps the caller's list reference, so getCount and getItem read the caller's
	 * current contents, and rows change after notifyDataSetChanged.
	 */
	private ArrayList<poiDataItemDetailList> items;
	private FatosSubMapView subMapView = null;
	private MapAnimation mapAnimation = new MapAnimation();
	/**
	 * Starts at -1, which matches no row because positions begin at 0.
	 */
	private static int selectedSubMap = -1;
	/**
	 * Holder of the row that getView bound most recently; show, hide, showNow and hideNow act
	 * instead on subMapContainer, the selected row's container, which that row's expanding bind
	 * sets and which is cleared when a row gives up the map.
	 */
	private ViewHolder holder;
	/**
	 * Set by destroySubMap; while it is true, each expanding bind detaches and drops the current
	 * map so that a new FatosSubMapView is built.
	 */
	private boolean subMapDestroyed = false;
	/**
	 * Null until a row expands, and again after the hosting row is rebound as unselected; show,
	 * hide, showNow and hideNow use it without a null check.
	 */
	private FrameLayout subMapContainer = null;
	/**
	 * Bound to the main looper, so the delayed reveal runs on the UI thread whichever thread calls
	 * displayMapProgress.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public poiDataItemListAdapter(Context _context, ArrayList<poiDataItemDetailList> _item) {

		context = _context;
		items = _item;
		inflater = LayoutInflater.from(_context);
		app = (ANaviApplication)context.getApplicationContext();
	}

	public void IsGoalPos(boolean isgoalpos) {
		goalPos = isgoalpos;
	}

	/**
	 * subMapViewフラグ更新
	 */
	public void destroySubMap() {
		subMapDestroyed = true;
	}

	public void displayMapProgress(final long limit) {

		// The container is read when the task runs, so if it was cleared in the meantime the
		// resulting exception is caught and nothing is shown.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					subMapContainer.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		}, limit);
	}

	/**
	 * リスト要素数を戻す
	 * 
	 * @return	リストの要素数
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * アイテムIDを取得する
	 */
	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow row order and shift when items are removed.
		return position;
	}
	/**
	 * POIデータ取得
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	public int getSelectedSubMap()
	{
		// 選択位置を戻す
		return selectedSubMap;
	}

	/*
	 *	リスト行の表示を作成する
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// A fresh row looks up its children once and starts with the map area and its buttons
		// hidden; a recycled row reuses the holder stored in its tag.
		if ( convertView == null ) {
			convertView = inflater.inflate(R.layout.ex_recent_item_details_view, null);
			holder = new ViewHolder();
			holder.poiName = (TextView) convertView.findViewById(R.id.poiname);
			holder.addressName = (TextView) convertView.findViewById(R.id.addressname);
			holder.poiDetailImg = (ImageView) convertView.findViewById(R.id.img_poi_detail);
			holder.poiDetailLayout = (FrameLayout) convertView.findViewById(R.id.layout_poi_detail);
			holder.extendMapButton = (ImageButton) convertView.findViewById(R.id.imgbtn_extend_map);
			holder.expandableContentLayout = (FrameLayout) convertView.findViewById(R.id.view_expandable_contentLayout);
			holder.expandableContentLayout.setVisibility(View.GONE);
			holder.extendMapLayout = (LinearLayout) convertView.findViewById(R.id.view_extend_map_layout);
			holder.viewMapButtonLayout = (LinearLayout) convertView.findViewById(R.id.viewmap_button_layout);
			holder.viewMapButtonLayout.setVisibility(View.GONE);
			holder.favoriteAddButton = (ImageButton) convertView.findViewById(R.id.btn_favorite_add);
			holder.recentDeleteButton = (ImageButton) convertView.findViewById(R.id.btn_recent_delete);
			holder.routeButton = (Button) convertView.findViewById(R.id.btn_route_btn);
			holder.startPosButton = (Button) convertView.findViewById(R.id.btn_set_startpos_btn);
			convertView.setTag(holder);
		} else {
			// 再利用のとき
			holder = (ViewHolder)convertView.getTag();
		}

		// Coordinates stay strings and are parsed only when the row expands, so a non-numeric
		// value makes parseDouble throw from getView.
		holder.coordX = items.get(position).getCoordX();
		holder.coordY = items.get(position).getCoordY();
		holder.poiName.setText(items.get(position).getGoalPosName());
		holder.addressName.setText(items.get(position).getAddrName());

		if (detailImgShown) {
			if(position == selectedSubMap) {
				// Skips a row whose map panel is already visible, so rebinding the expanded row
				// neither rebuilds nor recentres the map.
				if(holder.extendMapLayout.getVisibility() != View.VISIBLE) {
					if(subMapDestroyed) {
						// Detaches the map from wherever it is and forgets both references, so a
						// new map is created below.
						if (subMapView != null && subMapView.getParent() != null)
							((ViewGroup) subMapView.getParent()).removeView(subMapView);
						subMapView = null;
						subMapContainer = null;
					}
					subMapContainer = holder.expandableContentLayout;
					// Stays invisible until onMapReady calls displayMapProgress, which reveals it
					// 10 ms later.
					subMapContainer.setVisibility(View.INVISIBLE);
					holder.extendMapLayout.setVisibility(View.VISIBLE);
					// Opens a 200 ms window in which hide returns early; this Handler uses the
					// calling thread's looper.
					animating = true;
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							animating = false;
						}
					}, animDuration);

					// The map sits in another container, such as the previously selected row's, so
					// it is detached and discarded, and a new one is created below.
					if (subMapView != null && subMapView.getParent() != holder.expandableContentLayout)
					{
						if (subMapView.getParent() != null) {
							((ViewGroup) subMapView.getParent()).removeView(subMapView);
						}
						subMapView = null;
					}
					if (subMapView == null)
					{
						subMapView = new FatosSubMapView(context);
						subMapView.setOnFatosMapListener(this);
						holder.expandableContentLayout.addView(subMapView);
					}
					// The resource holds a percentage; for example, 50 would give 0.5f as the
					// vertical centre.
					float fMapCenter = context.getResources().getInteger(R.integer.sub_map_center) / 100.0f;
					mapAnimation.Reset();
					mapAnimation.setCenter(ANaviApplication.m_fScreenX, fMapCenter, 3);
					mapAnimation.setLevel(3, 0.57f, 3);
					mapAnimation.setMapWGS84(Double.parseDouble(holder.coordX), Double.parseDouble(holder.coordY), 3);
					if (subMapView != null)
					{
						subMapView.setAniInfo(mapAnimation);
						if(goalPos) {
							subMapView.setPinImg(Double.parseDouble(holder.coordX), Double.parseDouble(holder.coordY), 6);
						} else {
							subMapView.setPinImg(Double.parseDouble(holder.coordX), Double.parseDouble(holder.coordY), 5);
						}
					}

					holder.viewMapButtonLayout.setVisibility(View.VISIBLE);
					holder.extendMapLayout.bringToFront();
					holder.poiDetailImg.setBackgroundResource(R.drawable.list_icon_map_up_n);
				}
			}
			else {
				// An unselected row that still holds the map detaches it and clears both
				// references, so the next expanding bind creates a new map.
				if (holder.expandableContentLayout.indexOfChild(subMapView) != -1) {
					holder.expandableContentLayout.removeView(subMapView);
					subMapView = null;
					subMapContainer = null;
				}
				holder.expandableContentLayout.setVisibility(View.GONE);
				holder.extendMapLayout.setVisibility(View.GONE);
				holder.viewMapButtonLayout.setVisibility(View.GONE);
				holder.poiDetailImg.setBackgroundResource(R.drawable.list_icon_map_n);

				animating = true;
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						animating = false;
					}
				}, animDuration);

				if (parent.indexOfChild(subMapView) != -1)
				{
					holder.expandableContentLayout.removeView(subMapView);
				}
			}
		}

		// Listeners are reattached on every bind because they capture position, so a recycled row
		// acts on the item it currently shows; each one does nothing unless the context is an
		// AMapNewQuickSearchActivity.
		holder.extendMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof AMapNewQuickSearchActivity) {
					poiDataItemDetailList rootitem = (poiDataItemDetailList) getItem(position);
					if (detailImgShown) {
						if (context instanceof AMapNewQuickSearchActivity) {
							((AMapNewQuickSearchActivity) context).showExtendPoiView(rootitem, position );
						}
					}
				}
			}
		});

		holder.favoriteAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof AMapNewQuickSearchActivity) {
					((AMapNewQuickSearchActivity)context).addFavoriteFromRecent(position);
				}
			}
		});

		holder.recentDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof AMapNewQuickSearchActivity) {
					((AMapNewQuickSearchActivity)context).deleteRecent(position);
				}
			}
		});

		holder.startPosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof AMapNewQuickSearchActivity) {
					((AMapNewQuickSearchActivity)context).startPosFromRecent(position);
				}
			}
		});

		holder.routeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof AMapNewQuickSearchActivity) {
					((AMapNewQuickSearchActivity)context).routeFromRecent(position);
				}
			}
		});

		// The icon and the detail layout below behave the same way: they open the sub map when
		// detail images are enabled and otherwise move the main map to the item.
		holder.poiDetailImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				poiDataItemDetailList rootitem = (poiDataItemDetailList) getItem(position);
				if (detailImgShown){
					if (context instanceof AMapNewQuickSearchActivity) {
						((AMapNewQuickSearchActivity) context).showSubMap(rootitem, position);
					}
				}
				else {
					if (context instanceof AMapNewQuickSearchActivity) {
						((AMapNewQuickSearchActivity)context).mapMoveLand(rootitem, position);
					}
				}
			}
		});

		holder.poiDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				poiDataItemDetailList rootitem = (poiDataItemDetailList) getItem(position);
				if (detailImgShown){
					if (context instanceof AMapNewQuickSearchActivity) {
						((AMapNewQuickSearchActivity) context).showSubMap(rootitem, position);
					}
				}
				else {
					if (context instanceof AMapNewQuickSearchActivity) {
						((AMapNewQuickSearchActivity)context).mapMoveLand(rootitem, position);
					}
				}
			}
		});

		return convertView;
	}

	/** リスト行のビューを保持する。 */
	static class ViewHolder {
		FrameLayout poiDetailLayout; // 別地図表示レイアウト
		TextView poiName ;
		TextView addressName ;
		String coordX;
		String coordY;
		ImageButton extendMapButton ;
		ImageView poiDetailImg;
		FrameLayout expandableContentLayout ;
		LinearLayout extendMapLayout ;
		LinearLayout viewMapButtonLayout ;

		ImageButton favoriteAddButton ;
		ImageButton recentDeleteButton ;
		Button startPosButton ;
		Button routeButton ;
	}

	/**
	 * The refresh makes getView expand the row at pos and remove the map from the other rows; -1
	 * collapses every visible row.
	 */
	public void setSelectedSubMap(int pos) {
		selectedSubMap = pos;
		notifyDataSetChanged();
	}

	/**
	 * Ignores pos and only refreshes the rows.
	 */
	public void setSelectedItem(int pos) {
		notifyDataSetChanged();
	}

	public void showDetailImg(boolean isEnabled) {
		// Takes effect on the next bind; rows already on screen keep their state until getView
		// runs again.
		detailImgShown = isEnabled;
	}

	@Override
	public void onUpdateMapStatus(int rotate) {
	}

	@Override
	public void onMapReady() {

		// Reveals the container 10 ms after the map reports ready; the expanding bind left it
		// invisible.
		displayMapProgress(10);
	}

	/**
	 * 開いている状態であるかどうかを返す。
	 * 
	 * @see #show()
	 * @see #hide()
	 * @see #showNow()
	 * @see #hideNow()
	 * @return 開いている状態 (true..開いている, false..開いていない)
	 */
	public Boolean isOpened() {
		return opened;
	}

	/**
	 * 展開領域を表示する。
	 * アニメーションを行う。
	 * 
	 * @see #isOpened()
	 * @see #hide()
	 * @see #showNow()
	 * @see #hideNow()
	 */
	public void show() {
		// Clearing the flag first means show is never blocked by a running animation, unlike hide.
		animating = false;

		expand(subMapContainer);
		animating = true;
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				animating = false;
			}
		}, animDuration);
	}

	/**
	 * 展開領域を閉じる。
	 * アニメーションを行う。
	 * 
	 * @see #isOpened()
	 * @see #show()
	 * @see #showNow()
	 * @see #hideNow()
	 */
	public void hide() {
		// Returns during any 200 ms window opened by show, hide or getView, so a hide that comes
		// right after a row expands is dropped.
		if (animating) {
			return;	// 無処理（アニメーション中は処理しない）
		}

		// 処理開始

			collapse(subMapContainer);
			animating = true;
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					animating = false;
				}
			}, animDuration);

	}

	/**
	 * 展開領域を非アニメーション表示する。
	 * アニメーションを行わない。
	 * 
	 * @see #isOpened()
	 * @see #show()
	 * @see #hide()
	 * @see #hideNow()
	 */
	public void showNow() {
		// Checks only opened; hideNow has no such guard and always resets the container.
		if (isOpened()) {
			return;	// 無処理（展開済みは処理しない）
		}

		// 以降、すべて非アニメーションで自分を表示する。
			subMapContainer.setVisibility(View.VISIBLE);
			opened = true;
			// WRAP_CONTENT lets the height follow the content rather than a fixed measured value.
			subMapContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			subMapContainer.invalidate();
	}

	/**
	 * 展開領域を非アニメーション非表示にする。
	 * アニメーションを行わない。
	 * 
	 * @see #isOpened()
	 * @see #show()
	 * @see #hide()
	 * @see #showNow()
	 */
	public void hideNow() {
			// Runs without checking opened or animating; zeroing the height before GONE leaves the
			// container taking no space.
			subMapContainer.getLayoutParams().height =0;
			subMapContainer.invalidate();
			subMapContainer.setVisibility(View.GONE);
			opened = false;
	}

	/**
	 * 自身を表示する(アニメーション)
	 */
	private void expand(final View view) {
			// opened is set when the animation starts, so isOpened reports true while the
			// container is still growing.
			opened = true;

		// 展開後の高さを測定する
		view.measure(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The target height is read before the height is forced to 0 for the first frame.
		final int heightNow = view.getMeasuredHeight();

		// 【初期時】
		view.getLayoutParams().height = 0;

		// アニメーションを作成する
		final Animation animation = new Animation() {
			@Override protected void applyTransformation(
					float interpolatedTime, Transformation t) {
				// Grows linearly: for a target of 300 px, time 0.5 gives 150. The last frame
				// switches to WRAP_CONTENT so the final height follows the content.
				view.getLayoutParams().height =
						(interpolatedTime == 1)
								? ViewGroup.LayoutParams.WRAP_CONTENT
								: (int) (heightNow * interpolatedTime);
				// 選択された子ビューを再配置する
				view.requestLayout();
			}

			@Override public boolean willChangeBounds() {
				return true;
			}
		};

		// アニメーションのリスナを作成する
		animation.setAnimationListener(new Animation.AnimationListener() {
			// The view becomes visible only when frames begin, after its height was already set to
			// 0.
			@Override public void onAnimationStart(Animation animation) {
				// 【アニメーション開始時】
				view.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationRepeat(Animation animation) {
				// 無処理
			}

			@Override public void onAnimationEnd(Animation animation) {
				// 無処理
			}
		});

		// アニメーションの時間をセットする
		animation.setDuration((long) animDuration);
		// アニメーションを開始する
		view.startAnimation(animation);
	}

	/**
	 * 自身を閉じる(アニメーション)
	 */
	private void collapse(final View view) {
			// opened is cleared at once, before any frame runs, and again on the last frame.
			opened = false;
		// 選択された子ビューの高さを取得する
		final int heightNow = view.getMeasuredHeight();

		// アニメーションを作成する
		final Animation animation = new Animation() {
			// Shrinks linearly from the last measured height: 300 px at time 0.25 gives 300 - 75 =
			// 225. The final frame leaves the height unchanged, and onAnimationEnd hides the view
			// instead.
			@Override protected void applyTransformation(
					float interpolatedTime, Transformation t) {

				// 選択された子ビューの高さを決める
				if (interpolatedTime == 1) {
					opened = false;

				} else {
					final ViewGroup.LayoutParams lp = view.getLayoutParams();
					lp.height = heightNow - (int) (heightNow * interpolatedTime);
					// 選択された子ビューを再配置する
					view.requestLayout();
				}
			}

			@Override public boolean willChangeBounds() {
				return true;
			}
		};

		// アニメーションのリスナを作成する
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				// 【アニメーション開始時】
			}

			@Override public void onAnimationRepeat(Animation animation) {
				// 無処理
			}

			@Override public void onAnimationEnd(Animation animation) {
				// 【アニメーション終了時】
				// 選択された子ビューを非表示にする（高さ0だが、一応非表示にしておく）
				view.setVisibility(View.GONE);
			}
		});

		// アニメーションの時間をセットする
		animation.setDuration((long) animDuration);
		// アニメーションを開始する
		view.startAnimation(animation);
	}
}
