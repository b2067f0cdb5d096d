/*
 * Binds each product in the list to a row that shows its name, its stock and an image no larger
 * than 200 by 200. It also wires the row's controls: WhatsApp and Instagram share, copy link, edit
 * and delete. Each share handler builds the same promo text and saves the row's current bitmap as
 * a JPEG through getLocalBitmapUri. It then hands both to the target app through a chooser. Delete
 * asks for confirmation and then calls removeProduct, which posts to the server. Only on a success
 * reply does removeProduct drop the matching item from product_list and refresh the rows.
 */
package u.smartlook;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListAdapter extends ArrayAdapter<ProductsList> {
    /**
     * This is the same ArrayList handed to the ArrayAdapter constructor, so removing from it and
     * calling notifyDataSetChanged changes the rows shown.
     */
    ArrayList<ProductsList> product_list;
    String url,msg,image_url,baseUrl;
    APIConfiguration apiObject = new APIConfiguration();
    Boolean validate = true;
    Boolean request_status;
    /**
     * Holds this adapter so the anonymous Volley listener, where this means the listener itself,
     * can call notifyDataSetChanged.
     */
    protected ProductListAdapter adapter;
    Context context;
    int resource;
    /**
     * Field initializers run in textual order, so apiObject must stay declared above this line for
     * err_msg to be read from it.
     */
    String err_msg = apiObject.getErrMsg();
    public ProductListAdapter(Context context, int resource, ArrayList<ProductsList> products) {
        super(context, resource,products);
        // Read once per adapter and used as the prefix of every remove_product.php request.
        this.baseUrl = apiObject.getBaseurl();
        this.context = context;
        this.resource = resource;
        this.product_list = products;
        this.adapter = this;
    }
    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row arrives as convertView and is reused. Only a fresh row is inflated, with
        // a null root so it is not attached to parent here.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_list_custom_layout, null, true);
        }
        // Every listener below is set again on each bind, replacing those of whatever product a
        // recycled row showed before, and each one captures this product.
        final ProductsList product = getItem(position);
        TextView productName = convertView.findViewById(R.id.product_name);
        TextView productStock = convertView.findViewById(R.id.product_stock);
        final ImageView product_image = convertView.findViewById(R.id.product_image);
        ImageView whatsappShare = convertView.findViewById(R.id.whattsappshare);
        ImageView instagramShare = convertView.findViewById(R.id.instagramshare);
        ImageView copyLink = convertView.findViewById(R.id.copylink);
        Button copy_link = convertView.findViewById(R.id.copy_link);
        Button btn_edit_product = convertView.findViewById(R.id.btn_edit_product);
        Button btn_delete_product = convertView.findViewById(R.id.btn_delete_product);
        Button btn_whattsap_share = convertView.findViewById(R.id.whattsapp_share);
        Button btn_instagram_share = convertView.findViewById(R.id.instagram_share);
        productName.setText(product.getProductName());
        // Concatenating with an empty string turns the Integer stock into text, so a null stock
        // shows as the word null.
        productStock.setText(product.getProductStock()+"");
        // onlyScaleDown keeps images already within 200 by 200 at their own size instead of
        // enlarging them.
        Picasso.get().load(product.getProductImage()).resize(200, 200)
                .onlyScaleDown().into(product_image);
        btn_whattsap_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is saved before the check for which app is installed. The URI is null
                // if the image has not loaded or the save failed, and it is still put in the
                // intent.
                Uri bmpUri = getLocalBitmapUri(product_image);
                // A sale price of exactly "0" falls back to the regular price. For example, sale
                // "0", regular "499" and name "Mug" give "Sale !!!\nMug at Rs.499Buy directly from
                // my website-" followed by the link.
                String Text = (!product.getSalePrice().equals("0")) ? product.getSalePrice() : product.getRegularPrice();
                Text = "Sale !!!\n"+product.getProductName()+" at Rs."+Text;
                Text += "Buy directly from my website-";
                Text += product.getProductLink();
                PackageManager pm = context.getPackageManager();
                // getLaunchIntentForPackage returns null for an app that is not installed, so
                // these two lookups choose WhatsApp Business first, then the regular app, and fall
                // back to a toast.
                Intent waIntent = pm.getLaunchIntentForPackage("com.whatsapp.w4b");
                Intent waIntent2 = pm.getLaunchIntentForPackage("com.whatsapp");
                if (waIntent != null) {
                    Intent share;
                    share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT,Text);
                    share.setType("text/plain");
                    share.setType("image/*");
                    share.setPackage("com.whatsapp.w4b");
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    // Grants the receiving app read and write access to the stream URI; the icon
                    // handler below sends the same intent without these two flags.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Even with setPackage naming the target, the intent is wrapped in a chooser
                    // titled Send To.
                    context.startActivity(Intent.createChooser(share, "Send To"));
                } else if (waIntent2 != null) {
                    Intent share;
                    share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT,Text);
                    share.setType("text/plain");
                    share.setType("image/*");
                    share.setPackage("com.whatsapp");
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(share, "Send To"));
                }
                else {
                    Toast.makeText(context, "Please Install Wattsapp First", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Icon version of the WhatsApp share, with the same text, bitmap and app order as the
        // button above.
        whatsappShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri bmpUri = getLocalBitmapUri(product_image);
                String Text = (!product.getSalePrice().equals("0")) ? product.getSalePrice() : product.getRegularPrice();
                Text = "Sale !!!\n"+product.getProductName()+" at Rs."+Text;
                Text += "Buy directly from my website-";
                Text += product.getProductLink();
                PackageManager pm = context.getPackageManager();
                Intent waIntent = pm.getLaunchIntentForPackage("com.whatsapp.w4b");
                Intent waIntent2 = pm.getLaunchIntentForPackage("com.whatsapp");
                if (waIntent != null) {
                    Intent share;
                    share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT,Text);
                    share.setType("text/plain");
                    share.setType("image/*");
                    share.setPackage("com.whatsapp.w4b");
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    context.startActivity(Intent.createChooser(share, "Send To"));
                } else if (waIntent2 != null) {
                    Intent share;
                    share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT,Text);
                    share.setType("text/plain");
                    share.setType("image/*");
                    share.setPackage("com.whatsapp");
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    context.startActivity(Intent.createChooser(share, "Send To"));
                }
                else {
                    Toast.makeText(context, "Please Install Wattsapp First", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Same Instagram share from the button, sent as a single-item ACTION_SEND.
        btn_instagram_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri bmpUri = getLocalBitmapUri(product_image);
                String Text = (!product.getSalePrice().equals("0")) ? product.getSalePrice() : product.getRegularPrice();
                Text = "Sale !!!\n"+product.getProductName()+" at Rs."+Text;
                Text += "Buy directly from my website-";
                Text += product.getProductLink();
                PackageManager pm = context.getPackageManager();
                // Instagram is targeted only when its launch intent resolves; otherwise a toast
                // asks the user to install it.
                Intent insIntent = pm.getLaunchIntentForPackage("com.instagram.android");
                if (insIntent != null) {
                    Intent share;
                    share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT,Text);
                    share.setType("text/plain");
                    share.setType("image/*");
                    share.setPackage("com.instagram.android");
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    context.startActivity(Intent.createChooser(share, "Send To"));
                }
                else {
                    Toast.makeText(context, "Please Install Instagram First", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Icon version of the Instagram share, identical in text and target to the button handler
        // above.
        instagramShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri bmpUri = getLocalBitmapUri(product_image);
                String Text = (!product.getSalePrice().equals("0")) ? product.getSalePrice() : product.getRegularPrice();
                Text = "Sale !!!\n"+product.getProductName()+" at Rs."+Text;
                Text += "Buy directly from my website-";
                Text += product.getProductLink();
                PackageManager pm = context.getPackageManager();
                Intent insIntent = pm.getLaunchIntentForPackage("com.instagram.android");
                if (insIntent != null) {
                    Intent share;
                    share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT,Text);
                    share.setType("text/plain");
                    share.setType("image/*");
                    share.setPackage("com.instagram.android");
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    context.startActivity(Intent.createChooser(share, "Send To"));
                }
                else {
                    Toast.makeText(context, "Please Install Instagram First", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Opens the edit screen for this product, passing its id and status as the string extras
        // product_id and product_status.
        btn_edit_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditProductActivity.class);
                intent.putExtra("product_id", product.getProductId());
                intent.putExtra("product_status", product.getProduct_status());
                context.startActivity(intent);
            }
        });
        // Puts the product link on the clipboard as a plain-text clip labelled Copied Text, then
        // reads the primary clip back and toasts only if its first item has text.
        copy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Copied Text",product.getProductLink());
                 clipboardManager.setPrimaryClip(clipData);
                ClipData cData = null;

                cData = clipboardManager.getPrimaryClip();
                if (cData.getItemAt(0).getText()!=null){
                    Toast.makeText(context,"Link Copied",Toast.LENGTH_LONG).show();
                }
            }
        });
        // The icon copy does the same as the copy_link button above.
        copyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Copied Text",product.getProductLink());
                clipboardManager.setPrimaryClip(clipData);
                ClipData cData = null;

                cData = clipboardManager.getPrimaryClip();
                if (cData.getItemAt(0).getText() != null) {
                    Toast.makeText(context, "Link Copied", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Nothing is deleted until Yes is pressed; No just closes the dialog.
        btn_delete_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle("Are you sure you want to delete the product?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the index captured when this row was bound; removeProduct
                        // drops the item with this id locally once the server reports success.
                        removeProduct(product.getProductId(),position);


                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        return convertView;
    }
    /**
     * Sends a POST with the id as a query parameter. On success: true it removes the item with
     * that id and refreshes the list; otherwise it toasts the server message. Parse or network
     * errors show err_msg.
     */
    public void removeProduct(String id, final Integer pos){
        // The id is appended to the query string as given, so id 42 yields baseUrl followed by
        // remove_product.php?product_id=42; the POST carries no body.
        this.url = this.baseUrl +"remove_product.php?product_id=" + id;
        // A new request queue is created for each delete.
        RequestQueue rq = Volley.newRequestQueue(context);
        JsonObjectRequest objRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers this callback on the main thread, so changing
                        // product_list and showing toasts here happens on the UI thread.
                        try {
                            // getBoolean throws JSONException when success is missing or not
                            // readable as a boolean, which lands in the catch and shows err_msg.
                            request_status = response.getBoolean("success");
                            if(request_status){
                                // If message is missing, the exception is thrown before the loop
                                // runs, so the item stays in the list and err_msg is shown
                                // instead.
                                msg = response.getString("message");
                                // The row is found by its id now, as rows deleted meanwhile
                                // may have moved it from pos.
                                for (int i = 0; i < product_list.size(); i++) {
                                    if (product_list.get(i).getProductId().equals(id)) {
                                        product_list.remove(i);
                                        break;
                                    }
                                }
                                // Without this call the ListView would keep drawing the removed
                                // row.
                                adapter.notifyDataSetChanged();

                            }else {
                                msg = response.getString("message");
                                Toast.makeText (context,msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            msg = err_msg;
                            Toast.makeText (context,msg, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and error status replies arrive here, and the list is
                        // left unchanged.
                        msg = err_msg;
                        Toast.makeText (context,msg, Toast.LENGTH_LONG).show();
                    }
                }
        );
        rq.add(objRequest);
    }
    /**
     * Returns a file URI for a JPEG copy of the view's bitmap. It returns null when the view holds
     * no BitmapDrawable, such as before any image is set, or when writing fails.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public Downloads directory
        Uri bmpUri = null;
        try {
            // The file is named share_image_ plus the current millisecond count, so each share
            // leaves a new file in Downloads.
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg");
            // The result of mkdirs is not checked; if the folder still does not exist, the stream
            // constructor throws into the catch.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Compresses as JPEG at quality 90 out of 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);

        } catch (Exception e) {
            // Any failure is only logged, and bmpUri stays null.
            e.printStackTrace();
        }
        return bmpUri;
    }
}
