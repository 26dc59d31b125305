/*
 * Shows each stored history route as a row with its name and route text, and lets the user delete
 * it from the row. The rows come from the Realm results handed to the constructor. Tapping a row's
 * remove icon starts a background Realm transaction and redraws the list once it commits.
 */
package ru.meltavan.customerclient.fragments.input_address_panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.db.DBHistoryRoute;

public class RouteHistoryListAdapter extends ArrayAdapter<DBHistoryRoute> {

    private final RealmResults<DBHistoryRoute> mRoutes;

    public RouteHistoryListAdapter(Context context, RealmResults<DBHistoryRoute> routes) {
        // The same results back both the base adapter's count and the getView lookups, so they
        // stay in step as Realm updates them.
        super(context, R.layout.item_route, routes);
        this.mRoutes = routes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_route, parent, false);
        DBHistoryRoute route = mRoutes.get(position);
        // The name is captured for the click handler, so deletion matches by name and not by row
        // object; several routes sharing one name all go together.
        String name = route.getName();
        ((TextView) v.findViewById(R.id.tvName)).setText(name);
        ((TextView) v.findViewById(R.id.tvRoute)).setText(route.getRouteString());
        // Removes every stored route with this name, then refreshes the list
        v.findViewById(R.id.ivRemove).setOnClickListener(view -> {
            // Realm runs the delete on a background thread and calls notifyDataSetChanged back on
            // this thread after it commits.
            Realm.getDefaultInstance().executeTransactionAsync(realm -> {
                realm.where(DBHistoryRoute.class).equalTo("mName", name).findAll().deleteAllFromRealm();
            }, this::notifyDataSetChanged);
        });
        return v;
    }
}
