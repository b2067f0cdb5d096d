/*
 * Plain holder for one category cell. MarketCategoryListAdapter reads the name and the image URL
 * for Picasso. All three fields are null until their setters run.
 */
package u.smartlook;

/**
 * Holds one category cell of the market-your-product categories grid.
 */
public class MarketCategoryList {

    private String CategoryName;
    private String CategoryImage;
    private String CategoryLink;

    /**
     * The values are set through the setters after the object is built.
     */
    public MarketCategoryList() {
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.CategoryName = categoryName;
    }

    public String getCategoryImage() {
        return CategoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.CategoryImage = categoryImage;
    }

    public String getCategoryLink() {
        return CategoryLink;
    }

    public void setCategoryLink(String categoryLink) {
        this.CategoryLink = categoryLink;
    }

}
