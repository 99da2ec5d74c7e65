/*
 * Runnable that replaces an ItemAdapter's items with the given list and triggers a full refresh,
 * so it should run on the UI thread.
 */
package app.route.adapter;

import java.util.ArrayList;

public class RoutesUpdater implements Runnable {
    public final ArrayList routes;
    public final ItemAdapter owner;

    @Override
    public void run() {
        owner.items.clear();
        owner.items.addAll(routes);
        owner.notifyDataSetChanged();
    }

    public RoutesUpdater(ItemAdapter owner, ArrayList list) {
        this.owner = owner;
        routes = list;
    }
}
