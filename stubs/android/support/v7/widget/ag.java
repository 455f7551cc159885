// Stand-in for the support library's vertical linear layout manager: stacks the rows top to bottom.
package android.support.v7.widget;

import android.view.View;

public class ag extends RecyclerView.LayoutManager {
    @Override
    void layoutChildren(RecyclerView recyclerView) {
        int top = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }
}
