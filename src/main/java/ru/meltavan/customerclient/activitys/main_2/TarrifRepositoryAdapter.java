/*
 * Shows the tariffs as RecyclerView rows whose content depends on a mode fixed at construction.
 * Every row shows the short description when one is set, else the full one. Only
 * SHOW_PRICE_REGISTER adds the formatted price and a tap that hands the tariff to
 * RegisterOrderCallback. The list is kept as passed, not copied. SimpleDividerLastExcluded is the
 * matching decoration that spaces the rows.
 */
package ru.meltavan.customerclient.activitys.main_2;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.locals_objects.NewTarrif;

/**
 * Горизонтальный список тарифов на нижней панели. Цена показывается только в режиме
 * SHOW_PRICE_REGISTER, и только тогда нажатие на тариф регистрирует заказ.
 */
public class TarrifRepositoryAdapter extends RecyclerView.Adapter<TarrifRepositoryAdapter.TarrifHolder> {

    /**
     * The adapter only checks for SHOW_PRICE_REGISTER, so SHOW_ERROR_INFORMATION rows bind exactly
     * like HIDE_PRICE rows: name only, no click.
     */
    public enum TypeOfView {
        /** Маршрут не задан или открыт список заказов: только названия тарифов. */
        HIDE_PRICE,
        /** Стоимость рассчитана: цена и регистрация заказа по нажатию. */
        SHOW_PRICE_REGISTER,
        /** Расчёт не удался: панель показывает текст ошибки вместо списка. */
        SHOW_ERROR_INFORMATION
    }

    /**
     * Called with the tapped row's tariff, and only from rows bound in SHOW_PRICE_REGISTER mode.
     */
    public interface RegisterOrderCallback {
        void registerOrder(NewTarrif tarrif);
    }

    public interface RecalculateCostCallback {
        void recalculateCost();
    }

    private final ArrayList<NewTarrif> mTarrifs;
    private final RegisterOrderCallback mRegisterOrderCallback;
    private final TypeOfView mTypeOfView;

    /**
     * In modes other than SHOW_PRICE_REGISTER the callback is never dereferenced, because no click
     * listener is set.
     */
    public TarrifRepositoryAdapter(ArrayList<NewTarrif> tarrifs, RegisterOrderCallback registerOrderCallback, TypeOfView typeOfView) {
        mTarrifs = tarrifs;
        mRegisterOrderCallback = registerOrderCallback;
        mTypeOfView = typeOfView;
    }

    class TarrifHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mPrice;

        TarrifHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_tarrif_item_name);
            mPrice = itemView.findViewById(R.id.tv_tarrif_item_price);
        }
    }

    @NonNull
    @Override
    public TarrifHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's params are applied.
        return new TarrifHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tarrif, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TarrifHolder holder, int position) {
        NewTarrif tarrif = mTarrifs.get(position);
        // Укороченное описание ставит MenuOptionsFragment.showTarrifs; без него — полное.
        String name = tarrif.getTarrifDescriptionUI() != null ? tarrif.getTarrifDescriptionUI() : tarrif.getTariffDescription();
        holder.mName.setText(name);

        if (mTypeOfView == TypeOfView.SHOW_PRICE_REGISTER) {
            holder.mPrice.setVisibility(View.VISIBLE);
            // "0.##" drops needless decimals: cost 150.0 shows as "150" and 99.5 as "99.5". A null
            // currency becomes an empty string rather than "null".
            holder.mPrice.setText(holder.itemView.getContext().getString(R.string.tarrif_price,
                    new DecimalFormat("0.##").format(tarrif.getCost()),
                    tarrif.getCurrency() == null ? "" : tarrif.getCurrency()));
            holder.itemView.setOnClickListener(v -> mRegisterOrderCallback.registerOrder(tarrif));
        } else {
            holder.mPrice.setVisibility(View.GONE);
            // Both branches set visibility and the listener, so a recycled holder never keeps
            // state from an earlier binding.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mTarrifs.size();
    }

    /**
     * Отступ справа от каждого тарифа, кроме последнего.
     */
    public static class SimpleDividerLastExcluded extends RecyclerView.ItemDecoration {
        private final int mSpacing;

        public SimpleDividerLastExcluded(int spacing) {
            mSpacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // NO_POSITION comes back for a view being removed, and such a view gets no offset.
            // With 3 items, positions 0 and 1 get the right spacing and position 2 gets none.
            if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
                outRect.right = mSpacing;
            }
        }
    }
}
