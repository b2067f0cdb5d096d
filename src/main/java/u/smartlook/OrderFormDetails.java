/*
 * Carries one order form's values from whatever fills it to RecyclerOrderFormAdapter. That adapter
 * shows the customer, the product with its quantity, the entry date and the status on each row. A
 * tap passes all the fields on to OrderFormActivity as Intent extras. The getters return the
 * stored strings unchanged, and each field is null until set.
 */
package u.smartlook;

/**
 * Holds one submitted order form. Order_id and OrderId are separate fields; OrderStatus holds the raw "status" value.
 */
public class OrderFormDetails {

    /**
     * The adapter passes Order_id under the extra key "order_id" and OrderId under "OrderId".
     * Mixing up the two setters sends each value under the wrong key.
     */
    private String Order_id;
    private String Customer_name;
    private String Mobile_no;
    private String Email_id;
    private String Address;
    private String City;
    private String Pincode;
    private String State;
    private String Country;
    private String Product_name;
    /**
     * Quantity stays text; the row shows it after the product name, as in "Shirt x 2".
     */
    private String Qty;
    private String Size;
    private String Colour;
    private String Remark;
    private String Entry_date;
    /**
     * The adapter shows it on the row and passes it as the "status" extra.
     */
    private String OrderStatus;
    private String OrderId;

    /**
     * Empty constructor; the values come through the setters.
     */
    public OrderFormDetails() {
    }

    public String getOrder_id() {
        return Order_id;
    }

    public void setOrder_id(String order_id) {
        this.Order_id = order_id;
    }

    public String getCustomer_name() {
        return Customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.Customer_name = customer_name;
    }

    public String getMobile_no() {
        return Mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.Mobile_no = mobile_no;
    }

    public String getEmail_id() {
        return Email_id;
    }

    public void setEmail_id(String email_id) {
        this.Email_id = email_id;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    public String getPincode() {
        return Pincode;
    }

    public void setPincode(String pincode) {
        this.Pincode = pincode;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        this.State = state;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        this.Country = country;
    }

    public String getProduct_name() {
        return Product_name;
    }

    public void setProduct_name(String product_name) {
        this.Product_name = product_name;
    }

    public String getQty() {
        return Qty;
    }

    public void setQty(String qty) {
        this.Qty = qty;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        this.Size = size;
    }

    public String getColour() {
        return Colour;
    }

    public void setColour(String colour) {
        this.Colour = colour;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        this.Remark = remark;
    }

    public String getEntry_date() {
        return Entry_date;
    }

    public void setEntry_date(String entry_date) {
        this.Entry_date = entry_date;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.OrderStatus = orderStatus;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        this.OrderId = orderId;
    }

}
