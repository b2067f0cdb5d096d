/*
 * Binds WalletInfoList items to list rows through ArrayAdapter and inflates
 * wallet_info_list_custom_layout when no recycled row is given. Each row shows the customer's
 * symbol, name, email and phone, then a total and a balance picked by wallet type. Its button
 * opens WalletTransactionsActivity for that wallet.
 */
package u.smartlook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Currency;

public class WalletInfoListAdapter extends ArrayAdapter<WalletInfoList>
{

    Context context;
    int resource;
    ArrayList<WalletInfoList> wallet_data;
    /**
     * Rupee symbol from java.util.Currency, put in front of both amounts; its exact text follows
     * the default locale.
     */
    String currency_symbol= Currency.getInstance("INR").getSymbol();


    public WalletInfoListAdapter(Context context, int resource, ArrayList<WalletInfoList> wallet_data)
    {
        super(context, resource, wallet_data);
        this.context=context;
        this.resource=resource;
        this.wallet_data=wallet_data;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        if (convertView==null)
        {
            convertView = ((LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wallet_info_list_custom_layout, null, true);

        }

        // The item comes from the list given to super, so it is the same list kept in wallet_data.
        final WalletInfoList walletinfo = getItem(position);
        TextView customer_symbol = convertView.findViewById(R.id.customer_symbol);
        TextView customer_name = convertView.findViewById(R.id.customer_name);
        TextView customer_email = convertView.findViewById(R.id.customer_email);
        TextView customer_phone = convertView.findViewById(R.id.customer_phone);
        TextView total_amount = convertView.findViewById(R.id.total_amount);
        TextView wallet_balance= convertView.findViewById(R.id.wallet_balance);
        Button view_transaction = convertView.findViewById(R.id.view_transaction);

        customer_symbol.setText(walletinfo.getCustomerSymbol());
        customer_name.setText(walletinfo.getCustomerName());
        customer_email.setText(walletinfo.getEmail());
        customer_phone.setText(walletinfo.getMobileNumber());

        // Type "1" shows the refer total and balance and type "2" the cashback pair, such as
        // "Total Amount: " then the symbol then 150. Any other type sets neither text.
        if (walletinfo.getWalletType().toString().equals("1"))
        {
            total_amount.setText("Total Amount: "+currency_symbol+walletinfo.getTotalReferAmount());
            wallet_balance.setText("Wallet Balance: "+currency_symbol+walletinfo.getReferWalletBalance());
        }
        else if (walletinfo.getWalletType().toString().equals("2"))
        {
            total_amount.setText("Total Amount: "+currency_symbol+walletinfo.getTotalCashBackAmount());
            wallet_balance.setText("Wallet Balance: "+currency_symbol+walletinfo.getCashbackWalletBalance());
        }

        // A new listener is set on every bind, so a recycled row's button always opens the item
        // now at this position. The extras wallet_type, wallet_id and customer_name identify that
        // wallet.
        view_transaction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(getContext(),WalletTransactionsActivity.class);
                intent.putExtra("wallet_type",walletinfo.getWalletType().toString());
                intent.putExtra("wallet_id",walletinfo.getWalletId().toString());
                intent.putExtra("customer_name",walletinfo.getCustomerName().toString());
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
