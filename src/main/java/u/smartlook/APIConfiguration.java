/*
 * Holds the server addresses and the generic error text that the fragments read through getters.
 * The base address comes from the smartlook.only_link system property when it is set, and the
 * admin and api paths are appended to it.
 */
package u.smartlook;

public class APIConfiguration {
    protected String domain_name = "examplestore";
    protected String only_link = System.getProperty("smartlook.only_link", "https://examplestore.example/");
    protected String link = only_link + "admin/";
    /**
     * Fields initialize in declaration order, so link and baseurl are built after only_link has
     * read the property.
     */
    protected String baseurl = link+"api/";
    protected String err_msg = "Please contact us for any problem. Thank you.";

    APIConfiguration() {
    }

    public String getOnly_link() {
        return only_link;
    }

    public String getLink() {
        return link;
    }

    public String getDomain_name() {
        return domain_name;
    }

    public  String getBaseurl(){
        return baseurl;
    }

    public  String getErrMsg(){
        return err_msg;
    }
}
