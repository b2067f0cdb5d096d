/*
 * Holds one buyer's display values, all kept as strings exactly as set: symbol, name, order count,
 * order total, contact number and id. It also keeps a selection flag. Nothing is parsed or
 * checked, so getters return whatever the setters stored, and each string stays null until it is
 * set.
 */
package u.smartlook;

public class BuyerList {

    String BuyerSymbol;
    String BuyerName;
    String TotalOrders;
    String OrderTotals;
    String ContactNo;
    String BuyerId;
    /**
     * Selection state kept apart from the buyer data; it starts false and changes only through
     * setSelected.
     */
    boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setBuyerSymbol(String buyerSymbol) {
        BuyerSymbol = buyerSymbol;
    }

    public void setBuyerName(String buyerName) {
        BuyerName = buyerName;
    }

    public void setTotalOrders(String totalOrders) {
        TotalOrders = totalOrders;
    }

    public void setOrderTotals(String orderTotals) {
        OrderTotals = orderTotals;
    }

    public void setContactNo(String contactNo) {
        ContactNo = contactNo;
    }

    public void setBuyerId(String buyerId) {
        BuyerId = buyerId;
    }

    public String getBuyerSymbol() {
        return BuyerSymbol;
    }

    public String getBuyerName() {
        return BuyerName;
    }

    public String getTotalOrders() {
        return TotalOrders;
    }

    public String getOrderTotals() {
        return OrderTotals;
    }

    public String getContactNo() {
        return ContactNo;
    }

    public String getBuyerId() {
        return BuyerId;
    }
}
