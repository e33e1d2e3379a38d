/*
 * Abstract splash activity that picks a splash layout and artwork from the routing service type
 * and build flags, then tells its subclass when the splash is done. In onCreate it reads the
 * package version and checks PathPointInfo.m_nServiceType right after
 * ANaviApplication.getRoutePathInfo(). For most service types it creates a ConfigSplash, lets the
 * subclass fill it through initSplash, builds the views in initUI, and starts the logo animation.
 * The subclass's animationsFinished is called either when that animation ends or after a fixed
 * one-second delay. The view fields and splashConfig are set during onCreate, and the animation
 * helpers read them afterwards. A path-drawing loader and a title animation are also provided, and
 * the loader's state listener starts the title animation.
 */
package biz.garvoza.exlib.sssplash.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.exlib.fatoslayout.AMapSCRelativeLayout;
import biz.garvoza.exlib.sssplash.model.ConfigSplash;
import biz.garvoza.exlib.sssplash.utils.ValidationUtil;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.PathPointInfo;

import com.daimajia.androidanimations.library.YoYo;
import com.github.jorgecastillo.FillableLoader;
import com.github.jorgecastillo.FillableLoaderBuilder;
import com.github.jorgecastillo.clippingtransforms.PlainClippingTransform;
import com.github.jorgecastillo.listener.OnStateChangeListener;
import com.nineoldandroids.animation.Animator;

/**
 * Has no fixed layout of its own: initUI chooses the content view at runtime, and subclasses
 * supply the configuration and the completion handling.
 */
abstract public class AwesomeSplashVol2 extends Activity {

    /**
     * TODO custom step 5: check view element in your layout
     **/
    private RelativeLayout parentLayout;

    private RelativeLayout colorLayout;
    private AMapSCRelativeLayout splashLayout;   // Vol2 최상위 Layout
    /**
     * Parent view that FillableLoaderBuilder adds the path loader's view into.
     */
    private FrameLayout loaderContainer;
    private ImageView logoImage;
    /**
     * Receives service-specific splash artwork in initUI, separate from logoImage, which is the
     * view startLogoAnimation shows and animates.
     */
    private ImageView autoLogoImage;
    private AppCompatTextView titleText;
    private ProgressBar progressBar;  // Loading Bar.


    /**
     * Created in onCreate and filled by the subclass's initSplash before initUI and the animations
     * read it; it stays null for the service types that onCreate skips.
     */
    private ConfigSplash splashConfig;


    /**
     * Holds the result of ValidationUtil.hasPath for the configured splash and is passed on to
     * initUI.
     */
    private int pathStatus = 0;

    /**
     * Built by initPathAnimation; its state listener is what chains into startTextAnimation.
     */
    private FillableLoader pathLoader;

    /**
     * Created only in the non-animated branch of startLogoAnimation, to post finishRunnable with a
     * delay.
     */
    private Handler handler;
    /**
     * Both version fields come from PackageInfo in onCreate, and startTextAnimation shows them as
     * "name #code".
     */
    private int versionCode = 0;
    private String versionName;
    /**
     * Set to the activity instance itself in onCreate, not to the application object.
     */
    private Context appContext = null;

    /**
     * Application object, cast in onCreate and used by initUI to refresh settings and read the
     * build flavor.
     */
    private ANaviApplication app;

