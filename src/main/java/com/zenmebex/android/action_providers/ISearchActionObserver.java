package com.zenmebex.android.action_providers;

/**
 * Told the text of a search as the user types it.
 */
public interface ISearchActionObserver {
    void onSearch(String query);
}
