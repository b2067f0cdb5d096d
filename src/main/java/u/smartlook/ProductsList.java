/*
 * Holds one product as the list screens use it: id, name, description, image location, link and
 * status as strings, prices as strings, stock as a nullable Integer, and a selection flag. Fields
 * are filled one by one through setters with no checks, so any left unset stay null and selected
 * stays false.
 */
package u.smartlook;

public class ProductsList
{
    /**
     * Prices are kept as text; ProductListAdapter treats a sale price equal to "0" as no sale and
     * shows the regular price instead.
     */
    String ProductId, ProductName, ProductDescription, ProductImage, RegularPrice, SalePrice, ProductLink,product_status;
    Integer ProductStock;
    boolean selected;

    /**
     * product_status is passed unchanged to the edit screen under the extra name product_status.
     */
    public String getProduct_status() {
        return product_status;
    }

    public void setProduct_status(String product_status) {
        this.product_status = product_status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setProductDescription(String productDescription) {
        ProductDescription = productDescription;
    }

    public void setProductImage(String productImage) {
        ProductImage = productImage;
    }

    public void setRegularPrice(String regularPrice) {
        RegularPrice = regularPrice;
    }

    public void setSalePrice(String salePrice) {
        SalePrice = salePrice;
    }

    public void setProductStock(Integer productStock) {
        ProductStock = productStock;
    }

    public void setProductLink(String productLink) {
        ProductLink = productLink;
    }

    public String getProductId() {
        return ProductId;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getProductDescription() {
        return ProductDescription;
    }

    public String getProductImage() {
        return ProductImage;
    }

    public String getRegularPrice() {
        return RegularPrice;
    }

    public String getSalePrice() {
        return SalePrice;
    }

    public Integer getProductStock() {
        return ProductStock;
    }

    public String getProductLink() {
        return ProductLink;
    }
}
