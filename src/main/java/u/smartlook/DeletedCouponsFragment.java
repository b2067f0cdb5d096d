/*
 * Loads the coupons the server returns for coupon_type=3 once, each time the fragment's view is
 * created, and shows them in a ListView through a CouponsAdapter. Each row gets display type "3".
 * A server failure or an empty result leaves the list without an adapter. The button opens the
 * coupon creation screen.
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

public class DeletedCouponsFragment extends Fragment {
    ListView coupon_list;
    CouponsAdapter adapter;
    ArrayList<CouponList> arrayList;
    APIConfiguration apiObject = new APIConfiguration();
    String url;
    String msg;
    String image_url;
    Boolean validate = true;
    Boolean request_status;
    String err_msg = apiObject.getErrMsg();
    String baseUrl = apiObject.getBaseurl();
    Button add_new_coupon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_deleted_coupons, container, false);
        coupon_list = rootView.findViewById(R.id.coupon_list);
        // Rebuilt on every view creation, so returning to the fragment starts from an empty list
        // before the new response fills it.
        arrayList = new ArrayList<>();
        add_new_coupon = rootView.findViewById(R.id.add_new_coupon);
        url = baseUrl+"get_coupons.php"+"?coupon_type=3" ;
        // A new queue per view creation, stopped by the listener below once its one request
        // finishes.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment is detached. getContext would then be
                // null, so the callback returns early.
                if (!isAdded()) return;
                try {
                    request_status = response.getBoolean("success");
                    // With success false nothing is shown and no message is read.
                    if(request_status){
                        JSONArray coupons = response.getJSONArray("result");
                        if(coupons.length()>0) {
                            for (int i = 0; i < coupons.length(); i++) {
                                JSONObject object = coupons.getJSONObject(i);
                                CouponList couponList = new CouponList();
                                couponList.setCouponId(object.getString("voucher_id"));
                                couponList.setCouponCode(object.getString("voucher_code"));
                                couponList.setCouponType(object.getString("voucher_type"));
                                couponList.setDiscount(object.getString("discount"));
                                couponList.setStartDate(object.getString("start_date"));
                                couponList.setEndDate(object.getString("end_date"));
                                couponList.setExpiryDate(object.getString("expiry_date"));
                                couponList.setCouponStatus(object.getString("status"));
                                couponList.setCouponLimit(object.getString("usage_limit"));
                                couponList.setCouponContent(object.getString("coupon_content"));
                                // Every row is tagged with display type "3", the same value as
                                // coupon_type in the request URL.
                                couponList.setCouponDisplayType("3");
                                arrayList.add(couponList);

                            }
                            // The adapter is built once, after all rows are parsed, and set on the
                            // list in one step.
                            adapter = new CouponsAdapter(getContext(), R.layout.active_coupons_custom_layout,arrayList);
                            coupon_list.setAdapter(adapter);




                        }

                    }
                } catch (JSONException e) {
                    // A parse failure shows the general error text rather than the exception's own
                    // message.
                    msg = err_msg;
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg = err_msg;
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
            }
        });
        queue.add(sr);
        // The click listener is attached right after queuing the request, so the button works
        // before any response arrives.
        add_new_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),CreateCouponActivity.class);
                startActivity(intent);
            }
        });


        return rootView;
    }
}
