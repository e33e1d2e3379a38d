/*
 * Inflates a fixed first-touch layout and holds no state or listeners. The other overrides only
 * call through to the base fragment.
 */
package biz.garvoza.newanavi.drive;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.R;
import biz.garvoza.newanavi.base.AMapBaseFragment;

public class AMapFirstTouchFragment extends AMapBaseFragment {

    public final static String FRAGMENT_TAG = "biz.fatos.AMapFirstTouchFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves the container's children unchanged. The fragment system adds the
        // returned view itself.
        final View v = inflater.inflate(R.layout.amap_first_touch, container, false);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
