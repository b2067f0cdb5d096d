/*
 * Lists the coupons the server returns for coupon type 1, and opens the coupon creation screen
 * from a button. When the view is created, it posts one request to get_coupons.php. Each entry of
 * the result array becomes a CouponList marked with display type 1, and the whole list goes to a
 * CouponsAdapter on the ListView. A failed request and malformed JSON both show the shared error
 * text as a toast.
 */
package u.smartlook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveCouponsFragment extends Fragment {

    CouponsAdapter adapter;
    ListView coupon_list;
    ArrayList<CouponList> arrayList;
    APIConfiguration apiObject = new APIConfiguration();
    /**
     * Read once when the fragment object is built; each request address is this prefix plus a
     * script name and query.
     */
    String baseUrl = apiObject.getBaseurl();
    Button add_new_coupon;
    String msg,image_url,url;
    Boolean request_status,validate=true;
    String err_msg=apiObject.getErrMsg();

    public ActiveCouponsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_coupons, container, false);
        coupon_list = view.findViewById(R.id.coupon_list);
        arrayList = new ArrayList<>();
        add_new_coupon = view.findViewById(R.id.add_new_coupon);


        // The type filter travels in the query string; the POST itself carries no body, since the
        // request JSON is null.
        url = baseUrl+"get_coupons.php?coupon_type=1";
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // Each view creation makes its own queue, and this listener stops it once the single
        // request finishes.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        JsonObjectRequest senddata = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply can arrive after the fragment is detached; returning here avoids using
                // a missing context for the adapter or toast.
                if (!isAdded()) return;
                try {
                    request_status = response.getBoolean("success");
                    // When success is false, nothing is shown and the ListView keeps no adapter.
                    if (request_status) {
                        JSONArray data = response.getJSONArray("result");
                        // An empty result array also leaves the ListView without an adapter, so no
                        // rows appear.
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject response_data = data.getJSONObject(i);
                                CouponList couponlist = new CouponList();

                                // getString throws JSONException on any missing key, which
                                // abandons the loop and shows the error toast; rows parsed before
                                // that stay in arrayList but are never shown.
                                couponlist.setCouponId(response_data.getString("voucher_id"));
                                couponlist.setCouponCode(response_data.getString("voucher_code"));
                                couponlist.setCouponType(response_data.getString("voucher_type"));
                                couponlist.setDiscount(response_data.getString("discount"));
                                couponlist.setStartDate(response_data.getString("start_date"));
                                couponlist.setEndDate(response_data.getString("end_date"));
                                couponlist.setExpiryDate(response_data.getString("expiry_date"));
                                couponlist.setCouponStatus(response_data.getString("status"));
                                couponlist.setCouponLimit(response_data.getString("usage_limit"));
                                couponlist.setCouponContent(response_data.getString("coupon_content"));
                                couponlist.setCouponDisplayType("1");

                                arrayList.add(couponlist);
                            }

                            // The adapter is built once, after every row is parsed, from the list
                            // the loop filled.
                            adapter = new CouponsAdapter(getContext(), R.layout.active_coupons_custom_layout, arrayList);
                            coupon_list.setAdapter(adapter);
                        }

                    }
                } catch (JSONException e) {
                    msg = err_msg;
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors end in the same generic text from APIConfiguration.
                if (!isAdded()) return;
                msg = err_msg;
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(senddata);



        // The coupon rows load only in onCreateView, so coupons made on the new screen appear once
        // this view is created again.
        add_new_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(getContext(),CreateCouponActivity.class);
                startActivity(intent);
            }
        });


        return view;
    }
}
