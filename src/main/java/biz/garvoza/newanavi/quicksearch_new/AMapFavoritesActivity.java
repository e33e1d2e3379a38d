/*
 * Lists saved favorite destinations with swipe actions to rename or delete them, and turns a
 * tapped favorite into a route request. Favorites come from and go back to the application object,
 * and are held in memory in the reverse of their stored order, so every save reverses, saves and
 * reverses again. A tap fills the shared path-point info and AMapPositionManager, then calls the
 * route API. Its route-data callback runs startNavigation, which hands the bytes to the native
 * engine through applyRoute, records the destination as a recent one and returns RESULT_OK.
 */
package biz.garvoza.newanavi.quicksearch_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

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
import biz.garvoza.newanavi.list.poiDataItemListAdapter;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class AMapFavoritesActivity extends Activity {
    public static final String TAG = "AMAP";


    /**
     * Route bytes from the latest onRouteData callback, set just before startNavigation reads this
     * field.
     */
    private ByteArrayOutputStream 	 routeData;
    /**
     * Favorites in display order, the reverse of the stored order; stays null when the application
     * returns none, and then no adapter is set.
     */
    private ArrayList<poiDataItemDetailList> favorites = null;

    private Context activityContext;

    /**
     * Shared route request object from the application, filled in by requestRoute before each
     * findPathData call.
     */
    private PathPointInfo pathPointInfo;

    private Route routeApi = null;
    private SpotsDialog progressDialog;

    private Button backButton;
    private Button homeCancelButton;

    private SwipeMenuListView favoriteListView;

    private poiDataItemListAdapter favoriteAdapter;

    private ANaviApplication    naviApp;
    /**
     * Static so showEventKeyboard can reach it; it is assigned only in onCreate, so
     * showEventKeyboard must not run before that.
     */
    private static InputMethodManager inputMethodManager;
    /**
     * Hides the soft keyboard using the given field's window token, so the field must still be
     * attached to a window.
     */
    public void hideKeyBoard(EditText edittext) {
        InputMethodManager keyboard = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

    }
    public void showEventKeyboard() {
        // SHOW_FORCED opens the keyboard and keeps it open until it is explicitly hidden, which is
        // why both rename dialog buttons call hideKeyBoard.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key returns RESULT_OK with an empty intent, the same as the
        // home-cancel button, while the title-bar back button only finishes.
        Intent resultIntent = new Intent();

        setResult(RESULT_OK, resultIntent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        activityContext = this;
        naviApp = (ANaviApplication) getApplicationContext();
        progressDialog = new SpotsDialog(activityContext, R.style.FatosRouttingProgress);

        AMapBaseActivity.setDismissKeyguard(activityContext);

        routeApi 		= naviApp.getRouteApiInstance();
        pathPointInfo 	= ANaviApplication.getRoutePathInfo();

        favoriteListView = (SwipeMenuListView)findViewById(R.id.list_favorite_result);
        // swipe to the left to open the menu
        favoriteListView.setSwipeDirection(1);

        favorites = naviApp.getFavorite(activityContext);

        if(favorites != null){

            // Reverses the stored order for display; stored [A, B, C] is shown as C, B, A, so list
            // position 0 is C.
            Collections.reverse(favorites);

            favoriteAdapter = new poiDataItemListAdapter(AMapFavoritesActivity.this, favorites);


            favoriteListView.setAdapter(favoriteAdapter);
        }

        inputMethodManager = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Builds two menu items per row, in a fixed order: index 0 is the green rename item and
        // index 1 the red delete item. onMenuItemClick relies on that order.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0x14, 0xA9,
                        0x66)));
                // Widths go through dipToPx so the items keep the same physical size on every
                // screen density.
                openItem.setWidth(dipToPx(110));
                openItem.setTitle("명칭 변경");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dipToPx(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        favoriteListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while a route request is in progress, so a second tap cannot start
                // a second request.
                if(progressDialog != null  && progressDialog.isShowing()) return;

                progressDialog.show();
                requestRoute(favorites.get(position));

                // Bumps the item's count and saves it; the list is reversed to stored order for
                // the save and back to display order, so the rows on screen do not move.
                favorites.get(position).setPlusCount();

                Collections.reverse(favorites);
                naviApp.saveFavorite(activityContext, favorites);
                Collections.reverse(favorites);
            }
        });

        favoriteListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {

            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        favoriteListView.setMenuCreator(creator);

        favoriteListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 opens the rename dialog and returns; index 1 breaks out of the switch
                // into the delete code below; any other index does nothing.
                switch (index) {
                    case 0:

                        LayoutInflater layoutInflater = LayoutInflater.from(activityContext);
                        View promptView = layoutInflater.inflate(R.layout.alert_favorite_rename, null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityContext);
                        alertDialogBuilder.setView(promptView);

                        final EditText b = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
                        b.setText(favorites.get(position).getGoalPosName());

                        // The dialog is not cancelable, so it closes only through OK or Cancel,
                        // and both hide the keyboard first.
                        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position comes from the menu click, so it names the same
                                // display-order row the dialog was opened for.
                                favorites.get(position).setGoalPosName(b.getEditableText().toString());

                                Collections.reverse(favorites);
                                naviApp.saveFavorite(activityContext, favorites);
                                Collections.reverse(favorites);
                                favoriteAdapter.notifyDataSetChanged();

                                hideKeyBoard(b);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                hideKeyBoard(b);
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertD = alertDialogBuilder.create();
                        alertD.show();
                        // The buttons are restyled only after show(), because AlertDialog creates
                        // its buttons when it is shown and getButton returns null before then.
                        alertD.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
                        alertD.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.color.titlebar_color);
                        alertD.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
                        alertD.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.color.titlebar_color);
                        // Focus, the forced keyboard and select-all let the user type over the old
                        // name at once.
                        b.requestFocus();
                        showEventKeyboard();
                        b.selectAll();

                        return false;
                    case 1:
                        break;
                    default:
                        return false;
                }
                // Delete path: removes the row from the display-order list, saves in stored order,
                // then refreshes the adapter that shares this list.
                favorites.remove(position);
                Collections.reverse(favorites);
                naviApp.saveFavorite(activityContext, favorites);
                Collections.reverse(favorites);
                favoriteAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // The title-bar back button finishes without setting a result, so the caller gets
        // RESULT_CANCELED.
        backButton = (Button) findViewById(R.id.favorite_search_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeCancelButton= (Button) findViewById(R.id.favorite_home_cancel);
        homeCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs from onRouteData. The progress dialog is dismissed whether or not applyRoute succeeds.
     * Only on success does it stop the simulation, save the destination as a recent one, reset the
     * total route distance and close with RESULT_OK; otherwise the screen stays open for another
     * tap.
     */
    private void startNavigation() {
        boolean routeResult = applyRoute(routeData);

        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(routeResult) {
            NativeNavi.nativeStopSimulation();
            naviApp.setSimulateMode(false);

            saveRecentRoute();
            ANaviApplication.m_nTotalRouteDist = 0;

            Intent resultIntent = new Intent();

            setResult(RESULT_OK, resultIntent);

            finish();
        }
    }

    /**
     * Copies start, goal and options into the shared pathPointInfo and mirrors the goal details
     * into AMapPositionManager, where saveRecentRoute later reads them back. The start is the
     * application's chosen POI start when m_bStartPoiPosition is set, and the current position
     * otherwise.
     */
    private void requestRoute(poiDataItemDetailList item)
    {

        pathPointInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        pathPointInfo.reqType = 0;

        // Only its getPOIName() result is used below, as the start name when starting from the
        // current position.
        POIItem Poiitem = new POIItem();
        Poiitem.noorLat = "37.497310";
        Poiitem.noorLon = "127.043202";
        Poiitem.name = "";

        if(naviApp.m_bStartPoiPosition) {
            pathPointInfo.startX = naviApp.getPoiStartPos().getDoubleCoordX();
            pathPointInfo.startY = naviApp.getPoiStartPos().getDoubleCoordY();
            pathPointInfo.startName = naviApp.getPoiStartPos().getStartPosName();

            AMapPositionManager.setStartName(pathPointInfo.startName);

        }
        else {
            pathPointInfo.startX = AMapPositionManager.getCurrentLonX();
            pathPointInfo.startY = AMapPositionManager.getCurrentLatY();
            pathPointInfo.startName = Poiitem.getPOIName();

            AMapPositionManager.setStartName(pathPointInfo.startName);
        }
        AMapPositionManager.setLowerBizName(item.getLowerBizName());
        AMapPositionManager.setUpperBizName(item.getUpperBizName());
        AMapPositionManager.setTelNo(item.getTelNo());
        // Goal coordinates are stored as strings on the item; Double.valueOf throws
        // NumberFormatException if one is not a number.
        pathPointInfo.endX = Double.valueOf(item.getCoordX());
        pathPointInfo.endY = Double.valueOf(item.getCoordY());
        pathPointInfo.angle = AMapPositionManager.getCurAngle();

        AMapPositionManager.setStartFlagYX(Double.toString(pathPointInfo.startX), Double.toString(pathPointInfo.startY));
        AMapPositionManager.setGoalYX(item.getCoordY(), item.getCoordX());
        pathPointInfo.endName = item.getGoalPosName();
        AMapPositionManager.setGoalName(pathPointInfo.endName);
        AMapPositionManager.setGoalAddrName(item.getAddrName());
        pathPointInfo.searchOption = 0;
        pathPointInfo.directionOption = 1;
        pathPointInfo.setViaPoint( AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY() );
        // Arguments go in latitude/longitude order: start Y and X, then the goal Y and X twice.
        AMapPositionManager.setRoutePosition( pathPointInfo.startY, pathPointInfo.startX, pathPointInfo.endY, pathPointInfo.endX, pathPointInfo.endY, pathPointInfo.endX );

        // The new thread only posts a task to the UI thread, so findPathData is called there
        // rather than on the new thread.
        Thread thread = new Thread() {
            public void run() {
                try {
                    ((Activity) activityContext).runOnUiThread(new Runnable() {
                        public void run() {
                            routeApi.findPathData(pathPointInfo, new ANaviApplication.RouteListenerCallback() {

                                @Override
                                public void onRouteStart() {
                                    return;
                                }

                                @Override
                                public void onErrorCode(int nErrCode) {
                                    // Only error code 1 shows a message and closes the progress
                                    // dialog; other codes leave it showing.
                                    if(nErrCode == 1)
                                    {
                                        String strTemp=activityContext.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos);
                                        FatosToast.ShowFatosYellow(strTemp);
                                        if(progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }

                                @Override
                                public void onRouteData(ByteArrayOutputStream stream, boolean bSimulation) {
                                    Log.d("params", String.valueOf(stream));

                                    // Stores the stream in routeData before calling
                                    // startNavigation, because startNavigation reads the field
                                    // instead of taking a parameter.
                                    routeData = stream;
                                    startNavigation();
                                }
                            });
                        }
                    });
                } catch (Exception e) {

                }
            }
        };
        thread.start();
    }

    /**
     * Builds a recent-destination entry from the goal state kept in AMapPositionManager, with its
     * count bumped once. It stores the entry both as a recent and as the last route info.
     * Coordinates become strings by concatenation, so 12.5 becomes "12.5".
     */
    private void saveRecentRoute() {
        poiDataItemDetailList item = new poiDataItemDetailList();

        double dGoalY = AMapPositionManager.getDestLatY();
        String strGoalX = AMapPositionManager.getDestLongX()+"";
        String strGoalY = dGoalY+"";

        item.setPlusCount();
        item.setCoordX(strGoalX);
        item.setCoordY(strGoalY);
        item.setGoalPosName(AMapPositionManager.getGoalName());
        item.setAddrName(AMapPositionManager.getGoalAddrName());
        item.setLowerBizName(AMapPositionManager.getLowerBizName());
        item.setUpperBizName(AMapPositionManager.getUpperBizName());
        item.setTelNo(AMapPositionManager.getTelNo());

        naviApp.addRecents(activityContext, item);
        naviApp.saveLastRouteInfo(activityContext, item);

    }

    /**
     * Passes the route bytes and their length to the native engine and, when the engine accepts
     * them, stores the filled RgDataContext in the application. Returns false if the native call
     * refuses the route or anything throws.
     */
    private boolean applyRoute(ByteArrayOutputStream baos)
    {
        boolean bSuccess = false;
        int rpSource;


        // map the position manager's route source to the native route source
        switch(AMapPositionManager.getRpSource()) {
            case 0:
                rpSource = 0;
                break;
            case 2:
                rpSource = 2;
                break;
            case 3:
                rpSource = 3;
                break;
            // Source 4 maps to native 6, and 0, 2 and 3 pass through unchanged; every value not
            // listed, such as 1 or 5, maps to 1.
            case 4:
                rpSource = 6;
                break;
            default:
                rpSource = 1;
                break;
        }

        try
        {
            RgDataContext routeResult = new RgDataContext();
            Log.d("cLog", "java : NativeNavi.nativeSetGRoute #1");

            if(NativeNavi.nativeSetRoute(rpSource, true, baos.toByteArray(), baos.size(), routeResult))
            {
                Log.d("cLog", "java : NativeNavi.nativeSetGRoute #2");
                naviApp.setRgData(routeResult);
                bSuccess = true;
            }

        }
        catch (Exception e)
        {

        }
        return bSuccess;
    }


    /**
     * Converts density-independent pixels to pixels using the display density and truncates the
     * result; 110 dp at density 2.0 gives 220 px, and 90 dp at 1.5 gives 135.
     */
    private int dipToPx(int valueInDp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }


}
