/*
 * A scroll listener with empty callbacks, bound to an activity through the qualified super call
 * its inner base class needs.
 */
package biz.garvoza.newanavi.tripreport;

class EmptyScrollFinishListener extends AMapTripHistoryActivity.OnScrollFinishListener {
    final AMapTripHistoryActivity activity;

    EmptyScrollFinishListener(AMapTripHistoryActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    protected void onScrollFinished() {
    }

    @Override
    protected void onScrolling() {
    }
}
