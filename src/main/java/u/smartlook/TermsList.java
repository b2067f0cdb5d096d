/*
 * A plain holder filled through its setters. The id can be set, but only the name and symbol can
 * be read back, and those are what TermListAdapter shows.
 */
package u.smartlook;

/**
 * Holds one term of a product attribute.
 */
public class TermsList {

    private String TermId;
    private String TermName;
    private String TermSymbol;

    public TermsList() {
    }

    public void setTermId(String termId) {
        this.TermId = termId;
    }

    public String getTermName() {
        return TermName;
    }

    public void setTermName(String termName) {
        this.TermName = termName;
    }

    public String getTermSymbol() {
        return TermSymbol;
    }

    public void setTermSymbol(String termSymbol) {
        this.TermSymbol = termSymbol;
    }

}
