/*
 * Plain holder for one payment entry: every field is a String, set and read through matching
 * accessors with no checks or conversion, so amounts and counts stay as text.
 */
package u.smartlook;

public class PaymentList {

    /**
     * Fields have package access, so classes in this package can read them directly as well as
     * through the getters.
     */
    String ProductImage;
    String UserName;
    String UserMobile;
    String TotalProducts;
    String TotalReceivableAmount;
    /**
     * RecievableAmount and TotalReceivableAmount are separate fields, as are RecievedAmount and
     * TotalReceivedAmount, each pair with its own setter and getter.
     */
    String RecievableAmount;
    String TotalReceivedAmount;
    String RecievedAmount;
    String OrderId;
    /**
     * OrderId and Order_id are two independent fields with their own setters and getters; setting
     * one leaves the other unchanged.
     */
    String PaymentInfoType,Order_id;


    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public void setRecievableAmount(String recievableAmount) {
        RecievableAmount = recievableAmount;
    }

    public void setRecievedAmount(String recievedAmount) {
        RecievedAmount = recievedAmount;
    }

    public void setTotalReceivableAmount(String totalReceivableAmount) {
        TotalReceivableAmount = totalReceivableAmount;
    }

    public void setTotalReceivedAmount(String totalReceivedAmount) {
        TotalReceivedAmount = totalReceivedAmount;
    }

    public void setUserMobile(String userMobile) {
        UserMobile = userMobile;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setPaymentInfoType(String paymentInfoType) {
        PaymentInfoType = paymentInfoType;
    }

    public void setProductImage(String productImage) {
        ProductImage = productImage;
    }

    public void setTotalProducts(String totalProducts) {
        TotalProducts = totalProducts;
    }

    public String getOrderId() {
        return OrderId;
    }

    public String getRecievableAmount() {
        return RecievableAmount;
    }

    public String getRecievedAmount() {
        return RecievedAmount;
    }

    public String getTotalReceivableAmount() {
        return TotalReceivableAmount;
    }

    public String getTotalReceivedAmount() {
        return TotalReceivedAmount;
    }

    public String getUserMobile() {
        return UserMobile;
    }

    public String getUserName() {
        return UserName;
    }

    public String getPaymentInfoType() {
        return PaymentInfoType;
    }

    public String getProductImage() {
        return ProductImage;
    }

    public String getTotalProducts() {
        return TotalProducts;
    }

    public void setOrder_id(String order_id) {
        Order_id = order_id;
    }

    public String getOrder_id() {
        return Order_id;
    }
}
