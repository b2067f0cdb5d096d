/*
 * Lists order forms fetched from the server, filtered by a status chosen in a spinner. Each
 * spinner selection calls approveOrder with the selected position. approveOrder maps it to the
 * server's filter value, posts it to get_order_form.php, parses the JSON reply into
 * OrderFormDetails rows and hands them to a fresh RecyclerOrderFormAdapter. The arrayList field is
 * the shared state: every call replaces it, and a reply only fills it if it is still the list its
 * own request created. Server messages go to a text view and failures to a toast.
 */
package u.smartlook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderFormFragment extends Fragment {

    TextView txt_false_order_form;
    RecyclerView recycler_order_form;
    Spinner spinner_order_form;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    /**
     * Replaced on every approveOrder call and compared by identity in onResponse to tell a current
     * reply from a stale one.
     */
    ArrayList<OrderFormDetails> arrayList;

    String url,image_url;
    Boolean request_status, validate = true;
    /**
     * err_msg starts as APIConfiguration's error text and is overwritten with the message of the
     * latest failure.
     */
    String msg,err_msg = apiObject.getErrMsg();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_form, container, false);

        txt_false_order_form = view.findViewById(R.id.txt_false_order_form);
        recycler_order_form = view.findViewById(R.id.recycler_order_form);
        // A span count of one makes the grid a single-column list.
        recycler_order_form.setLayoutManager(new GridLayoutManager(getContext(),1));

        spinner_order_form = view.findViewById(R.id.spinner_order_form);

        String values[] = {
                "All",
                "Pending",
                "Generated"
        };

        ArrayAdapter adapter_category = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, values);
        spinner_order_form.setAdapter(adapter_category);
        // Pending, position 1, is preselected; approveOrder maps that position to type "0".
        spinner_order_form.setSelection(1);
        spinner_order_form.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For an ArrayAdapter the item id equals the position, so this passes "0", "1" or
                // "2" as text; choosing the item already selected does not call onItemSelected
                // again.
                approveOrder(spinner_order_form.getSelectedItemId()+"");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;

    }

    /**
     * Each call starts a new list and a new request queue, stopped once its one request is done. A
     * reply to an earlier filter finds its list replaced and is dropped, so its rows are never
     * merged in.
     */
    public void approveOrder(String type){

        arrayList = new ArrayList<>();
        final ArrayList<OrderFormDetails> list = arrayList;
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest stringRequest;

        // map spinner position to the server's status filter: All -> "", Pending -> "0", Generated -> "1"
        if(type.equals("0"))
        {
            type = "";
        }else if(type.equals("1"))
        {
            type = "0";
        }else if(type.equals("2"))
        {
            type = "1";
        }

        //FOR JSON TYPE RESPONSE
        url = baseUrl +"get_order_form.php";

        // Any type other than "0", "1" or "2" is sent unchanged; the final copy lets the anonymous
        // getParams below read it.
        final String finalType = type;
        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // A reply is dropped when the fragment is detached, since getContext can
                        // then return null, or when a newer call has replaced arrayList.
                        if (!isAdded() || list != arrayList) return;

                        try {
                            JSONObject response = new JSONObject(s);

                            // Both keys are read before the branch, so a reply lacking "message"
                            // throws into the catch even when success is true.
                            request_status = response.getBoolean("success");
                            msg  = response.getString("message");

                            if(request_status) {
                                JSONArray result = response.getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    // Every listed key must be present in each row, because
                                    // getString throws on a missing key and the whole reply is
                                    // then abandoned; arrayList is the same object as list here
                                    // thanks to the check above.
                                    JSONObject List = result.getJSONObject(i);
                                    OrderFormDetails orderFormDetails = new OrderFormDetails();
                                    orderFormDetails.setOrder_id(List.getString("order_id"));
                                    orderFormDetails.setCustomer_name(List.getString("customer_name"));
                                    orderFormDetails.setMobile_no(List.getString("mobile_no"));
                                    orderFormDetails.setEmail_id(List.getString("email_id"));
                                    orderFormDetails.setAddress(List.getString("address"));
                                    orderFormDetails.setCity(List.getString("city"));
                                    orderFormDetails.setPincode(List.getString("pincode"));
                                    orderFormDetails.setState(List.getString("state"));
                                    orderFormDetails.setCountry(List.getString("country"));
                                    orderFormDetails.setProduct_name(List.getString("product_name"));
                                    orderFormDetails.setQty(List.getString("qty"));
                                    orderFormDetails.setSize(List.getString("size"));
                                    orderFormDetails.setColour(List.getString("colour"));
                                    orderFormDetails.setRemark(List.getString("remark"));
                                    orderFormDetails.setEntry_date(List.getString("entry_date"));
                                    orderFormDetails.setOrderStatus(List.getString("status"));
                                    orderFormDetails.setOrderId(List.getString("OrderId"));

                                    arrayList.add(orderFormDetails);
                                }

                                // An empty string clears any message left by an earlier failed
                                // load.
                                txt_false_order_form.setText("");

                                //ADAPTER SET
                                RecyclerOrderFormAdapter recyclerOrderFormAdapter = new RecyclerOrderFormAdapter(getContext(), arrayList);
                                // A new adapter is built each time rather than updating the old
                                // one, so the shown rows are exactly this reply's rows.
                                recycler_order_form.setAdapter(recyclerOrderFormAdapter);

                            }else {
                                // On success=false an adapter over the new, empty list clears the
                                // earlier rows.
                                txt_false_order_form.setText(msg);
                                recycler_order_form.setAdapter(new RecyclerOrderFormAdapter(getContext(), arrayList));
                            }

                        } catch (Exception e) {
                            // On a parse error the adapter is not replaced, so the previous
                            // filter's rows stay visible beneath the toast.
                            err_msg =  e.getMessage();
                            Toast.makeText(getContext(), err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only attachment is checked here, not whether the list is current, so an
                        // error from an earlier filter still shows its toast.
                        if (!isAdded()) return;
                        err_msg = error.getMessage();
                        Toast.makeText(getContext(), err_msg, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // order_id is always sent empty, so filtering rests on type alone, and All sends
                // an empty type.
                params.put("order_id","");
                params.put("type", finalType);
                return params;
            }
        };
        queue.add(stringRequest);
    }
}
