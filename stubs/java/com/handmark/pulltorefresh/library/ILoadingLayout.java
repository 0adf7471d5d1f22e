// Stand-in for Chris Banes' Android-PullToRefresh library (com.github.chrisbanes.pulltorefresh:
// library:2.1.1, an apklib with no compiled classes): the labels of the header shown while pulling.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
