package ru.meltavan.customerclient.common.LINQ;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ArrayList с выборками в стиле LINQ.
 */
public class QueryList<T> extends ArrayList<T> {

    public QueryList() {
    }

    public QueryList(Collection<? extends T> items) {
        super(items);
    }

    /**
     * A new list of the items that meet the condition, in the same order.
     */
    public QueryList<T> Where(IWhere<T> where) {
        QueryList<T> result = new QueryList<>();
        for (T item : this) {
            if (where.Condition(item)) result.add(item);
        }
        return result;
    }

    /**
     * The first item that meets the condition, or null.
     */
    public T FirstOrDefault(IWhere<T> where) {
        for (T item : this) {
            if (where.Condition(item)) return item;
        }
        return null;
    }
}
