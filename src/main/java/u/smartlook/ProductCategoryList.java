/*
 * Holds one product category's image location, name and id. The activity builds it with the
 * no-argument constructor and setters, and the adapter reads it through the getters.
 */
package u.smartlook;

public class ProductCategoryList {
    private String category_image, category_name, category_id;

    public ProductCategoryList(){

    }

    /**
     * The arguments come in the order image, name, id, which differs from the order the setters
     * are called during parsing.
     */
    public ProductCategoryList(String category_image, String category_name, String category_id){
        this.category_image = category_image;
        this.category_name = category_name;
        this.category_id = category_id;
    }

    public String getCategoryImage() {
        return category_image;
    }

    public String getCategoryName() {
        return category_name;
    }

    public String getCategoryId() {
        return category_id;
    }

    public void setCategoryImage(String category_image) {
        this.category_image = category_image;
    }

    public void setCategoryName(String category_name) {
        this.category_name = category_name;
    }

    public void setCategoryId(String category_id) {
        this.category_id = category_id;
    }
}
