/*
 * Hosts the quick-search screen: a ViewPager with search, recent and favorite tabs under a
 * SmartTabLayout, plus back, cancel and settings buttons. Selecting tab 0 forces the soft keyboard
 * open, and any other tab hides it. A RESULT_FINISH broadcast marks the activity to finish on its
 * next resume. The cancel button sends that broadcast and finishes, so other open instances of
 * this activity close when they return to the front.
 */
package biz.garvoza.newanavi.quicksearch_old;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import biz.garvoza.R;
import biz.garvoza.exlib.smarttablayout.SmartTabLayout;
import biz.garvoza.exlib.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.setting.AMapSettingActivity;

public class AMapQuickSearchActivity extends AMapBaseActivity {
    public static final String TAG = "AMAP";
    private View rootView;
    /**
     * Static, so it is shared by all instances and reassigned in each onCreate.
     */
    private static InputMethodManager inputMethodManager = null;

    private Context context = null;
    private FragmentPagerItemAdapter pagerAdapter;

    private Button backButton;
    private Button cancelButton;
    private Button settingButton;

    /**
     * Set by resultReceiver and consumed in onResume.
     */
    private boolean resultFinished = false;
    private LinearLayout autoCompleteLayout;

    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("RESULT_FINISH")){
                resultFinished = true;
            }
        }
    };

    public void hideAoAEventKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    public void showAoAEventKeyboard() {
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK with an empty intent, so the caller sees success with no data.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quicksearch);
        context = this;

        IntentFilter filter = new IntentFilter("RESULT_FINISH");
        // Registered here and unregistered in onDestroy, so it keeps listening while the activity
        // is stopped; a broadcast sent from a screen on top is acted on when this one resumes.
        registerReceiver(resultReceiver, filter);

        autoCompleteLayout = (LinearLayout) findViewById(R.id.autoComplete_layout);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        rootView = getWindow().getDecorView().getRootView();

        // Tab order fixes the positions: 0 Search, 1 Recent, 2 Favorite. onPageSelected relies on
        // position 0 being the search tab.
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems
                .with(this).add("Search", AMapQSearchFragment.class).add("Recent", AMapQRecentFragment.class).add("Favorite", AMapQFavoriteFragment.class) // 3 - 즐겨찾기 창
                .create());
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ;
            }

            @Override
            public void onPageSelected(int position) {

                if (position == 0) {
                    // toggleSoftInput with SHOW_FORCED opens a hidden keyboard, and it stays up
                    // until explicitly hidden.
                    showAoAEventKeyboard();
                } else {
                    hideAoAEventKeyboard();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                ;
            }
        });
        final SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);

        backButton = (Button) findViewById(R.id.setting_search_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelButton = (Button) findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("RESULT_FINISH");
                // Sent before finishing, so every receiver, including this activity's own, marks
                // itself to finish.
                sendBroadcast(intent);
                finish();
            }
        });

        settingButton = (Button) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setting = new Intent(context, AMapSettingActivity.class);
                startActivityForResult(setting, 2);
            }
        });

        setGlobalFont(autoCompleteLayout);
    }

    protected void setGlobalMapFont(View v) {
    }

    protected void setGlobalFont(View v) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finish so a later resume does not act on it again.
        if (resultFinished) {
            resultFinished = false;
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
