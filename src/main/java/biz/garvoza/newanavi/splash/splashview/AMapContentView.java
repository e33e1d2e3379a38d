/*
 * An ImageView subclass that stores the Context it was built with in a public field and calls an
 * init hook from its only constructor.
 */
package biz.garvoza.newanavi.splash.splashview;

import android.content.Context;
import android.widget.ImageView;

/**
 * 커스텀뷰
 */

public class AMapContentView extends ImageView {

    public Context m_Context = null;

    public AMapContentView(Context context) {
        super(context);
        m_Context = context;

        init();
    }

    /**
     * 초기화
     */
    private void init() {


    }

}
