/*
 * Holds an activity and a visibility code; when run from any thread, it re-posts the work to that
 * activity's UI thread.
 */
package biz.garvoza.newanavi;

class VisibilityRunnable implements Runnable {

    final AMapMainActivity activity;
    final int visibility;

    VisibilityRunnable(AMapMainActivity activity, int visibility) {
        this.activity = activity;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new DelayedVisibilityRunnable(this));
    }
}
