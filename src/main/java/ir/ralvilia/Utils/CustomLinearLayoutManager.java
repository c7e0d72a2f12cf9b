/*
 * Disables both scroll directions, so the RecyclerView ignores drags and flings in either
 * orientation; code can still move it with scrollToPosition, which lays out the chosen item.
 */
package ir.ralvilia.Utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager the user cannot scroll: drags and flings do nothing, and only the code moves
 * it, with scrollToPosition (the question pager goes on when a question is answered or its time
 * runs out).
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
