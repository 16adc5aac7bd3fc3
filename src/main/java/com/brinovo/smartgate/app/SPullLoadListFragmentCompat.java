/*
 * Sends both the first load and each later page load to one abstract onLoadData, so a subclass
 * writes a single paged fetch.
 */
package com.brinovo.smartgate.app;

import android.content.Context;

import java.util.List;

public abstract class SPullLoadListFragmentCompat<T> extends SPullLoadListFragment<T> {
    @Override
    protected List<T> onInitData(Context context) throws Exception {
        // The first load is always page 1. The page number passed on later loads comes from the
        // base fragment.
        return onLoadData(context, 1);
    }

    @Override
    protected List<T> onLoadMore(Context context, Integer currentPage) throws Exception {
        return onLoadData(context, currentPage);
    }

    protected  abstract   List<T> onLoadData(Context context, final Integer currentPage)throws Exception;

}
