/*
 * Scroll listener for AMapEVSearchActivity whose two callbacks do nothing. The activity.super()
 * call supplies the enclosing instance that the inner OnScrollFinishListener class requires.
 */
package biz.garvoza.newanavi.evsearch;

class EmptyScrollListener extends AMapEVSearchActivity.OnScrollFinishListener{
    final AMapEVSearchActivity activity;

    EmptyScrollListener(AMapEVSearchActivity activity)
    {
        activity.super();
        this.activity = activity; 
    }

    @Override
    protected void onScrolling(){}
    @Override
    protected void onScrollFinished(){}
}
