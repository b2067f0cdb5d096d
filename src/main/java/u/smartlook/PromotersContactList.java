/*
 * Holds one promoter contact list for display: its id, a symbol, a name and the contact count, all
 * as strings set through setters and read back by the list adapter.
 */
package u.smartlook;

public class PromotersContactList {
    String ListId, ListSymbol, ListName;
    /**
     * The count is kept as text, and the adapter appends " Contact(s)" to it.
     */
    String TotalContact;

    public void setListId(String listId) {
        ListId = listId;
    }

    public void setListSymbol(String listSymbol) {
        ListSymbol = listSymbol;
    }

    public void setListName(String listName) {
        ListName = listName;
    }

    public void setTotalContact(String totalContact) {
        TotalContact = totalContact;
    }

    public String getListId() {
        return ListId;
    }

    public String getListName() {
        return ListName;
    }

    public String getListSymbol() {
        return ListSymbol;
    }

    public String getTotalContact() {
        return TotalContact;
    }


}
