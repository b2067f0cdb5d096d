/*
 * Shows the rewards menu inside RewardsActivity's fram_rewards container. Four buttons swap in
 * AddBenefitsFragment, AddSettingsFragment, CustomerRewardsFragment or AllRequestFragment, and the
 * last two only go ahead once the preference written by RewardsActivity.get_benefits is non-empty.
 * When its view is built, the fragment shows the activity's static progress layout and asks the
 * server for the pending-request count, then hides the progress when a reply or error arrives. It
 * uses RewardsActivity's static views, so it has to be hosted there after that activity's
 * onCreate. A back key press on its focused view opens HomeScreenActivity.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class RewardsMainFragment extends Fragment {
    Button add_benefits, add_settings, rewards_redeem,rewards_new_request;
    TextView panding_request;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    String msg, url;
    Boolean request_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards_main, container, false);

        add_benefits = view.findViewById(R.id.add_benefits);
        add_settings = view.findViewById(R.id.add_settings);
        rewards_redeem = view.findViewById(R.id.rewards_redeem);
        rewards_new_request = view.findViewById(R.id.rewards_new_request);
        panding_request = view.findViewById(R.id.panding_request);
        // The "from" argument sends the user straight to AllRequestFragment, and this redirect
        // skips the "settings" check that the new-request button makes. Clearing the shared
        // arguments Bundle means that when this view is rebuilt after AllRequestFragment is
        // popped, the redirect does not fire again and the menu stays visible.
        if (getArguments()!=null && getArguments().getString("from")!=null) {
            getArguments().clear();
            AllRequestFragment fragment = new AllRequestFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fram_rewards, fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(null);
            transaction.commit();
        }
        // The values are read inside each click rather than here, so a point_benefit or settings
        // value that get_benefits saves after this view was built still counts.
        final SharedPreferences sp_settings = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        add_benefits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddBenefitsFragment fragment = new AddBenefitsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fram_rewards, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        add_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddSettingsFragment fragment = new AddSettingsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fram_rewards, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        rewards_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty default treats a missing key and a stored empty string the same way.
                // For example, if get_benefits has not succeeded yet, point_benefit is absent and
                // the toast appears instead of navigation.
                if (!sp_settings.getString("point_benefit","").equals("")) {
                    CustomerRewardsFragment fragment = new CustomerRewardsFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fram_rewards, fragment, fragment.getClass().getSimpleName());
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Toast.makeText(getContext(),"Please First Add Points Benefits",Toast.LENGTH_SHORT).show();
                }
            }
        });

        rewards_new_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the "settings" key, which RewardsActivity fills from the server's
                // point_settings field.
                if (!sp_settings.getString("settings","").equals("")) {
                    AllRequestFragment fragment = new AllRequestFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fram_rewards, fragment, fragment.getClass().getSimpleName());
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Toast.makeText(getContext(),"Please First Add Points Settings",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Shown here and hidden when get_request's response or error arrives.
        RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
        get_request();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view has to be focusable and hold focus for the key listener below to receive
        // hardware key events; otherwise the back key goes to the activity.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    // Only the ACTION_DOWN of the back key is consumed (returns true). A new
                    // HomeScreenActivity is started on top, and neither this fragment nor
                    // RewardsActivity is finished.
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        Intent in = new Intent(getContext(), HomeScreenActivity.class);
                        startActivity(in);
                        return true;
                    }
                }
                return false;
            }
        } );
    }

    /**
     * POSTs with no body to get_request.php with status=8 on a one-off queue that is stopped once
     * the request ends. On success the "pending" value is written into panding_request.
     * getContext() is used to build the queue, so this must run while the fragment is attached.
     */
    public void get_request() {
        url = baseUrl + "get_request.php?status=8";
        RequestQueue postRequest = Volley.newRequestQueue(getContext());
        postRequest.addRequestFinishedListener(finished -> postRequest.stop());
        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        // Android's JSONObject.getString turns a numeric value into text, so a
                        // pending value of 3 is shown as "3".
                        panding_request.setText(response.getString("pending"));
                    } else {
                        msg = response.getString("message");
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    msg = e.getMessage();
                    RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only this error path checks isAdded(); when the fragment is detached it returns
                // early, leaving the progress layout as it is and showing no toast.
                if (!isAdded()) return;
                msg = error.getMessage();
                msg = "Something Went Wrong. Please Try After Sometime.";
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        postRequest.add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, including when this fragment becomes visible
        // again after a fragment above it is popped. On versions below LOLLIPOP the title is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RewardsActivity.toolbar_rewards.setTitle("Rewards");
        }
    }

}
