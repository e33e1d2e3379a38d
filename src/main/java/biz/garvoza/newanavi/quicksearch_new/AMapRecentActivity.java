/*
 * Lists the saved recent destinations in the reverse of their stored order, with a swipe menu on
 * each row that copies the entry into favorites or deletes it. The list loaded from the
 * application is reversed once for display, so list-view positions index the reversed list.
 * Deletions are written back through saveRecents in stored order. Back press and the cancel button
 * return RESULT_OK with an empty intent, while the back button closes without setting a result.
 */
package biz.garvoza.newanavi.quicksearch_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.exlib.swipemenulistview.SwipeMenu;
import biz.garvoza.exlib.swipemenulistview.SwipeMenuCreator;
import biz.garvoza.exlib.swipemenulistview.SwipeMenuItem;
import biz.garvoza.exlib.swipemenulistview.SwipeMenuListView;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.list.poiDataItemListAdapter;
import biz.garvoza.newanavi.splash.FatosToast;

import java.util.ArrayList;
import java.util.Collections;

public class AMapRecentActivity extends AMapBaseActivity {

	public static final String TAG = "AMAP";
	private Context activityContext = null;

	private ANaviApplication naviApp = null;
	/**
	 * Kept in display order, the reverse of what getRecents returned, and passed to the adapter,
	 * which redraws after notifyDataSetChanged.
	 */
	private ArrayList<poiDataItemDetailList> recentItems = null;
	private poiDataItemListAdapter recentAdapter = null;

	/* Layout UI 변수들 */
	private Button backButton = null;
	private Button cancelButton = null;
	private SwipeMenuListView recentList = null;
	
	/* ====================================================================== */
	@Override
	public void onBackPressed() {
		// Same result as the cancel button: RESULT_OK with an empty intent.
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
	    finish();
	}		
	/* ====================================================================== */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent);
		activityContext = this;

		/* 전반적인 설정 */
		naviApp = (ANaviApplication)getApplicationContext();
		new SpotsDialog(activityContext, R.style.FatosRouttingProgress);
		// 화면전환후 키잠금화면이 뜨더라도 무시하게 하는 함수
		setDismissKeyguard( activityContext );
		
		naviApp.getRouteApiInstance();
		ANaviApplication.getRoutePathInfo();

		/* UI 객체들 */
		recentList = (SwipeMenuListView) findViewById(R.id.list_recent_result);	
		recentList.setSwipeDirection(1);
		
		/* 최근 기록 데이터 가져오기 */
		recentItems = naviApp.getRecents(activityContext);
		// On a null result no adapter is set and recentItems stays null.
		if( recentItems != null ) {
			// Recent의 데이터는 리버스 해주어야 한다.
			Collections.reverse(recentItems);
			recentAdapter = new poiDataItemListAdapter(this, recentItems);	
			recentList.setAdapter(recentAdapter);
		}
		
		// Swipe를 생성하여주고
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0x14, 0xA9, 0x66)));
				// set item width
				openItem.setWidth(dpToPixels(110));
				// set item title
				openItem.setTitle("즐겨찾기 추가");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
				
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
				        getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
				        0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dpToPixels(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);				
			}
		};
		
		// Swipe 이벤트를 설정하여 준다.
		recentList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
		    
		    @Override
		    public void onSwipeStart(int position) {

		    }
		    
		    @Override
		    public void onSwipeEnd(int position) {

		    }
		});
		
		// Swipe 클릭 이벤트를 설정하여 준다.
		recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
            }
		});		
		// Swipe 상태의 변화가 있을때 이벤트를 받을수 있다.
		recentList.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
		    @Override
		    public void onMenuOpen(int position) {
		    }

		    @Override
		    public void onMenuClose(int position) {
		    }
		});		
		
		// 메뉴 Creator렬 넣어주면 작동이 된다.
		recentList.setMenuCreator(creator);
		
		// 완성된게 아니지만 설연처리를 해두었음
		recentList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch ( index ){
					// Copies the stored coordinate strings, name and address into a new favorite
					// entry. A return of 1 from addFavorite means the entry is already registered.
					case 0 :{
						poiDataItemDetailList itemInfo = new poiDataItemDetailList();
					    itemInfo.setCoordX( recentItems.get(position).getCoordX() );
					    itemInfo.setCoordY( recentItems.get(position).getCoordY() );
					    itemInfo.setGoalPosName( recentItems.get(position).getGoalPosName() );
					    itemInfo.setAddrName( recentItems.get(position).getAddrName() );
					    itemInfo.setPlusCount();
					    if( naviApp.addFavorite(activityContext, itemInfo) == 1 )
					    	FatosToast.ShowFatosYellow( getResources().getString(R.string.string_already_registered));
					    else
					    	FatosToast.ShowFatosYellow( getResources().getString(R.string.string_registered));
						break;
					}
					case 1 :{
						/* Delete에 대한 처리를 진행함 */
						recentItems.get(position).getGoalPosName();
						// The display position matches recentItems because both are in reversed
						// order.
						recentItems.remove(position);
						// Undoes the load-time reversal so saveRecents receives the stored order,
						// then restores the displayed order before the list is told of the change.
						Collections.reverse(recentItems);
						naviApp.saveRecents(activityContext, recentItems);
						Collections.reverse(recentItems);
						recentAdapter.notifyDataSetChanged();
						FatosToast.ShowFatosYellow( getResources().getString(R.string.string_deleted));
						break;
					}
				}
				
				return false;
			}
		});
		
		/* 이전 화면으로 복귀 */
		backButton = (Button) findViewById(R.id.recent_search_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller gets Android's default
				// RESULT_CANCELED, unlike back press and the cancel button.
				finish();
			}
		});		

		// 취소 버튼 - 뒤로가기
		cancelButton = (Button) findViewById(R.id.recent_home_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
			    finish();				
			}
		});		
	}	
	/* ====================================================================== */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /* ====================================================================== */
	private int dpToPixels(int dp) {
		// The same truncating dp conversion as the search result screen: 90 dp at density 1.5
		// gives 135 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	/* ====================================================================== */
}
