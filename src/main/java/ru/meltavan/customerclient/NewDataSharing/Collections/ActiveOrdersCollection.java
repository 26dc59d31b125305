/*
 * Keeps the client's current orders and auctions in two QueryLists, with lookup, bulk replacement
 * and removal by ID for each. The bulk set calls clear a list and copy the given items without
 * checking IDs, while add first drops any order with the same ID. The getters return the live
 * lists, so changes made through them show up here.
 */
package ru.meltavan.customerclient.NewDataSharing.Collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.classes.Bourse._Auction;
import ru.meltavan.customerclient.common.LINQ.IWhere;
import ru.meltavan.customerclient.common.LINQ.QueryList;

public class ActiveOrdersCollection {

    private QueryList<_Order>  mOrders = new QueryList<>();
    private QueryList<_Auction> mAuctions = new QueryList<>();

    /**
     * Returns the first order whose ID matches, relying on QueryList's FirstOrDefault for the
     * no-match case.
     */
    public _Order get(final int id){
        return mOrders.FirstOrDefault(new IWhere<_Order>() {
            @Override
            public boolean Condition(_Order item) {
                return item.getID() == id;
            }
        });
    }


    public void set(ArrayList<_Auction> auctions){
        mAuctions.clear();
        mAuctions.addAll(auctions);
    }

    /**
     * Removes every stored order that shares the given order's ID, not just that instance; the
     * argument is dereferenced once for each stored order.
     */
    public void removeOrderByID(final _Order order){
        QueryList<_Order> sameId = mOrders.Where(new IWhere<_Order>() {
            @Override
            public boolean Condition(_Order item) {
                return item.getID() == order.getID();
            }
        });
        mOrders.removeAll(sameId);
    }

    public _Order[] getAsArray(){
        return mOrders.toArray(new _Order[mOrders.size()]);
    }

    public QueryList<_Order> getAllOrders(){
        return mOrders;
    }
    public QueryList<_Auction> getAllBourse(){
        return mAuctions;
    }

    /**
     * Arrays.asList resolves to the List overload below, so the array's orders replace the current
     * ones.
     */
    public void set(_Order[] orders){
        set(Arrays.asList(orders));
    }

    public void set(List<_Order> orders){
        mOrders.clear();
        mOrders.addAll(orders);
    }

    public boolean isEmptyOrders(){
        return mOrders.isEmpty();
    }

    public boolean isEmptyBourse(){
        return mAuctions.isEmpty();
    }

    /**
     * A null order is ignored; otherwise the new order replaces any order with the same ID and is
     * appended, e.g. IDs 5,7 plus a new 5 become 7,5.
     */
    public void add(_Order order){

        if (order != null) {
            QueryList<_Order> sameId = mOrders.Where(
                    (_Order otherOrder) -> otherOrder.getID() == order.getID());

            mOrders.removeAll(sameId);
            mOrders.add(order);
        }



    }

    public void removeOrderByID(final int iOrderId){

            QueryList<_Order> sameId = mOrders.Where(new IWhere<_Order>() {
                @Override
                public boolean Condition(_Order item) {
                    return item.getID() == iOrderId;
                }
            });

            mOrders.removeAll(sameId);

    }

    public void removeBourceByID(int auctionId) {

        QueryList<_Auction> sameId = mAuctions.Where(
                auction -> auction.getAuctionID() == auctionId);

        mAuctions.removeAll(sameId);
    }


}