    /**
     * Used when logo animation is disabled, so that the subclass still receives
     * animationsFinished, after a fixed delay instead of at the end of an animation.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            animationsFinished();
        }
    };

    /**
     * Computes the screen diagonal in inches from pixel counts and the physical dpi of each axis.
     * The two axes are divided separately because xdpi and ydpi can differ.
     */
    public double getScreenInches() {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = getWindowManager();
        manager.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // DM이 얻어온 것이 현재 적용되는 dpi
        float dpiX = dm.xdpi;
        float dpiY = dm.ydpi;

        // 실제 width -> x축의 pixel 수 /x축 dpi = x축 inch → 피타고라스의 정리로 inch 구함
        double x = (double) width / (double) dpiX;
        double y = (double) height / (double) dpiY;
        // Example: 1080x1920 px at 480 dpi on both axes gives x = 2.25 and y = 4.0, so sqrt(5.0625
        // + 16) ≈ 4.59 inches.
        double result = Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0));

        return result;
    }

    /**
     * Builds a square loader whose side comes from the fourthSampleViewSize dimension, with a 50
     * px bottom margin (setMargins takes pixels). The SVG path, its original size, stroke width
     * and durations all come from splashConfig.
     */
    public void initPathAnimation() {

        int svSize = getResources().getDimensionPixelSize(R.dimen.fourthSampleViewSize);

        FrameLayout.LayoutParams fillableLayoutParams = new FrameLayout.LayoutParams(svSize, svSize);
        fillableLayoutParams.setMargins(0, 0, 0, 50);

        // Each color resource is masked to its RGB part, formatted as six hex digits and parsed
        // back, which makes it fully opaque. For example, 0x80FF0000 becomes 0xFF0000, then
        // "#FF0000", then 0xFFFF0000.
        pathLoader = new FillableLoaderBuilder()
                .parentView(loaderContainer)
                .layoutParams(fillableLayoutParams)
                .svgPath(
                        splashConfig.getPathSplash())
                .originalDimensions(
                        splashConfig.getOriginalWidth(),
                        splashConfig.getOriginalHeight())
                .strokeWidth(splashConfig.getPathSplashStrokeSize())
                .strokeColor(Color.parseColor(
                        String.format("#%06X",
                                (getResources().getColor(splashConfig.getPathSplashStrokeColor()) & 0x00FFFFFF))))
                .fillColor(Color.parseColor(
                        String.format("#%06X",
                                (getResources().getColor(splashConfig.getPathSplashFillColor()) & 0x00FFFFFF))))
                .strokeDrawingDuration(
                        splashConfig.getAnimPathStrokeDrawingDuration())
                .fillDuration(
                        splashConfig.getAnimPathFillingDuration())
                .clippingTransform(new PlainClippingTransform()).build();

        // Only state 3 reported by the loader starts the title animation; every other state is
        // ignored.
        pathLoader.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(int state) {
                if (state == 3)
                    startTextAnimation();
            }
        });
    }

    /**
     * First sets a vol2 layout (the taxi variant when the service type is 33) and looks up the
     * shared views. It then refreshes the settings and, depending on the service type, either
     * restyles those views or replaces the content view with one of the fatos splash layouts.
     * Build flags are consulted only when no listed service type matches.
     */
    public void initUI(int pathStatus) {

        // getRoutePathInfo is called right before each read of m_nServiceType, as onCreate also
        // does.
        ANaviApplication.getRoutePathInfo();
        if (PathPointInfo.m_nServiceType == 33) {
            setContentView(R.layout.activity_main_lib_vol2_cits_taxi);
        } else {
            setContentView(R.layout.activity_main_lib_vol2);
        }

        splashLayout = (AMapSCRelativeLayout) findViewById(R.id.splashparent);
        parentLayout = (RelativeLayout) findViewById(R.id.rfParent);
        colorLayout = (RelativeLayout) findViewById(R.id.rlColor);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        autoLogoImage = (ImageView) findViewById(R.id.imgLogo_forauto);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);


        // Settings are refreshed before the branches, because the time-lock branch reads
        // m_nDefaultLanguage from getAppSettingInfo().
        app.updateSettingInfo();
        ANaviApplication.getRoutePathInfo();
        if (PathPointInfo.m_nServiceType == 20) {
            progressBar.setVisibility(View.VISIBLE);
            splashLayout.setBackgroundColor(getResources().getColor(R.color.white));
            autoLogoImage.setImageResource(R.drawable.splash_ts);
        } else if (PathPointInfo.m_nServiceType == 27) {
            autoLogoImage.setImageResource(R.drawable.sla_splash);
        } else if (PathPointInfo.m_nServiceType == 1 ||
                PathPointInfo.m_nServiceType == 53 ||
                PathPointInfo.m_nServiceType == 28 ||
                PathPointInfo.m_nServiceType == 31) {
            setContentView(R.layout.fatos_splash);
            LinearLayout background = findViewById(R.id.linearLayout_background);
            // With the W3W site flag set, the lite drawable is chosen only when getFlavor() equals
            // the compared flavor string; every other case uses the regular auto_splash drawable.
            if (ANaviApplication.m_bIsW3wUseSite == true) {  // W3WFLAG
                if (app.getFlavor().equals("Autolite") == true) {
                    background.setBackgroundResource(R.drawable.auto_splash_lite);
                } else {
                    background.setBackgroundResource(R.drawable.auto_splash);
                }
            } else {
                background.setBackgroundResource(R.drawable.auto_splash);
            }
        } else if (PathPointInfo.m_nServiceType == 37) {
            setContentView(R.layout.fatos_splash);
            LinearLayout background = findViewById(R.id.linearLayout_background);
            if (ANaviApplication.m_bIsW3wUseSite == true) {  // W3WFLAG
                if (app.getFlavor().equals("Autolite") == true) {
                    background.setBackgroundResource(R.drawable.auto_splash_lite);
                } else {
                    background.setBackgroundResource(R.drawable.auto_splash);
                }
            } else {
                // The content view is replaced a second time here, so the background is looked up
                // again; the LinearLayout found in the first fatos_splash layout is no longer in
                // the window.
                setContentView(R.layout.fatos_truck_splash);
                background = findViewById(R.id.linearLayout_background);
                background.setBackgroundResource(R.drawable.splash_truck_en);
            }
        } else if (PathPointInfo.m_nServiceType == 21) {
            setContentView(R.layout.fatos_splash);
            LinearLayout background = (LinearLayout)findViewById(R.id.linearLayout_background);

            background.setBackgroundResource(R.drawable.auto_splash);
        } else if (PathPointInfo.m_nServiceType == 26) {
            splashLayout.setBackgroundColor(getResources().getColor(R.color.cdg_splash_background_color));
            autoLogoImage.setImageResource(R.drawable.cdg_splash_720);
        } else if (PathPointInfo.m_nServiceType == 48) {                // W3WFLAG
            setContentView(R.layout.fatos_splash);
            LinearLayout background = (LinearLayout)findViewById(R.id.linearLayout_background);
            TextView text = (TextView)findViewById(R.id.textView_top1);
            LinearLayout powerby = (LinearLayout)findViewById(R.id.linearLayout_TextBottom1);

            // Types 48 and 49 hide the top text and the bottom text block, leaving only the
            // background image visible.
            background.setBackgroundResource(R.drawable.auto_splash_cdg);
            text.setVisibility(View.INVISIBLE);
            powerby.setVisibility(View.INVISIBLE);
        }else if (PathPointInfo.m_nServiceType == 49) {                // W3WFLAG
            setContentView(R.layout.fatos_truck_splash);
            LinearLayout background = (LinearLayout)findViewById(R.id.linearLayout_background);
            TextView text = (TextView)findViewById(R.id.textView_top1);
            LinearLayout powerby = (LinearLayout)findViewById(R.id.linearLayout_TextBottom1);

            background.setBackgroundResource(R.drawable.truck_splash_cdg);
            text.setVisibility(View.INVISIBLE);
            powerby.setVisibility(View.INVISIBLE);
        }else if (PathPointInfo.m_nServiceType == 51) {
            setContentView(R.layout.fatos_splash);
            LinearLayout background = (LinearLayout)findViewById(R.id.linearLayout_background);

            background.setBackgroundResource(R.drawable.auto_splash_tmap);
        } else if (PathPointInfo.m_nServiceType == 33) {
            setContentView(R.layout.fatos_splash_cits_taxi);
            LinearLayout background = (LinearLayout)findViewById(R.id.linearLayout_background);

            background.setBackgroundResource(R.drawable.auto_splash_tmap);
        } else if (FatosBuildConfig.buildLOHIM && !FatosBuildConfig.buildJYCustom && !FatosBuildConfig.buildEX && !FatosBuildConfig.buildCNSLink && !FatosBuildConfig.buildDigiparts) {
            parentLayout.setBackgroundResource(R.drawable.splash_bg);
            logoImage.setImageResource(splashConfig.getLogoSplash());

        } else if(FatosBuildConfig.buildTimeLock){
            autoLogoImage.setImageResource(R.drawable.splash_bg_fortest);

            // Language codes 1, 5 and 7 swap in a variant drawable; any other value keeps the
            // default test drawable set just above.
            switch (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage) {
                case 1:
                    autoLogoImage.setImageResource(R.drawable.splash_bg_fortest_eng);
                    break;
                case 5:
                    autoLogoImage.setImageResource(R.drawable.splash_bg_fortest_china);
                    break;
                case 7:
                    autoLogoImage.setImageResource(R.drawable.splash_bg_fortest_vietnam);
                    break;
                default:
                    break;
            }
        } else {
            setContentView(R.layout.fatos_splash);
            LinearLayout background = (LinearLayout)findViewById(R.id.linearLayout_background);

            background.setBackgroundResource(R.drawable.auto_splash_tmap);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get ApplicationContext.
        appContext = this;
        // The cast requires the manifest's application class to be ANaviApplication; any other
        // class throws ClassCastException here.
        app = (ANaviApplication) getApplicationContext();

        PackageInfo pi = null;

        // If the package lookup fails, the exception is only printed and pi stays null.
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ANaviApplication.getRoutePathInfo();
        // Service types 23, 20, 37, 47, 29 and 50 skip the whole splash setup: no config, no views
        // and no animation are started here, so animationsFinished is not reached from onCreate.
        if (PathPointInfo.m_nServiceType == 23
                || PathPointInfo.m_nServiceType == 20
                || PathPointInfo.m_nServiceType == 37
                || PathPointInfo.m_nServiceType == 47
                || PathPointInfo.m_nServiceType == 29
                || PathPointInfo.m_nServiceType == 50
                ) {
            // Nothing to do.
        } else {
            versionCode = pi.versionCode;
            versionName = pi.versionName;

            String versionName = "v" + this.versionName + " Build." + versionCode + getString(R.string.copyright);

            // Order matters: initSplash must fill the config before hasPath and initUI read it,
            // and startLogoAnimation needs the logoImage that initUI looks up.
            splashConfig = new ConfigSplash();
            initSplash(splashConfig);
            pathStatus = ValidationUtil.hasPath(splashConfig);
            initUI(pathStatus);
            startLogoAnimation();
        }
    }


    /**
     * TODO custom step 2: set each time the layout changes focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only delegates to the platform; the place for layout-dependent work that needs measured
        // views.
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * TODO custom step 3: fill in the splash configuration
     */
    abstract public void initSplash(ConfigSplash config);

    /**
     * TODO custom step 6.1: handle here when all animations finished
     */
    abstract public void animationsFinished();

    /**
     * Helper Methods.
     */

    public void setFont(String font) {
        // The font string is a path relative to the app's assets; createFromAsset throws a
        // RuntimeException when that asset is not found.
        Typeface createFromAsset = Typeface.createFromAsset(getAssets(), font);
        titleText.setTypeface(createFromAsset);
    }


    /** TODO custom step 6.2: if you want more animations feel free to add it here */

    public void startCircularReveal() {
    }

    /**
     * Shows the configured logo. When animation is enabled, animationsFinished fires from the
     * animation's end callback; otherwise it fires through finishRunnable one second later.
     */
    public void startLogoAnimation() {
        logoImage.setVisibility(View.VISIBLE);
        logoImage.setImageResource(splashConfig.getLogoSplash());

        if (splashConfig.getEnableAni()) {
            YoYo.with(splashConfig.getAnimLogoSplashTechnique())
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationsFinished();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    }).duration(splashConfig.getAnimLogoSplashDuration())
                    .playOn(logoImage);
        } else {
            // Handler() binds to the calling thread's looper, which is the main thread when this
            // is called from onCreate.
            handler = new Handler();
            handler.postDelayed(finishRunnable, 1000);
        }
    }

    public void startTextAnimation() {
        // Example: name "1.2.0" and code 120 give "1.2.0 #120". A null versionName is concatenated
        // as the text "null".
        String title = versionName + " #"
                + versionCode;

        titleText.setText(title);
        titleText.setTextSize(splashConfig.getTitleTextSize());
        titleText.setTextColor(getResources().getColor(
                splashConfig.getTitleTextColor()));

        // A custom typeface is applied only when the config names a non-empty font asset.
        if (!splashConfig.getTitleFont().isEmpty()) {
            setFont(splashConfig.getTitleFont());
        }

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces any layout params from XML so that the title sits below the flCentral view and
        // is centered horizontally.
        rl.addRule(RelativeLayout.BELOW, R.id.flCentral);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setLayoutParams(rl);

        titleText.setVisibility(View.VISIBLE);

        // Unlike the logo animation, the end of the title animation does not call
        // animationsFinished; every callback here is empty.
        YoYo.with(splashConfig.getAnimTitleTechnique())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }).duration(splashConfig.getAnimTitleDuration())
                .playOn(titleText);
    }

}
