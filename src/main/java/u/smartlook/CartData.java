/*
 * A plain holder for one cart entry: the customer's name, phone and email, an item count, and the
 * product's name, image, size, code and colour, each set and read through its own accessor with no
 * checks or conversions.
 */
package u.smartlook;

public class CartData {

    /**
     * Every value, the item count included, is stored as a String exactly as given and is never
     * parsed. Each field stays null until its setter is called.
     */
    String CustomerName, PhoneNo, Email, TotalItems, ProductName, ProductImage,product_size,product_code,product_colour;

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getProduct_colour() {
        return product_colour;
    }

    public void setProduct_colour(String product_colour) {
        this.product_colour = product_colour;
    }

    public String getProduct_size() {
        return product_size;
    }

    public void setProduct_size(String product_size) {
        this.product_size = product_size;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setTotalItems(String totalItems) {
        TotalItems = totalItems;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setProductImage(String productImage) {
        ProductImage = productImage;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public String getEmail() {
        return Email;
    }

    public String getTotalItems() {
        return TotalItems;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getProductImage() {
        return ProductImage;
    }
}
