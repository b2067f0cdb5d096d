/*
 * A plain holder for one point request joined with its customer's profile. The list screens fill
 * it from JSON, then read it back to build rows and bundles. Every field is a String, including
 * amounts, points, dates and ids, so nothing is parsed here and whatever text or null the caller
 * sets is kept as is.
 */
package u.smartlook;

/**
 * Holds one point request row with its customer. status holds the display text (Approve/Pending/Rejected/Redeem), not the code.
 */
public class CustomerDetails {

    /**
     * Identifies the customer; the rewards list passes it on as user_id when a customer is chosen
     * for redeeming.
     */
    private String User_id;
    private String Given_point;
    private String Request_id;
    private String First_name;
    private String Last_name;
    /**
     * The amount on the request, kept as the raw server text.
     */
    private String Requested_amount;
    /**
     * In the rewards list this holds the customer's point balance from the point field; it appears
     * in the row label and is passed on as point.
     */
    private String Point;
    private String Bill_image;
    /**
     * In the rewards list this is filled from the server's city field, and it is passed on under
     * the key city.
     */
    private String City_id;
    private String Bill_date;
    private String Bill_no;
    private String Status;
    private String Requested_date;
    private String Updated_date;
    /**
     * In the rewards list this is filled from phone_no and shown in brackets in the row label.
     */
    private String Mobile_no;
    private String Gender;
    /**
     * Carried through to the redeem screen under the key token.
     */
    private String Device_token;
    private String Rejection_reason;

    /**
     * Callers create an empty object and then set each field, so a no-argument constructor is
     * needed.
     */
    public CustomerDetails() {
    }

    public String getUser_id() {
        return User_id;
    }

    public void setUser_id(String user_id) {
        this.User_id = user_id;
    }

    public String getGiven_point() {
        return Given_point;
    }

    public void setGiven_point(String given_point) {
        this.Given_point = given_point;
    }

    public String getRequest_id() {
        return Request_id;
    }

    public void setRequest_id(String request_id) {
        this.Request_id = request_id;
    }

    public String getFirst_name() {
        return First_name;
    }

    public void setFirst_name(String first_name) {
        this.First_name = first_name;
    }

    public String getLast_name() {
        return Last_name;
    }

    public void setLast_name(String last_name) {
        this.Last_name = last_name;
    }

    public String getRequested_amount() {
        return Requested_amount;
    }

    public void setRequested_amount(String requested_amount) {
        this.Requested_amount = requested_amount;
    }

    public String getPoint() {
        return Point;
    }

    public void setPoint(String point) {
        this.Point = point;
    }

    public String getBill_image() {
        return Bill_image;
    }

    public void setBill_image(String bill_image) {
        this.Bill_image = bill_image;
    }

    public String getCity_id() {
        return City_id;
    }

    public void setCity_id(String city_id) {
        this.City_id = city_id;
    }

    public String getBill_date() {
        return Bill_date;
    }

    public void setBill_date(String bill_date) {
        this.Bill_date = bill_date;
    }

    public String getBill_no() {
        return Bill_no;
    }

    public void setBill_no(String bill_no) {
        this.Bill_no = bill_no;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getRequested_date() {
        return Requested_date;
    }

    public void setRequested_date(String requested_date) {
        this.Requested_date = requested_date;
    }

    public String getUpdated_date() {
        return Updated_date;
    }

    public void setUpdated_date(String updated_date) {
        this.Updated_date = updated_date;
    }

    public String getMobile_no() {
        return Mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.Mobile_no = mobile_no;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        this.Gender = gender;
    }

    public String getDevice_token() {
        return Device_token;
    }

    public void setDevice_token(String device_token) {
        this.Device_token = device_token;
    }

    public String getRejection_reason() {
        return Rejection_reason;
    }

    public void setRejection_reason(String rejection_reason) {
        this.Rejection_reason = rejection_reason;
    }

}
