/*
 * Binds WalletTransactionsList items to rows inflated from wallet_transaction_list_custom_layout.
 * Each row shows the stored symbol, a label and amount color chosen from the amount type and
 * transaction type, the amount after the rupee symbol, the order id and the date.
 */
package u.smartlook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Currency;

public class WalletTransactionsAdapter extends ArrayAdapter<WalletTransactionsList>
{

    Context context;
    int resource;
    ArrayList<WalletTransactionsList> transaction_data;
    /**
     * The symbol text comes from Currency for INR and follows the default locale.
     */
    String currency_symbol= Currency.getInstance("INR").getSymbol();


    public WalletTransactionsAdapter(Context context, int resource, ArrayList<WalletTransactionsList> transaction_data)
    {
        super(context, resource, transaction_data);
        this.context=context;
        this.resource=resource;
        this.transaction_data=transaction_data;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        if (convertView==null)
        {
            convertView = ((LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wallet_transaction_list_custom_layout, null, true);

        }

        final WalletTransactionsList item = getItem(position);
        TextView tran_type_symbol = convertView.findViewById(R.id.tran_type_symbol);
        TextView tran_type = convertView.findViewById(R.id.tran_type);
        TextView tran_amount = convertView.findViewById(R.id.tran_amount);
        TextView tran_date = convertView.findViewById(R.id.tran_date);
        TextView order_id = convertView.findViewById(R.id.order_id);


        tran_type_symbol.setText(item.getTransactionTypeSymbol());

        // AmountType "1" gives the Refer labels and "2" the Cash Back labels. Within each,
        // TransactionType "1" is a deposit shown in green and "2" a withdrawal shown in red. Other
        // codes set neither label nor color.
        if (item.getAmountType().toString().equals("1"))
        {
            if (item.getTransactionType().toString().equals("1"))
            {
                tran_type.setText("Refer Deposit");
                tran_amount.setTextColor(Color.GREEN);
            }
            else if (item.getTransactionType().toString().equals("2"))
            {
                tran_type.setText("Refer Withdraw");
                tran_amount.setTextColor(Color.RED);
            }
        }

        else if (item.getAmountType().equals("2"))
        {
            if (item.getTransactionType().toString().equals("1"))
            {
                tran_type.setText("Cash Back Deposit");
                tran_amount.setTextColor(Color.GREEN);
            }
            else if (item.getTransactionType().toString().equals("2"))
            {
                tran_type.setText("Cash Back Withdraw");
                tran_amount.setTextColor(Color.RED);
            }
        }

        // The amount is set on every row whatever its type, as currency_symbol followed by the raw
        // string, such as the symbol then 250.
        tran_amount.setText(currency_symbol+item.getTransactionAmount());

        order_id.setText(item.getOrderId());
        tran_date.setText(item.getTransactionDate());

        return convertView;
    }
}
