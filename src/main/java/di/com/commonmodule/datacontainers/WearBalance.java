/*
 * Serializable holder for one account's balance card: balances, payment details and visibility
 * kept as strings, plus three layout settings and a quick-balance flag. Only the string fields,
 * the id and the quick-balance flag travel through DataMap. cardGravity, expansionEnabled and
 * expansionFactor always come back at their field defaults after a DataMap round trip. The
 * quick-balance flag defaults to enabled and is stored in the map only when it is off.
 */
package di.com.commonmodule.datacontainers;

import android.view.Gravity;

import com.google.android.gms.wearable.DataMap;

import java.io.Serializable;

public class WearBalance implements Serializable {


    /**
     * id is not a constructor parameter. The DataMap constructor sets it afterwards through setId.
     */
    private String id;
    private String category;
    private String displayName;
    private String accountNumber;
    private String currentBalance;
    private String availableBalance;
    private String nextPaymentAmount;
    private String nextPaymentDate;
    private String lastStatementBalance;
    /**
     * Kept as text under the DataMap key hidden, with no boolean conversion.
     */
    private String isHidden;
    private String accountType;
    private boolean quickBalanceEnabled;
    /**
     * An android.view.Gravity constant for where the card sits. It is not written to DataMap.
     */
    private int cardGravity = Gravity.BOTTOM;
    private boolean expansionEnabled = true;
    /**
     * With expansionEnabled, these defaults are what every object starts with. Neither is carried
     * through DataMap.
     */
    private float expansionFactor = 1.0f;

    public WearBalance() {
        // Set explicitly because a boolean field would otherwise start as false.
        quickBalanceEnabled = true;
    }

    /**
     * Package-private. Its parameter order is the order the DataMap constructor relies on.
     */
    WearBalance(String category, String displayName, String accountNumber, String currentBalance, String availableBalance,
                String nextPaymentAmount, String nextPaymentDate, String lastStatementBalance, String isHidden,
                String accountType, String quickBalanceEnabled) {
        this.category = category;
        this.displayName = displayName;
        this.accountNumber = accountNumber;
        this.currentBalance = currentBalance;
        this.availableBalance = availableBalance;
        this.nextPaymentAmount = nextPaymentAmount;
        this.nextPaymentDate = nextPaymentDate;
        this.lastStatementBalance = lastStatementBalance;
        this.isHidden = isHidden;
        this.accountType = accountType;
        // Any value other than false, ignoring case, enables quick balance, null included. A
        // missing key therefore means enabled.
        this.quickBalanceEnabled = !"false".equalsIgnoreCase(quickBalanceEnabled);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getCategory() {
        return category;
    }

    public String getNextPaymentAmount() {
        return nextPaymentAmount;
    }

    public String getNextPaymentDate() {
        return nextPaymentDate;
    }

    public String getLastStatementBalance() {
        return lastStatementBalance;
    }

    public String isHidden() {
        return isHidden;
    }

    public boolean isQuickBalanceEnabled() {
        return quickBalanceEnabled;
    }

    public int getCardGravity() {
        return cardGravity;
    }

    public boolean isExpansionEnabled() {
        return expansionEnabled;
    }

    public float getExpansionFactor() {
        return expansionFactor;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
    public void setId(String ii) {
        this.id = ii;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setAccountNumber(String number) {
        this.accountNumber = number;
    }

    public void setCurrentBalance(String balance) {
        this.currentBalance = balance;
    }

    public void setAvailableBalance(String balance) {
        this.availableBalance = balance;
    }

    public void setCategory(String cc) {
        this.category = cc;
    }

    public void setNextPaymentAmount(String payment) {
        this.nextPaymentAmount = payment;
    }

    public void setNextPaymentDate(String payment) {
        this.nextPaymentDate = payment;
    }

    public void setLastStatementBalance(String balance) {
        this.lastStatementBalance = balance;
    }

    public void setHidden(String hh) {
        this.isHidden = hh;
    }

    /**
     * Same rule as the constructor: only the text false, in any case, disables the flag.
     */
    public void setQuickBalanceEnabled(String quickBalanceEnabled) {
        this.quickBalanceEnabled = !"false".equalsIgnoreCase(quickBalanceEnabled);
    }

    public void setQuickBalanceEnabled(boolean quickBalanceEnabled) {
        this.quickBalanceEnabled = quickBalanceEnabled;
    }

    public void setExpansionEnabled(boolean ex) {
        this.expansionEnabled = ex;
    }

    public void setExpansionFactor(float ex) {
        this.expansionFactor = ex;
    }


    /**
     * Uses literal keys that must match those in putToDataMap. Missing keys give null strings,
     * except quickBalanceEnabled, which becomes true.
     */
    public WearBalance(DataMap dataMap) {
        this(dataMap.getString("category"),
                dataMap.getString("displayName"),
                dataMap.getString("accountNumber"),
                dataMap.getString("currentBalance"),
                dataMap.getString("availableBalance"),
                dataMap.getString("nextPaymentAmount"),
                dataMap.getString("nextPaymentDate"),
                dataMap.getString("lastStatementBalance"),
                dataMap.getString("hidden"),
                dataMap.getString("accountType"),
                dataMap.getString("quickBalanceEnabled")
        );
        // Set after this(...) because the chained constructor has no id parameter.
        setId(dataMap.getString("id"));
    }

    /**
     * Returns the same map for chaining. The id is not written here, so a map from this method
     * alone reads back with a null id.
     */
    public DataMap putToDataMap(DataMap outputDataMap) {
        outputDataMap.putString("category", this.category);
        outputDataMap.putString("displayName", this.displayName);
        outputDataMap.putString("accountNumber", this.accountNumber);
        outputDataMap.putString("currentBalance", this.currentBalance);
        outputDataMap.putString("availableBalance", this.availableBalance);
        outputDataMap.putString("nextPaymentAmount", this.nextPaymentAmount);
        outputDataMap.putString("nextPaymentDate", this.nextPaymentDate);
        outputDataMap.putString("lastStatementBalance", this.lastStatementBalance);
        outputDataMap.putString("hidden", this.isHidden);
        outputDataMap.putString("accountType", this.accountType);
        // only a disabled quick balance is written; absence reads back as enabled
        if (!this.quickBalanceEnabled) {
            // Together with the rule in the constructor, this restores a disabled flag, and an
            // enabled flag is rebuilt from the missing key.
            outputDataMap.putString("quickBalanceEnabled", "false");
        }
        return outputDataMap;
    }
}
