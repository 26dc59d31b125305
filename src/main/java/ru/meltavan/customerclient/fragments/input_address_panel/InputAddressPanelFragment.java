/*
 * Lets the user set one point of the current order's route. Typing at least three characters
 * starts a background AsyncAction search, which uses Google autocomplete or Nominatim depending on
 * the group's primary geocoder. A tapped result first goes through AddressDetailTask, then is
 * written into the route. Shorter text shows the Realm history of saved addresses and saved routes
 * instead. The route lives on the _OrderRegistrator singleton and this panel changes it in place.
 * Every selection path ends in updateMapAndClose, which asks MainActivity to refresh its route
 * points and pops this panel off the back stack.
 */
package ru.meltavan.customerclient.fragments.input_address_panel;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._GroupParams;
import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.classes.GeoLocation.GoogleGeo.GoogleAutocompleteAPI;
import ru.meltavan.customerclient.classes.GeoLocation.Nominatium.NominatimGeocoder;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.AutocompliteWrapper;
import ru.meltavan.customerclient.common.FacebookLogger.FacebookAnalyticHelper;
import ru.meltavan.customerclient.common.LINQ.QueryList;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.db.DBHistoryRoute;
import ru.meltavan.customerclient.db.DbHistoryPoint;
import ru.meltavan.customerclient.tasks.AddressDetailTask;

/**
 * Панель ввода адреса точки маршрута (0 — откуда, 1 — куда): поиск адреса, сохранённые адреса и
 * маршруты. Выбранная точка записывается в маршрут заказа и в историю, после чего карта
 * перерисовывается, а панель закрывается.
 */
public class InputAddressPanelFragment extends Fragment {

    private static final String KEY_POINT_INDEX = "point_index";
    /** Короче этого поиск не запускается, вместо результатов видна история. */
    private static final int MIN_QUERY_LENGTH = 3;

    /**
     * 0 means the start point and gets the "from" hint; any other value gets the "to" hint. It is
     * also the index passed to setPoint.
     */
    private int mPointIndex;
    private EditText mSearch;
    private RecyclerView mResults;
    private View mHistory;
    private RecyclerView mAddresses;
    private ListView mRoutes;
    /** Номер поиска в этой панели (попытка угадать адрес для аналитики). */
    private int mSearchAttempt;

    /**
     * The index travels in the fragment arguments so it survives re-creation. onCreateView reads
     * it with requireArguments, which throws if the fragment was made without them.
     */
    public static InputAddressPanelFragment newInstance(int pointIndex) {
        InputAddressPanelFragment fragment = new InputAddressPanelFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POINT_INDEX, pointIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_address_panel, container, false);
        mPointIndex = requireArguments().getInt(KEY_POINT_INDEX);

        mSearch = view.findViewById(R.id.et_search_address);
        mResults = view.findViewById(R.id.rv_search_results);
        mHistory = view.findViewById(R.id.ll_address_history);
        mAddresses = view.findViewById(R.id.rv_history_addresses);
        mRoutes = view.findViewById(R.id.lv_history_routes);

