/*
 * Carries one wallet transaction as plain strings, filled through setters and read by
 * WalletTransactionsAdapter to draw one row.
 */
package u.smartlook;

public class WalletTransactionsList
{
    /**
     * The adapter compares AmountType and TransactionType with the codes "1" and "2" and calls
     * methods on them, so both must be set before a row binds. TransactionId and WalletId are not
     * read there.
     */
    String TransactionId,WalletId,AmountType,TransactionType,TransactionTypeSymbol,OrderId,TransactionAmount,TransactionDate;

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    public void setWalletId(String walletId) {
        WalletId = walletId;
    }

    public void setTransactionType(String transactionType) {
        TransactionType = transactionType;
    }

    public void setTransactionTypeSymbol(String transactionTypeSymbol) {
        TransactionTypeSymbol = transactionTypeSymbol;
    }

    public void setTransactionAmount(String transactionAmount) {
        TransactionAmount = transactionAmount;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public void setTransactionDate(String transactionDate) {
        TransactionDate = transactionDate;
    }

    public String getTransactionId() {
        return TransactionId;
    }

    public String getWalletId() {
        return WalletId;
    }

    public String getAmountType() {
        return AmountType;
    }

    public String getTransactionType() {
        return TransactionType;
    }

    public String getTransactionTypeSymbol() {
        return TransactionTypeSymbol;
    }

    public String getOrderId() {
        return OrderId;
    }

    public String getTransactionAmount() {
        return TransactionAmount;
    }

    public String getTransactionDate() {
        return TransactionDate;
    }

    public void setAmountType(String amountType) {
        AmountType = amountType;
    }
}
