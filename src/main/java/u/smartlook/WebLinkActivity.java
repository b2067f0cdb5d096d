/*
 * Shows a screen of buttons that each open one server page in WebViewActivity. Every public
 * handler takes a View, the signature a layout click handler needs, and passes a fixed page file
 * name to load_web.
 */
package u.smartlook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class WebLinkActivity extends AppCompatActivity {

    APIConfiguration apiConfiguration=new APIConfiguration();
    String baseurl=apiConfiguration.getBaseurl();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
    }

    public void About_Us_Slider(View view)
    {
        load_web("display_slider.php");
    }
    public void Company_Logo(View view)
    {
        load_web("company_logo.php");
    }
    public void Product_Review(View view)
    {
        load_web("product_review.php");
    }
    public void Contact_Us(View view)
    {
        load_web("contact_us.php");
    }
    public void About_Us(View view)
    {
        load_web("about_us.php");
    }
    public void Send_Notification(View view)
    {
        load_web("notifications.php");
    }
    public void Homepage_Slider(View view)
    {
        load_web("homepage_slider.php");
    }
    /**
     * Appends the page name to getLink() of a new APIConfiguration and sends the result as the
     * "link" extra; About_Us, for example, sends getLink() followed by "about_us.php".
     */
    private void load_web(String page){
        APIConfiguration apiconfig = new APIConfiguration();
        Intent intent = new Intent(WebLinkActivity.this,WebViewActivity.class);
        intent.putExtra("link",apiconfig.getLink()+page);
        startActivity(intent);
    }

}
