/*
 * Pages a RecyclerView as it scrolls. Each onScrolled call compares the adapter's item count with
 * the count seen before and with the last visible position, then calls the subclass's onLoadMore
 * with a page number that rises by one per request. loading starts true, so nothing is requested
 * until the list first has items.
 */
package ir.ralvilia.Utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page (onLoadMore) when the last visible item comes within a few items of the
 * end of the list. After a request it waits until the list has grown before asking again, so a
 * page that brings nothing ends the loading. A list that shrinks (a reload from page 1) starts the
 * count over.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // Items left below the last visible one when the next page is asked for (a grid: rows of them).
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    LinearLayoutManager layoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // A grid shows several items per row, so the threshold is scaled by the span count: 5 with
        // 3 spans becomes 15 items.
        if (layoutManager instanceof GridLayoutManager) {
            visibleThreshold = visibleThreshold * ((GridLayoutManager) layoutManager).getSpanCount();
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = true;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Example: 20 items and a threshold of 5. At last visible position 15, 15 + 5 = 20 is not
        // greater than 20; at 16 it is, so page 1 is requested with totalItemsCount 20.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
