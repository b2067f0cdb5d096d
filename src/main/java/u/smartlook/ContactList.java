/*
 * Holds one contact as four strings behind plain setters and getters; ContactListAdapter reads its
 * ID, symbol, name and number to fill a row and to build its edit, delete and SMS requests.
 */
package u.smartlook;

public class ContactList {

    String ContactID;
    String ContactSymbol;
    String ContactName;
    String ContactNo;

    public void setContactID(String contactID) {
        ContactID = contactID;
    }

    public void setContactSymbol(String contactSymbol) {
        ContactSymbol = contactSymbol;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public void setContactNo(String contactNo) {
        ContactNo = contactNo;
    }


    public String getContactID() {
        return ContactID;
    }

    public String getContactSymbol() {
        return ContactSymbol;
    }

    public String getContactName() {
        return ContactName;
    }

    public String getContactNo() {
        return ContactNo;
    }


}
