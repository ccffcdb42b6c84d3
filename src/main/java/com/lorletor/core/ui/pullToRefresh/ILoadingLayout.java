/*
 * Contract for a loading indicator view that holds a refresh State, reacts to pull progress and
 * reports its content size.
 */
package com.lorletor.core.ui.pullToRefresh;

public interface ILoadingLayout
{
    public enum State
    {
        NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
        LOADING, NO_MORE_DATA
    }

    public State getState();

    public void setState(State state);

    public void onPull(float scale);

    public int getContentSize();
}
