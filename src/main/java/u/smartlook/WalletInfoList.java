/*
 * Carries one customer's wallet summary as plain strings, filled through setters and read by
 * WalletInfoListAdapter to draw a row and to open that wallet's transactions.
 */
package u.smartlook;

public class WalletInfoList
{
    /**
     * Refer and cashback totals and balances sit side by side. WalletType decides which pair the
     * adapter shows: "1" picks refer and "2" picks cashback. Every field stays null until it is
     * set.
     */
    String WalletId,CustomerId,CustomerName,CustomerSymbol,Email,MobileNumber,TotalReferAmount,TotalCashBackAmount,ReferWalletBalance,CashbackWalletBalance,WalletType;

    public void setWalletId(String walletId) {
        WalletId = walletId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public void setCustomerSymbol(String customerSymbol) {
        CustomerSymbol = customerSymbol;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public void setTotalReferAmount(String totalReferAmount) {
        TotalReferAmount = totalReferAmount;
    }

    public void setTotalCashBackAmount(String totalCashBackAmount) {
        TotalCashBackAmount = totalCashBackAmount;
    }

    public void setReferWalletBalance(String referWalletBalance) {
        ReferWalletBalance = referWalletBalance;
    }

    public void setCashbackWalletBalance(String cashbackWalletBalance) {
        CashbackWalletBalance = cashbackWalletBalance;
    }

    /**
     * The adapter calls toString on the wallet type when it binds a row and when the button is
     * clicked, and on the wallet id and name when clicked, so these must be set before the item is
     * shown.
     */
    public void setWalletType(String walletType) {
        WalletType = walletType;
    }

    public String getWalletId() {
        return WalletId;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getCustomerSymbol() {
        return CustomerSymbol;
    }

    public String getEmail() {
        return Email;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public String getTotalReferAmount() {
        return TotalReferAmount;
    }

    public String getTotalCashBackAmount() {
        return TotalCashBackAmount;
    }

    public String getReferWalletBalance() {
        return ReferWalletBalance;
    }

    public String getCashbackWalletBalance() {
        return CashbackWalletBalance;
    }

    public String getWalletType() {
        return WalletType;
    }
}
