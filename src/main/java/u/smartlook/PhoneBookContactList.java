/*
 * Holds one phone book contact's name and number, filled through setters and read by the contact
 * list adapter.
 */
package u.smartlook;

public class PhoneBookContactList {
    String ContactName, ContactNumber;

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public  String getContactName() {
        return ContactName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }
}
