/*
 * Holds one attribute's id, name and symbol as plain strings, filled through setters;
 * AttributeListAdapter reads them to draw each row and to pass the id and name on.
 */
package u.smartlook;

public class AttributeList {

    String AttributeId;
    String AttributeName;
    String AttributeSymbol;

    public void setAttributeId(String attributeId) {
        AttributeId = attributeId;
    }

    public void setAttributeName(String attributeName) {
        AttributeName = attributeName;
    }

    public void setAttributeSymbol(String attributeSymbol) {
        AttributeSymbol = attributeSymbol;
    }

    public String getAttributeId() {
        return AttributeId;
    }

    public String getAttributeName() {
        return AttributeName;
    }

    public String getAttributeSymbol() {
        return AttributeSymbol;
    }
}
