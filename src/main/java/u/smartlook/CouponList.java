/*
 * Holds one coupon's values as plain strings, filled by setters and read by getters with no
 * checking or conversion, so the codes it carries keep the exact text they were given.
 */
package u.smartlook;

public class CouponList {

    String CouponId;
    String CouponCode;
    String Discount;
    /**
     * CouponsAdapter shows "1" as an amount with a currency symbol and "2" as a percentage.
     */
    String CouponType;
    String ExpiryDate;
    String EndDate;
    /**
     * CouponsAdapter turns the switch on only when this ends with "Active"; the match is
     * case-sensitive, so "Inactive" leaves it off.
     */
    String CouponStatus;
    String CouponLimit;
    String StartDate;
    /**
     * CouponsAdapter hides a row's controls for "3" and picks the switch's confirm dialog by "1"
     * or "2".
     */
    String CouponDisplayType;
    String CouponContent;

    public void setCouponContent(String couponContent) {
        CouponContent = couponContent;
    }

    public void setCouponDisplayType(String couponDisplayType) {
        CouponDisplayType = couponDisplayType;
    }

    public void setCouponCode(String couponCode) {
        CouponCode = couponCode;
    }

    public void setCouponType(String couponType) {
        CouponType = couponType;
    }

    public void setDiscount(String discount) {
        Discount = discount;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }

    public void setCouponStatus(String couponStatus) {
        CouponStatus = couponStatus;
    }

    public void setCouponLimit(String couponLimit) {
        CouponLimit = couponLimit;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setCouponId(String couponId) {
        CouponId = couponId;
    }

    public String getCouponCode() {
        return CouponCode;
    }

    public String getCouponType() {
        return CouponType;
    }

    public String getDiscount() {
        return Discount;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public String getCouponStatus() {
        return CouponStatus;
    }

    public String getCouponLimit() {
        return CouponLimit;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getCouponId() {
        return CouponId;
    }

    public String getCouponDisplayType() {
        return CouponDisplayType;
    }

    public String getCouponContent() {
        return CouponContent;
    }
}
