/*
 * Drives the dashboard screen: on creation it sends two Volley POST requests, one to
 * get_contact_us_data.php that can raise an update dialog and one to dashboard_summary.php that
 * fills the order, return and visitor counts and records the site address. It then asks for
 * storage and camera permissions and sets click handlers that open the site, copy links to the
 * clipboard or open order screens. It also forwards to another screen when the launching intent
 * carries a "from" extra. Volley delivers both responses later on the main thread, and they write
 * shared fields such as msg, request_status and website_url, which the copy handlers read. The
 * public methods that take a single View each start one activity or browser view, which is the
 * signature layouts use for onClick targets.
 */
package u.smartlook;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivity extends AppCompatActivity {

    /**
     * Request codes passed to requestPermissions and compared again in onRequestPermissionsResult;
     * they must stay distinct so the callback can tell the three requests apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    private static final int MY_CAMERA_PERMISSION_CODE = 102;

    /**
     * Field initialisers run before onCreate, so baseUrl is fixed from APIConfiguration when the
     * activity object is built, and every endpoint below is appended to it.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    /**
     * url is overwritten by each request builder in turn; msg receives the latest server message
     * or error text from either request.
     */
    String url, msg, image_url;

    TextView copy_site_link, copy_order_form, redirect_website, redirect_order_form;
    /**
     * request_status is a boxed Boolean that stays null until a response's success flag is parsed
     * into it.
     */
    Boolean request_status, validate = true;
    String err_msg = apiObject.getErrMsg();
    TextView total_orders, return_orders, website_views;
    LinearLayout total_order_info, total_return_order, total_visitor_info;
    /**
     * Null until the summary request answers, so the copy buttons fall back to the configured
     * link before then.
     */
    String website_url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        // Called before the views are looked up, which works because its callback only builds a
        // dialog and touches no view fields.
        get_app_data();
        // Allow file:// URIs to be shared without a FileUriExposedException
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // Three separate checks, each asking only when its permission is not yet granted, so a
        // user who has granted all three sees no prompt on later launches.
        if (ContextCompat.checkSelfPermission(HomeScreenActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeScreenActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }


        if (ContextCompat.checkSelfPermission(HomeScreenActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeScreenActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }


        if (ContextCompat.checkSelfPermission(HomeScreenActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeScreenActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_CAMERA_PERMISSION_CODE);
        }


        // Views are looked up after setContentView and before the listeners and the summary
        // request below, because those callbacks write into these fields.
        copy_order_form=findViewById(R.id.copy_order_form);
        total_orders = findViewById(R.id.total_orders);
        return_orders = findViewById(R.id.return_orders);
        website_views = findViewById(R.id.website_views);
        total_order_info = findViewById(R.id.total_order_info);
        total_return_order = findViewById(R.id.total_return_order);
        total_visitor_info = findViewById(R.id.total_visitor_info);
        copy_site_link = findViewById(R.id.copy_site_link);
        redirect_website = findViewById(R.id.redirect_website);
        redirect_order_form = findViewById(R.id.redirect_order_form);

        // A second APIConfiguration, captured by the click handlers; its getOnly_link supplies the
        // configured site address used whenever website_url is still null.
        final APIConfiguration apiConfiguration = new APIConfiguration();


        redirect_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always opens the configured link, not the website_url returned by the summary
                // request.
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(apiConfiguration.getOnly_link()));
                startActivity(intent);
            }
        });
        // The button label shows that same configured link.
        redirect_website.setText(apiConfiguration.getOnly_link());

        redirect_order_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order form address is the configured link with /order_form.php appended
                // directly.
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(apiConfiguration.getOnly_link()+"/order_form.php"));
                startActivity(intent);
            }
        });

        // Each newRequestQueue call builds its own queue, so this summary request runs
        // independently of the one sent by get_app_data.
        RequestQueue queue = Volley.newRequestQueue(HomeScreenActivity.this);
        url = baseUrl + "dashboard_summary.php";
        // POST with a null body; the listener expects success, message and a result object holding
        // total_orders, return_orders, total_visitors and website_url.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getBoolean throws JSONException when success is missing, which goes to the
                    // catch and leaves the counters as they were.
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        msg = response.getString("message");
                        JSONObject result = response.getJSONObject("result");
                        total_orders.setText(result.getString("total_orders"));
                        return_orders.setText(result.getString("return_orders"));
                        website_views.setText(result.getString("total_visitors"));
                        // Read last, so if an earlier count field is missing the exception skips
                        // this line, website_url stays null and the copy buttons keep using the
                        // configured link.
                        website_url = result.getString("website_url");
                    } else {
                        // When success is false the counters keep their layout values and only the
                        // message is stored.
                        msg = response.getString("message");
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only stores the error text; no view and no website_url
                // changes.
                msg = error.getMessage();
            }
        });
        queue.add(request);

        // The total orders and return orders cards both open ManageOrderActivity; the return card
        // differs only by adding the extra from with the value return.
        total_order_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent n = new Intent(HomeScreenActivity.this, ManageOrderActivity.class);
                startActivity(n);
            }
        });

        total_return_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent n = new Intent(HomeScreenActivity.this, ManageOrderActivity.class);
                n.putExtra("from", "return");
                startActivity(n);
            }
        });

        copy_site_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service is fetched on every click through the application context.
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        getApplicationContext().getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                android.content.ClipData clip = null;
                // website_url falls back to the configured link while the summary has not loaded.
                if(website_url!=null)
                clip = android.content.ClipData.newPlainText("Copied Link", website_url);
                else
                    clip = android.content.ClipData.newPlainText("Copied Link", apiConfiguration.getOnly_link());
                // After the clip is set it is read back, and the toast shows only when the first
                // item has text; with the plain-text clip built just above, that text is the link.
                clipboard.setPrimaryClip(clip);

                clip = clipboard.getPrimaryClip();
                android.content.ClipData.Item item = clip.getItemAt(0);

                // Gets the clipboard as text.
                CharSequence pasteData = item.getText();

                // If the string contains data, then the paste operation is done
                if (pasteData != null) {
                    Toast.makeText(getApplicationContext(), "Link Copied", Toast.LENGTH_LONG).show();
                }

            }
        });

        copy_order_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        getApplicationContext().getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                android.content.ClipData clip = null;
                // Same flow as the site link copy, but /order_form.php is appended to whichever
                // address is chosen, the returned website_url or the configured link.
                if(website_url!=null)
                    clip = android.content.ClipData.newPlainText("Copied Link", website_url+"/order_form.php");
                else
                    clip = android.content.ClipData.newPlainText("Copied Link", apiConfiguration.getOnly_link()+"/order_form.php");
                clipboard.setPrimaryClip(clip);

                clip = clipboard.getPrimaryClip();
                android.content.ClipData.Item item = clip.getItemAt(0);

                // Gets the clipboard as text.
                CharSequence pasteData = item.getText();

                // If the string contains data, then the paste operation is done
                if (pasteData != null) {
                    Toast.makeText(getApplicationContext(), "Link Copied", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Forwards on the from extra: cart, wishlist, Order Form, OrderPlaced, Cancel Order and
        // Request each start one screen on top of this one, while a missing or different value
        // keeps the dashboard in front.
        Intent intent = getIntent();
        if (intent != null) {
            // Logs the from extra at error level on every launch, printing null when the extra is
            // absent.
            Log.e("ubm url", " = "+intent.getStringExtra("from"));
            if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("cart")) {
                Intent n = new Intent(HomeScreenActivity.this, CartManagementActivity.class);
                startActivity(n);
            }
            else if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("wishlist")) {
                Intent n = new Intent(HomeScreenActivity.this, WishlistManagementActivity.class);
                startActivity(n);
            } else if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("Order Form")) {
                Intent n = new Intent(HomeScreenActivity.this, ManageOrderActivity.class);
                // Order Form and Cancel Order pass their from value through unchanged, while
                // OrderPlaced below is translated to new.
                n.putExtra("from", intent.getStringExtra("from"));
                startActivity(n);
            } else if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("OrderPlaced")) {
                Intent n = new Intent(HomeScreenActivity.this, ManageOrderActivity.class);
                n.putExtra("from", "new");
                startActivity(n);
            }
            else if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("Cancel Order")) {
                Intent n = new Intent(HomeScreenActivity.this, ManageOrderActivity.class);
                n.putExtra("from", intent.getStringExtra("from"));
                startActivity(n);
            }
            else if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("Request")) {
                Intent n = new Intent(HomeScreenActivity.this, RewardsActivity.class);
                n.putExtra("from", intent.getStringExtra("from"));
                startActivity(n);
            }
        } else {
            Log.e("ubm url", "notification error");
        }

    }


    /**
     * Layout click handlers: each ignores its View argument and starts one management screen.
     */
    public void ListProducts(View view) {
        startActivity(new Intent(HomeScreenActivity.this, ManageProductsActivity.class));
    }

    public void ProductManagement(View view) {
        startActivity(new Intent(HomeScreenActivity.this, ProductManagementActivity.class));
    }

    public void DealsManagement(View view) {
        startActivity(new Intent(HomeScreenActivity.this, DealsManagementActivity.class));
    }

    public void OrderManagements(View view) {
        startActivity(new Intent(HomeScreenActivity.this, ManageOrderActivity.class));
    }

    public void GenerateOrders(View view) {
        startActivity(new Intent(HomeScreenActivity.this, GenerateOrderActivity.class));
    }

    public void GenerateOfflineOrders(View view) {
        startActivity(new Intent(HomeScreenActivity.this, GenerateOfflineOrderActivity.class));
    }

    public void ShippingChargeManagement(View view) {
        startActivity(new Intent(HomeScreenActivity.this, ManageShippingChargeActivity.class));
    }

    public void PaymentManagement(View view) {
        startActivity(new Intent(HomeScreenActivity.this, PaymentInfoActivity.class));
    }

    public void CustomerManagement(View view) {
        startActivity(new Intent(HomeScreenActivity.this, ManageCustomersActivity.class));
    }

    public void ShoppingCartManagement(View view) {
        startActivity(new Intent(HomeScreenActivity.this, CartManagementActivity.class));
    }

    public void WishListManagement(View view) {
        startActivity(new Intent(HomeScreenActivity.this, WishlistManagementActivity.class));
    }

    public void ReferralManagement(View view) {
        startActivity(new Intent(HomeScreenActivity.this, ReferralManagementActivity.class));
    }

    public void CashBackManagement(View view) {
        startActivity(new Intent(HomeScreenActivity.this, CashBackManagementActivity.class));
    }

    public void WalletManagements(View view) {
        startActivity(new Intent(HomeScreenActivity.this, WalletManagementActivity.class));
    }

    public void SmsContent(View view) {
        startActivity(new Intent(HomeScreenActivity.this, SmsContentActivity.class));
    }

    /**
     * The write-storage code falls through to the superclass without a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is treated the same as a denial.
            if (grantResults.length > 0) {

                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(HomeScreenActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(HomeScreenActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            // The camera result uses the same rule: an empty or non-granted result shows the
            // camera denial toast.
            if (grantResults.length > 0) {

                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(HomeScreenActivity.this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(HomeScreenActivity.this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void important_links(View view) {
        startActivity(new Intent(HomeScreenActivity.this, WebLinkActivity.class));
    }

    /**
     * Posts to get_contact_us_data.php and reads admin_app_code and admin_app_link from result;
     * the link is used only inside the update dialog.
     */
    public void get_app_data() {
        RequestQueue queue = Volley.newRequestQueue(this);
        url = baseUrl + "get_contact_us_data.php";
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        msg = response.getString("message");
                        JSONObject result = response.getJSONObject("result");
                        // Both fields must be present; a missing one throws JSONException before
                        // any dialog is built, and only the exception message is kept.
                        final String appCode = result.getString("admin_app_code");
                        final String app_link = result.getString("admin_app_link");

                        // Ask for an update when the server reports a newer version code than this build
                        if (22 < Integer.parseInt(appCode)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
                            builder.setTitle("New Version Available");
                            builder.setMessage("Please Update Your App...");
                            // Not cancelable and with only a positive button, so Back and touches
                            // outside do not close it; Update opens the link and dismisses the
                            // dialog through the default button behaviour.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_link));
                                    startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    } else {
                        msg = response.getString("message");
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
            }
        });
        queue.add(jsonObjectRequest);
    }

    public void MarketYourProduct(View view) {
        startActivity(new Intent(HomeScreenActivity.this, MarketYourProductActivity.class));
    }

    public void privacy_policy(View view) {
        // The page name is appended with no separator, unlike the order form links, which add
        // their own slash.
        String url = apiObject.getOnly_link() + "privacy_policy.html";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK starts the viewer for this address in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour with a confirmation dialog whose answer decides
        // whether the app closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sure, You Want To Exit.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity finishes this activity and every activity below it in the task
                // that shares its affinity.
                finishAffinity();

            }
        });

        // No has an empty handler, so pressing it just dismisses the dialog and leaves the
        // dashboard open.
        builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Opens RewardsActivity without the from extra, unlike the Request route in onCreate, which
     * passes it along.
     */
    public void PointsRequest(View view) {
        startActivity(new Intent(HomeScreenActivity.this, RewardsActivity.class));
    }
}
