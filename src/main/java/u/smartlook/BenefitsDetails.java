package u.smartlook;

/**
 * Holds one benefit tier: the points needed and the benefit text, plus its id.
 */
public class BenefitsDetails {

    private String Id;
    private String Point;
    private String Benefits;

    public BenefitsDetails() {
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getPoint() {
        return Point;
    }

    public void setPoint(String point) {
        this.Point = point;
    }

    public String getBenefits() {
        return Benefits;
    }

    public void setBenefits(String benefits) {
        this.Benefits = benefits;
    }

}
