/*
 * A plain holder for one wishlist entry, filled through its setters and read by
 * WishListDataAdapter for each row. Every field stays null until set, and the product code can be
 * set but has no getter here.
 */
package u.smartlook;

/**
 * Holds one wishlist row: the customer and the product they saved.
 */
public class WishListData {

    private String CustomerName;
    private String Email;
    private String PhoneNo;
    private String ProductName;
    /**
     * The adapter passes this unchanged to Picasso's load.
     */
    private String ProductImage;
    private String Product_code;

    /**
     * The empty constructor lets a caller create the entry first and fill it one field at a time.
     */
    public WishListData() {
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        this.CustomerName = customerName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.PhoneNo = phoneNo;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        this.ProductName = productName;
    }

    public String getProductImage() {
        return ProductImage;
    }

    public void setProductImage(String productImage) {
        this.ProductImage = productImage;
    }

    public void setProduct_code(String product_code) {
        this.Product_code = product_code;
    }

}
