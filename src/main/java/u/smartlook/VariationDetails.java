/*
 * Holds one product variation as strings: a color term id and name, a size term id and name, and a
 * stock value, each with its own getter and setter.
 */
package u.smartlook;

public class VariationDetails
{
    /**
     * All values stay as strings, so stock is neither parsed nor checked here; each field stays
     * null until its setter runs.
     */
    private String color_term_id,color_term_name,size_term_id,size_term_name,stock;

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getColor_term_id() {
        return color_term_id;
    }

    public void setColor_term_id(String color_term_id) {
        this.color_term_id = color_term_id;
    }

    public String getColor_term_name() {
        return color_term_name;
    }

    public void setColor_term_name(String color_term_name) {
        this.color_term_name = color_term_name;
    }

    public String getSize_term_id() {
        return size_term_id;
    }

    public void setSize_term_id(String size_term_id) {
        this.size_term_id = size_term_id;
    }

    public String getSize_term_name() {
        return size_term_name;
    }

    public void setSize_term_name(String size_term_name) {
        this.size_term_name = size_term_name;
    }
}
