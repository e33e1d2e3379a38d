package biz.garvoza.examples.sdk;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.react.ReactManager;

/**
 * Example host of the SDK's React facade: the activity of a React app hands ReactManager itself,
 * the dialog texts and the SDK key its provider issued.
 */
public class ReactHostActivity extends FragmentActivity {
    /** The key issued to this host; the licence stand-in here refuses every key. */
    public static final String SDK_KEY = "YOUR_SDK_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> messages = new HashMap<>();
        messages.put("engine_init_failed_title", getString(R.string.engine_init_failed_title));
        messages.put("engine_init_failed_auth", "This app's SDK key was not accepted.");
        messages.put("engine_init_failed_etc", getString(R.string.engine_init_failed_etc));
        messages.put("engine_init_failed_localdb", getString(R.string.engine_init_failed_localdb));
        messages.put("engine_init_failed_expiration_inside", getString(R.string.engine_init_failed_expiration_inside));
        messages.put("engine_init_failed_expiration_commercial", getString(R.string.engine_init_failed_expiration_commercial));
        messages.put("string_comfirm", getString(R.string.string_comfirm));
        ReactManager.sharedObject().Init(this, this, (ANaviApplication) getApplication(), messages, SDK_KEY, 1, "1.0");
    }

    @Override
    protected void onDestroy() {
        ReactManager.sharedObject().release();
        super.onDestroy();
    }
}
