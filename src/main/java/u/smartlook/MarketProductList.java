/*
 * Plain holder for one product cell of the market grids. MarketProductListAdapter reads the name,
 * the image URL and the price. Every field is null until set.
 */
package u.smartlook;

/**
 * Holds one product cell of the market-your-product grids.
 */
public class MarketProductList {

    private String ProductName;
    private String ProductImage;
    /**
     * Kept as text and shown with an "Rs." prefix, so a price of "499" reads "Rs.499"; no number
     * is parsed.
     */
    private String ProductPrice;
    private String ProductLink;

    /**
     * Callers build an empty object and fill it through the setters.
     */
    public MarketProductList() {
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

    public String getProductPrice() {
        return ProductPrice;
    }

    public void setProductPrice(String productPrice) {
        this.ProductPrice = productPrice;
    }

    public String getProductLink() {
        return ProductLink;
    }

    public void setProductLink(String productLink) {
        this.ProductLink = productLink;
    }

}
