/*
 * A plain holder for one deal's dates, notes and entry fields, all kept as Strings, together with
 * a ProductsList that is used when a deal's products are edited.
 */
package u.smartlook;

/**
 * Holds one deal row, or one product of a deal in edit mode. productsList is created with the object, callers fill it directly.
 */
public class DealsDetails {

    private String Deal_id;
    private String Start_date;
    private String End_date;
    private String Notes;
    /**
     * Entry and update dates are kept as the server's raw text; nothing here parses or compares
     * them.
     */
    private String Entry_date;
    private String Updated_date;
    private String Entry_by;
    /**
     * Package-private with no accessor; each DealsDetails gets its own instance, and same-package
     * code uses it directly.
     */
    ProductsList productsList = new ProductsList();

    /**
     * Callers start from an empty object and set fields one by one from server rows.
     */
    public DealsDetails() {
    }

    public String getDeal_id() {
        return Deal_id;
    }

    public void setDeal_id(String deal_id) {
        this.Deal_id = deal_id;
    }

    public String getStart_date() {
        return Start_date;
    }

    public void setStart_date(String start_date) {
        this.Start_date = start_date;
    }

    public String getEnd_date() {
        return End_date;
    }

    public void setEnd_date(String end_date) {
        this.End_date = end_date;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        this.Notes = notes;
    }

    public String getEntry_date() {
        return Entry_date;
    }

    public void setEntry_date(String entry_date) {
        this.Entry_date = entry_date;
    }

    public String getUpdated_date() {
        return Updated_date;
    }

    public void setUpdated_date(String updated_date) {
        this.Updated_date = updated_date;
    }

    public String getEntry_by() {
        return Entry_by;
    }

    public void setEntry_by(String entry_by) {
        this.Entry_by = entry_by;
    }

}