        mSearch.setHint(mPointIndex == 0 ? R.string.input_address_from : R.string.input_address_to);
        // Closing pops the panel and leaves the route unchanged.
        view.findViewById(R.id.ib_close_input_address).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        mResults.setLayoutManager(new LinearLayoutManager(getContext()));
        mAddresses.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tapping a saved route replaces the whole route, not only this panel's point.
        mRoutes.setOnItemClickListener((parent, row, position, id) -> applyRoute((DBHistoryRoute) parent.getItemAtPosition(position)));
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit triggers a search with the trimmed text, so slow answers can arrive
                // out of order; onResponse drops the stale ones.
                search(s.toString().trim());
            }
        });

        showHistory();
        return view;
    }

    private void showHistory() {
        mResults.setVisibility(View.GONE);
        mHistory.setVisibility(View.VISIBLE);
        Realm realm = Realm.getDefaultInstance();
        // Both lists are Realm results of every stored point and route. The address adapter calls
        // placeAddedHistoryPoint once it has appended a saved address to the route, and calls
        // deleteHistoryPoint to remove one.
        mAddresses.setAdapter(new AdressRepositoryAdapter(realm.where(DbHistoryPoint.class).findAll(),
                this::placeAddedHistoryPoint, this::deleteHistoryPoint));
        mRoutes.setAdapter(new RouteHistoryListAdapter(requireContext(), realm.where(DBHistoryRoute.class).findAll()));
    }

    private void search(String query) {
        // For example "ab" shows the history instead of searching; a reply to an earlier longer
        // query is dropped later, because the text no longer matches.
        if (query.length() < MIN_QUERY_LENGTH) {
            showHistory();
            return;
        }
        // Геокодер Google даёт подсказки без координат: их дополняет choosePoint.
        AsyncAction.run(() -> Collections.me().getGroupSettings().getPrimaryGeocoder().getType() == _GroupParams.Type.Google
                ? new GoogleAutocompleteAPI().autocomplete(query)
                : new NominatimGeocoder().syncSearch(query), new IActionFeedback<QueryList<_Point>>() {
            @Override
            public void onResponse(QueryList<_Point> points) {
                // The attempt is counted before the staleness check, so stale answers count too;
                // success here means at least one point came back.
                FacebookAnalyticHelper.AddEventSearchAddress(++mSearchAttempt, !points.isEmpty());
                // Ответ на устаревший запрос (текст уже изменился) не показывается.
                if (isAdded() && query.equals(mSearch.getText().toString().trim())) {
                    mHistory.setVisibility(View.GONE);
                    mResults.setVisibility(View.VISIBLE);
                    mResults.setAdapter(new SearchResultAdapter(points));
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed search is counted as an attempt with no results. The list already on
                // screen stays as it is.
                FacebookAnalyticHelper.AddEventSearchAddress(++mSearchAttempt, false);
                LogUtil.log(e);
            }
        });
    }

    /**
     * Подсказка Google содержит только placeId: координаты и адрес запрашиваются перед выбором.
     */
    private void choosePoint(_Point point) {
        // A null detail, or a fragment no longer attached, drops the choice silently and leaves
        // the panel open.
        new AddressDetailTask(detailed -> {
            if (isAdded() && detailed != null) applyPoint(detailed);
        }).execute(point);
    }

    private void applyPoint(_Point point) {
        getRoute().setPoint(mPointIndex, point);
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // The point goes to the address history only if no stored entry has the same
            // Description.
            if (realm.where(DbHistoryPoint.class).equalTo("Description", point.getDesc()).findAll().isEmpty()) {
                realm.copyToRealm(new DbHistoryPoint(point));
            }
        });
        saveRouteAndClose();
    }

    /**
     * AdressRepositoryAdapter добавляет сохранённый адрес в конец маршрута; он переносится на
     * место точки этой панели.
     */
    private void placeAddedHistoryPoint() {
        // Example: the route is [A, B], this panel's index is 0, and the adapter has appended C,
        // giving [A, B, C]. The last index is 2, not 0, so C is removed and handed to setPoint at
        // index 0. When this panel's index already is the last index, nothing is moved.
        QueryList<_Point> points = getRoute().getPoints();
        if (points.size() - 1 != mPointIndex) {
            _Point point = points.remove(points.size() - 1);
            getRoute().setPoint(mPointIndex, point);
        }
        saveRouteAndClose();
    }

    private void deleteHistoryPoint(DbHistoryPoint item) {
        // Every stored entry whose Description equals item.toString() is deleted, so duplicate
        // entries go together.
        String description = item.toString();
        Realm.getDefaultInstance().executeTransaction(realm ->
                realm.where(DbHistoryPoint.class).equalTo("Description", description).findAll().deleteAllFromRealm());
        // The adapter is notified so the list is redrawn without the deleted entries.
        mAddresses.getAdapter().notifyDataSetChanged();
    }

    private void applyRoute(DBHistoryRoute route) {
        QueryList<_Point> points = getRoute().getPoints();
        // The list is cleared and refilled, not replaced, so the order keeps the same list object.
        points.clear();
        for (DbHistoryPoint point : route.getRoute()) {
            points.add(point.toPoint());
        }
        // A route taken from history is not saved to history again.
        updateMapAndClose();
    }

    /**
     * Маршрут из двух и более точек сохраняется в историю под именем «откуда → куда».
     */
    private void saveRouteAndClose() {
        QueryList<_Point> points = getRoute().getPoints();
        // A route of one point is not saved.
        if (points.size() > 1) {
            // The name is built from the first and last descriptions only, so A → B → C is named
            // from A and C.
            String name = getString(R.string.input_address_route_name,
                    points.get(0).getDesc(), points.get(points.size() - 1).getDesc());
            Realm.getDefaultInstance().executeTransaction(realm -> {
                // A route whose name is already stored is not saved again, even if its middle
                // points differ.
                if (realm.where(DBHistoryRoute.class).equalTo("mName", name).findAll().isEmpty()) {
                    realm.copyToRealm(new DBHistoryRoute(name, points));
                }
            });
        }
        updateMapAndClose();
    }

    private void updateMapAndClose() {
        // Relies on the static MainActivityInstance being set while this panel is shown.
        MainActivity.MainActivityInstance.updateRoutePoints();
        getParentFragmentManager().popBackStack();
    }

    private _Order.Route getRoute() {
        return _OrderRegistrator.me().getOrder().getRoute();
    }

    /**
     * Результаты поиска: две строки AutocompliteWrapper, нажатие выбирает адрес.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultHolder> {
        private final QueryList<_Point> mPoints;

        SearchResultAdapter(QueryList<_Point> points) {
            mPoints = points;
        }

        class ResultHolder extends RecyclerView.ViewHolder {
            final TextView mFirst;
            final TextView mSecond;

            ResultHolder(View itemView) {
                super(itemView);
                mFirst = itemView.findViewById(R.id.tv_search_first);
                mSecond = itemView.findViewById(R.id.tv_search_second);
            }
        }

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
            _Point point = mPoints.get(position);
            holder.mFirst.setText(AutocompliteWrapper.getInstance().getFirstText(point));
            holder.mSecond.setText(AutocompliteWrapper.getInstance().getSecondText(point));
            // Each row's click captures its own point and passes it to choosePoint.
            holder.itemView.setOnClickListener(v -> choosePoint(point));
        }

        @Override
        public int getItemCount() {
            return mPoints.size();
        }
    }
}
