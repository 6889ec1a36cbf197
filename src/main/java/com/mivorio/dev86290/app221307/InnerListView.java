/*
 * A ListView whose public setEmptyView is redirected to the owning PullToRefreshListView, while
 * setEmptyViewDirect reaches ListView's own implementation, so empty-view requests pass through
 * the owner.
 */
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

final class InnerListView extends ListView implements EmptyViewHost {
    final PullToRefreshListView owner;

    public InnerListView(PullToRefreshListView owner, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.owner = owner;
    }

    @Override
    public final void setEmptyViewDirect(View empty) {
        super.setEmptyView(empty);
    }

    /**
     * Widens View's protected getContextMenuInfo to public without changing its result.
     */
    @Override
    public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    @Override
    public final void setEmptyView(View empty) {
        this.owner.setEmptyView(empty);
    }
}
