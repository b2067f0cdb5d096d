/*
 * Fetches the coupons of type 2 from the server when the fragment's view is created, shows them in
 * a list, and opens the coupon creation screen from its button. The POST request carries no body.
 * Its JSON reply is parsed into CouponList entries, which go to a CouponsAdapter only after every
 * entry has parsed. Parse and network failures show the configured error text in a toast, while an
 * unsuccessful or empty reply leaves the list with no adapter.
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

public class InactiveCouponsFragment extends Fragment {

    APIConfiguration apiObject = new APIConfiguration();
    String msg,url,image_url;
    ListView coupon_list;
    ArrayList<CouponList> arrayList;
    CouponsAdapter adapter;
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true,request_status;
    String err_msg = apiObject.getErrMsg();
    Button add_new_coupon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inactive_coupons, container, false);

        coupon_list=view.findViewById(R.id.coupon_list);

        // A fresh list for each onCreateView, so a recreated view does not append the server's
        // coupons onto earlier entries.
        arrayList = new ArrayList<>();
        add_new_coupon=view.findViewById(R.id.add_new_coupon);

        url = baseUrl + "get_coupons.php?coupon_type=2";

        RequestQueue queue = Volley.newRequestQueue(getContext());
        // Each view creation builds its own queue. Stopping it once this single request finishes,
        // whether it succeeded or failed, ends the queue's dispatcher threads.
        queue.addRequestFinishedListener(finished -> queue.stop());
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply can arrive after the fragment has left its activity. Returning here
                // avoids building the adapter or toast with a null context.
                if (!isAdded()) return;
                try {
                    // A missing or unreadable success field throws JSONException, which leads to
                    // the toast below.
                    request_status = response.getBoolean("success");
                    if(request_status) {

                        final JSONArray resultarr=response.getJSONArray("result");
                        if(resultarr.length()>0){
                            for(int i=0;i<resultarr.length();i++){
                                JSONObject res = resultarr.getJSONObject(i);
                                CouponList couponList=new CouponList();
                                // Every field is required. One missing key aborts the loop, and
                                // the entries read so far stay in arrayList but no adapter is set.
                                couponList.setCouponId(res.getString("voucher_id"));
                                couponList.setCouponCode(res.getString("voucher_code"));
                                couponList.setCouponType(res.getString("voucher_type"));
                                couponList.setDiscount(res.getString("discount"));
                                couponList.setStartDate(res.getString("start_date"));
                                couponList.setEndDate(res.getString("end_date"));
                                couponList.setExpiryDate(res.getString("expiry_date"));
                                couponList.setCouponStatus(res.getString("status"));
                                couponList.setCouponLimit(res.getString("usage_limit"));
                                couponList.setCouponContent(res.getString("coupon_content"));
                                // Tags every entry with display type "2", matching the coupon_type
                                // requested above.
                                couponList.setCouponDisplayType("2");
                                arrayList.add(couponList);
                            }
                            adapter = new CouponsAdapter(getContext(),
                                    R.layout.active_coupons_custom_layout, arrayList);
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
                if (!isAdded()) return;
                msg = err_msg;
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(request);

        add_new_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreateCouponActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }
}
