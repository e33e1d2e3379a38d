/*
 * Shows the POI search results held by the application and turns a tapped result into a route and
 * a started guidance session. A tap shows the progress dialog and calls requestRoute, which fills
 * the shared PathPointInfo and AMapPositionManager with start, goal and via data, then asks the
 * Route API for path data. Its callback stores the returned stream in routeStream and calls
 * startNavigation, which passes the bytes to the native engine through applyRoute. On success it
 * saves history from the goal fields requestRoute left in AMapPositionManager. A swipe menu adds a
 * result to favorites, and the cancel button and a successful start both broadcast RESULT_FINISH
 * before closing.
 */
package biz.garvoza.newanavi.quicksearch_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.list.searchPoiItemListAdapter;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AMapPoiSearchResultActivity extends AMapBaseActivity {

	public static final String TAG = "AMAP";
	private Context activityContext = null;

	private ANaviApplication naviApp = null;

	/**
	 * Also acts as a busy flag: while it is showing, list item taps return at once. It is closed
	 * by startNavigation or by error code 1 in the route callback.
	 */
	private SpotsDialog progressDialog = null;
	
	/**
	 * Taken from the application in onCreate and handed to the adapter; list positions index
	 * straight into it, both for taps and for the favorite menu.
	 */
	private ArrayList<POIItem> poiItems = null;

	private Route routeApi = null;	    
	private PathPointInfo pathInfo = null;
	
	private searchPoiItemListAdapter listAdapter = null;	
	/**
	 * Assigned by the route callback just before startNavigation reads it, and null until the
	 * first route data arrives.
	 */
	private ByteArrayOutputStream routeStream = null;
	
	/* Layout UI 변수들 */
	private Button backButton = null;
	private Button cancelButton = null;
	private SwipeMenuListView resultList = null;
	
	/* Preference */
	private SlidrConfig slidrConfig;
	/* ====================================================================== */
	@Override
	public void onBackPressed() {
	    // When the adapter call returns true, the press is consumed here and the activity stays
	    // open; otherwise normal back handling runs.
	    if ( listAdapter != null && listAdapter.doButtonVisiableAndDismiss() ) {
            Log.i(TAG,"listAdapter != null && listAdapter.doButtonVisiableAndDismiss()");
        } else {
            super.onBackPressed();
        }	    
	}		
	/* ====================================================================== */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch_result2);
		activityContext = this;

		/* 전반적인 설정 */
		naviApp = (ANaviApplication)getApplicationContext();		
		progressDialog = new SpotsDialog(activityContext, R.style.FatosRouttingProgress);
		// 화면전환후 키잠금화면이 뜨더라도 무시하게 하는 함수
		setDismissKeyguard( activityContext );
		
		// 라우트 함수를 위한 클래스 생성
		routeApi = naviApp.getRouteApiInstance();
		// Fetched from a static accessor, and requestRoute overwrites its fields in place on every
		// request instead of building a new object.
		pathInfo = ANaviApplication.getRoutePathInfo();
		
		/* POI 검색 결과 */
		poiItems = naviApp.getPoiSearchDataTmap();
		
		/* UI 객체들 */
		resultList = (SwipeMenuListView) findViewById(R.id.list_poi_search_result);	
		resultList.setSwipeDirection(1);
		
		/* 리스트 어댑터 구성 */
		listAdapter = new searchPoiItemListAdapter(this, poiItems);	
		resultList.setAdapter(listAdapter);
		
		/* - 아이템 클릭 리스너 설정 */
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* 네트워크 프로그래스가 동작 중이면 전부 무시 */
                if( progressDialog != null && progressDialog.isShowing() ) return;
                
                /* 네비게이션(라우팅) 프로그래스 표시 */
                progressDialog.show();
                // The position indexes poiItems directly, the same list the adapter was built
                // from.
                requestRoute(poiItems.get(position));  // 경로 탐색
            }
        });
		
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
				
			}
		};
		
		// Swipe 이벤트를 설정하여 준다.
		resultList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
		    
		    @Override
		    public void onSwipeStart(int position) {

		    }
		    
		    @Override
		    public void onSwipeEnd(int position) {

		    }
		});
		
		// Swipe 클릭 이벤트를 설정하여 준다.
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* 네트워크 프로그래스가 동작 중이면 전부 무시 */
                if( progressDialog != null && progressDialog.isShowing() ) return;
                
                /* 네비게이션(라우팅) 프로그래스 표시 */
                progressDialog.show();
                requestRoute(poiItems.get(position));  // 경로 탐색
            }
        });
		
		// Swipe 상태의 변화가 있을때 이벤트를 받을수 있다.
		resultList.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
		    @Override
		    public void onMenuOpen(int position) {
		    }

		    @Override
		    public void onMenuClose(int position) {
		    }
		});		
		
		// 메뉴 Creator렬 넣어주면 작동이 된다.
		resultList.setMenuCreator(creator);
		
		// 완성된게 아니지만 설연처리를 해두었음
		resultList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The creator adds a single menu item, so only index 0 is handled. Coordinates are
				// turned into decimal strings with Double.toString before they go into the
				// favorite entry.
				switch ( index ){
					case 0 :{
						poiDataItemDetailList itemInfo = new poiDataItemDetailList();
					    itemInfo.setCoordX(Double.toString( poiItems.get(position).getLongitudeX() ));
					    itemInfo.setCoordY(Double.toString( poiItems.get(position).getLatitudeY() ));
					    itemInfo.setGoalPosName( poiItems.get(position).getPOIName() );
					    itemInfo.setAddrName( poiItems.get(position).getPOIAddress());
					    itemInfo.setPlusCount();
					    // A return of 1 shows the already-registered message; any other value
					    // shows the registered one.
					    if( naviApp.addFavorite(activityContext, itemInfo) == 1 )
					    	FatosToast.ShowFatosYellow( getResources().getString(R.string.string_already_registered));
					    else
					    	FatosToast.ShowFatosYellow( getResources().getString(R.string.string_registered));
						break;
					}
				}
				
				return false;
			}
		});
		
		/* 이전 화면으로 복귀 */
		backButton = (Button) findViewById(R.id.poi_search_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only this screen, with no broadcast.
				finish();
			}
		});		
		// 취소 버튼
		cancelButton = (Button) findViewById(R.id.poi_search_btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the same RESULT_FINISH action that startNavigation sends after guidance
				// starts, then closes this screen.
				Intent intent = new Intent();
				intent.setAction("RESULT_FINISH");				
				sendBroadcast(intent);	
				finish();
			}
		});				
		
		// Slide Manager
        int primaryColor = getResources().getColor(R.color.primaryDark);
        int secondaryColor = getResources().getColor(R.color.red_500);
        // With edge(true), the swipe to close has to begin within the touch size set below.
        slidrConfig = new SlidrConfig.Builder()
                .primaryColor(primaryColor)
                .secondaryColor(secondaryColor)
                .velocityThreshold(2400) // 조금더 빠른 속도로 컨트롤 가능
                .distanceThreshold(.25f)
                .edge(true)
                .touchSize(AMapUtil.dpToPx(this, 32)) // 왼쪽 면을 조금 넓게 처리함
                .build();

        Slidr.attach(this, slidrConfig);
	}	
	/* ====================================================================== */
	// 경로 적용 후 안내 시작
	private void startNavigation() {
	    // Relies on routeStream having been set, which the route callback does right before
	    // calling this method.
	    boolean bRet = applyRoute(routeStream);
	    // The dialog closes whether or not the route applied, so after a failure the list can be
	    // tapped again.
	    if( progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
	    // Only a successful apply stops the simulation, saves history, resets the total distance
	    // and finishes; on failure this screen stays open.
	    if ( bRet ) {
	    	/******************* 경로 안내 시작 ***************************/
    		NativeNavi.nativeStopSimulation();
    		naviApp.setSimulateMode(false);	    
		    // 최근목적지 & 최근 경로 저장
		    saveRouteHistory();
		    // 경로전체길이 초기화
            ANaviApplication.m_nTotalRouteDist = 0;
		    // 메인화면으로 돌아감
		    Intent intent = new Intent();
			intent.setAction("RESULT_FINISH");				
			sendBroadcast(intent);		    
		    finish();			
	    }
	}	
	private void saveRouteHistory() {
		/***********************************************
		Function Name : saveRouteHistory
		// 최근 목적지 & 경로 정보 저장 및 갱신 함수
		***********************************************/
	    poiDataItemDetailList recentDestTmp = new poiDataItemDetailList();
	    double destLatY = AMapPositionManager.getDestLatY();
	    // Concatenating with an empty string uses Double.toString, so 12.25 becomes "12.25".
	    String destLongX = AMapPositionManager.getDestLongX() + "";
	    String destLatYStr = destLatY + "";
	    
	    recentDestTmp.setPlusCount();
	    recentDestTmp.setCoordX(destLongX);
	    recentDestTmp.setCoordY(destLatYStr);
	    recentDestTmp.setGoalPosName(AMapPositionManager.getGoalName());
	    recentDestTmp.setAddrName(AMapPositionManager.getGoalAddrName());
	    recentDestTmp.setLowerBizName(AMapPositionManager.getLowerBizName());
	    recentDestTmp.setUpperBizName(AMapPositionManager.getUpperBizName());
	    recentDestTmp.setTelNo(AMapPositionManager.getTelNo());		    
	    // 최근 목적지 & 최근 경로 갱신
	    naviApp.addRecents(activityContext, recentDestTmp);
	    naviApp.saveLastRouteInfo(activityContext, recentDestTmp);		    
	}	
	/* ====================================================================== */
	private void requestRoute(POIItem item) {
        /* 경로탐색(Route API)을 위한 기본 경로 정보 설정 */
        pathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());		
		pathInfo.reqType = 0;
		
	    /* 현재 위치 정보 설정 */
	    POIItem dummyStart = new POIItem();
	    dummyStart.noorLat = "37.497310";
        dummyStart.noorLon = "127.043202";
        dummyStart.name = "";
        
        // 지정된 출발 위치가 있으면 그 위치를 사용
        if( naviApp.m_bStartPoiPosition == true  ){
        	pathInfo.startX = naviApp.getPoiStartPos().getDoubleCoordX();
        	pathInfo.startY = naviApp.getPoiStartPos().getDoubleCoordY();
        	pathInfo.startName = naviApp.getPoiStartPos().getStartPosName();
            AMapPositionManager.setStartName(pathInfo.startName);
        }else{
        	pathInfo.startX = AMapPositionManager.getCurrentLonX();
        	pathInfo.startY = AMapPositionManager.getCurrentLatY();
        
            pathInfo.startName = dummyStart.getPOIName();
            AMapPositionManager.setStartName(pathInfo.startName);
        }
    	// Longitude is X and latitude is Y, the same convention the favorite entries use.
    	pathInfo.endX = item.getLongitudeX();
        pathInfo.endY = item.getLatitudeY();
        pathInfo.angle = AMapPositionManager.getCurAngle();	// GPS Bearing 설정
		// The start flag takes X (longitude) first, the goal Y (latitude) first.
		AMapPositionManager.setStartFlagYX(Double.toString(pathInfo.startX), Double.toString(pathInfo.startY));
	    // setGoalYX receives latitude first, then longitude.
	    AMapPositionManager.setGoalYX(Double.toString(pathInfo.endY), Double.toString(pathInfo.endX));
        /* 주요 경로 설정 : 경유지, 목적지 */
        pathInfo.endName = item.getPOIName();		// 목적지 포와 명칭 설정
        AMapPositionManager.setGoalName(pathInfo.endName);
        AMapPositionManager.setGoalAddrName( item.getPOIAddress() );
		pathInfo.searchOption = 0;
		pathInfo.directionOption = 1;
            
        // The via point comes from the position manager's re-route via coordinates, so a via point
        // set earlier carries into this request.
        pathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY() );
		
        AMapPositionManager.setLowerBizName( item.lowerBizName );
        AMapPositionManager.setUpperBizName( item.upperBizName  );
        AMapPositionManager.setTelNo( item.telNo );		
        // Each pair is latitude then longitude: the start first, then the goal coordinates for
        // both of the remaining pairs.
        AMapPositionManager.setRoutePosition(pathInfo.startY, pathInfo.startX, pathInfo.endY, pathInfo.endX, pathInfo.endY, pathInfo.endX ); 
        		
		/******************* Route API 연동 ***************************/
		// UIThread 처리를 해줌.
		Thread t = new Thread() {
		    
		    public void run() {
		        try{
		            ((Activity)activityContext).runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                	routeApi.findPathData(pathInfo, new ANaviApplication.RouteListenerCallback() {
								@Override
								public void onRouteStart() {
								}

								@Override
								public void onRouteData( ByteArrayOutputStream routeInfo, boolean isGeneration) {						
									Log.d( "params", String.valueOf(routeInfo) );
									// Stored before startNavigation, because that method reads the
									// field rather than taking the stream as an argument.
									routeStream = routeInfo;
								    startNavigation();
								}
								
								@Override
								public void onErrorCode(int errCode) {
									// Only code 1 shows the failure toast and closes the progress
									// dialog.
									if( errCode == 1 ) {
										FatosToast.ShowFatosYellow( activityContext.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));
										if( progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
									}
								}
							});            
		                }
		            });// end of runOnUIThread
		        }catch (Exception e) {
		        	
		        }
		    }
		};
		t.start();		
		/******************* Route API 연동 ***************************/		
	}
	/* ====================================================================== */
	private boolean applyRoute(ByteArrayOutputStream routeStream) {
		boolean bRet = true;
		// The switch below sets method in every case, default included. Sources 0, 2 and 3 keep
		// their value, 4 becomes 6, and anything else, 1 among them, becomes 1.
		int method = 3;
		
    	/* 위치 정보 Source 설정: 엔진에 설정 */
	    switch (AMapPositionManager.getRpSource()) {
	    case 0:
		    method = 0;
		    break;
	    case 2:
		    method = 2;
		    break;
	    case 3:
		    method = 3;
		    break;
	    case 4:
		    method = 6;
		    break;
	    default:
		    method = 1;
		    break;
	    }		
		
		try{
			RgDataContext rgCtx = new RgDataContext();
			Log.d("cLog", "java : NativeNavi.nativeSetGRoute #1");
			// The route bytes and their count go to the native engine, which fills rgCtx. The
			// context is handed to the application only when the call returns true.
			if ( NativeNavi.nativeSetRoute(method, true, routeStream.toByteArray(), routeStream.size(), rgCtx) ) {
				Log.d("cLog", "java : NativeNavi.nativeSetGRoute #2");
				naviApp.setRgData(rgCtx);
			}else{
				bRet = false;
			}
		}catch (Exception e) {
			bRet = false;
		}
		
		return bRet;
	}	
	/* ====================================================================== */
	private int dpToPixels(int dp) {
		// Scales by the display density and truncates toward zero. For example, 110 dp at density
		// 2.625 is 288.75, which is returned as 288.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	/* ====================================================================== */
}
