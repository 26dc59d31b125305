/*
 * Groups a batch of auctions with lists of deleted order and auction IDs, a success flag and a
 * timestamp. The auctions sit in the Orders field and are reached through getAuctions, setAuction
 * and addAuction. The full constructor keeps the caller's lists rather than copying them, so later
 * changes to those lists show here.
 */
package ru.meltavan.customerclient.NewDataSharing;

import java.util.ArrayList;

import ru.meltavan.customerclient.classes.Bourse.BourseStatus;
import ru.meltavan.customerclient.classes.Bourse._Auction;

public class _BourseInfo {
    private ArrayList<String> DeletedOrderIDs = new ArrayList<>();
    private ArrayList<String> DeletedAuctionIDs = new ArrayList<>();
    private ArrayList<_Auction> Orders = new ArrayList<>();
    private boolean Success;
    private Long Timestamp = 0L;

    public _BourseInfo() {

    }

    /**
     * Builds a one-entry list holding a new _Auction that has only the given ID and status;
     * Success stays false and Timestamp stays 0.
     */
    public _BourseInfo(long auctionId, BourseStatus status) {
        _Auction auction = new _Auction();
        auction.setAuctionID(auctionId);
        auction.setBourseStatus(status);
        Orders.add(auction);
    }

    public _BourseInfo(ArrayList<String> DeletedOrderIDs,
                       ArrayList<String> DeletedAuctionIDs,
                       ArrayList<_Auction> Auctions,
                       boolean Success,
                       Long Timestamp) {
        this.DeletedOrderIDs = DeletedOrderIDs;
        this.DeletedAuctionIDs = DeletedAuctionIDs;
        this.Orders = Auctions;
        this.Success = Success;
        this.Timestamp = Timestamp;
    }

    public ArrayList<String> getDeletedOrderIDs() {
        return DeletedOrderIDs;
    }

    public ArrayList<String> getDeletedAuctionIDs() {
        return DeletedAuctionIDs;
    }

    public ArrayList<_Auction> getAuctions() {
        return Orders;
    }

    public boolean isSuccess() {
        return Success;
    }

    public Long getTimestamp() {
        return Timestamp;
    }

    /**
     * Replaces the whole list, so a null argument makes a later addAuction throw
     * NullPointerException.
     */
    public void setAuction(ArrayList<_Auction> auc) {
        this.Orders = auc;
    }

    public void addAuction(_Auction auction) {
        Orders.add(auction);
    }
}
