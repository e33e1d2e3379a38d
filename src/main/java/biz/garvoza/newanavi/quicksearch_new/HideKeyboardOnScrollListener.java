/*
 * Quick search scroll listener that hides the keyboard while the list scrolls; the end of a scroll
 * does nothing.
 */
package biz.garvoza.newanavi.quicksearch_new;

class HideKeyboardOnScrollListener extends AMapNewQuickSearchActivity.OnScrollFinishListener {
    final AMapNewQuickSearchActivity activity;

    HideKeyboardOnScrollListener(AMapNewQuickSearchActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    protected void onScrollFinished() {
        return;
    }

    @Override
    protected void onScrolling() {
        activity.hideKeyBoard();
    }
}
