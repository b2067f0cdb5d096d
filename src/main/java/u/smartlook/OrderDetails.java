/*
 * Order values are filled in through setters after the empty constructor. Until then each String
 * field is null and select is false. The class has no parsing, validation or formatting; getters
 * return exactly what was set. Each row keeps its own select flag, so whichever code toggles it
 * decides what a selected set of orders means.
 */
package u.smartlook;

/**
 * Holds one order row of an order list. Every value, amounts included, is kept as an unparsed String; select marks the row in the UI.
 */
public class OrderDetails {

    /**
     * Customer_id and Order_status have setters but no getters, so code outside can store these
     * values but not read them back.
     */
    private String Customer_id;
    private String Encode_customer_id;
    /**
     * Encode_id, Order_id and OrderId are three separate fields; setting one leaves the others
     * untouched.
     */
    private String Encode_id;
    private String Mobile_number;
    private String Order_date;
    private String Order_id;
    private String Order_note;
    private String Order_status;
    /**
     * Order_total and Received_amount are plain strings, so any sums or comparisons must parse
     * them first.
     */
    private String Order_total;
    private String OrderId;
    private String Product_image;
    private String Waybill_link;
    private String Received_amount;
    private String Payment_method;
    /**
     * Starts false, so a newly built row is unselected.
     */
    private boolean select;

    public OrderDetails() {
    }

    public void setCustomer_id(String customer_id) {
        this.Customer_id = customer_id;
    }

    public String getEncode_customer_id() {
        return Encode_customer_id;
    }

    public void setEncode_customer_id(String encode_customer_id) {
        this.Encode_customer_id = encode_customer_id;
    }

    public String getEncode_id() {
        return Encode_id;
    }

    public void setEncode_id(String encode_id) {
        this.Encode_id = encode_id;
    }

    public String getMobile_number() {
        return Mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.Mobile_number = mobile_number;
    }

    public String getOrder_date() {
        return Order_date;
    }

    public void setOrder_date(String order_date) {
        this.Order_date = order_date;
    }

    public String getOrder_id() {
        return Order_id;
    }

    public void setOrder_id(String order_id) {
        this.Order_id = order_id;
    }

    public String getOrder_note() {
        return Order_note;
    }

    public void setOrder_note(String order_note) {
        this.Order_note = order_note;
    }

    public void setOrder_status(String order_status) {
        this.Order_status = order_status;
    }

    public String getOrder_total() {
        return Order_total;
    }

    public void setOrder_total(String order_total) {
        this.Order_total = order_total;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        this.OrderId = orderId;
    }

    public String getProduct_image() {
        return Product_image;
    }

    public void setProduct_image(String product_image) {
        this.Product_image = product_image;
    }

    public String getWaybill_link() {
        return Waybill_link;
    }

    public void setWaybill_link(String waybill_link) {
        this.Waybill_link = waybill_link;
    }

    public String getReceived_amount() {
        return Received_amount;
    }

    public void setReceived_amount(String received_amount) {
        this.Received_amount = received_amount;
    }

    public String getPayment_method() {
        return Payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.Payment_method = payment_method;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}
