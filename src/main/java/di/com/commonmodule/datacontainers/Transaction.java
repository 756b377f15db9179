/*
 * Serializable holder for one transaction, with every value kept as a String, including the
 * pending and credit flags. The DataMap constructor and putToDataMap use the same key constants,
 * so a Transaction written with putToDataMap can be rebuilt from that map on the other side of a
 * Wearable data exchange. toString prints only the id, the account number and the transaction
 * date.
 */
package di.com.commonmodule.datacontainers;

import com.google.android.gms.wearable.DataMap;

import java.io.Serializable;

public class Transaction implements Serializable {

    /**
     * Keys shared by the DataMap reader and writer. Renaming one breaks reading maps written under
     * the old name.
     */
    private static final String ID_KEY = "id";
    private static final String ACC_NUM_KEY = "account_number";
    private static final String DESC_KEY = "description";
    private static final String TRANS_DATE_KEY = "transaction_date";
    private static final String AMOUNT_KEY = "amount";
    private static final String EFFECTIVE_DATE_KEY = "effective_date";
    private static final String TRANSACTION_TYPE_KEY = "transaction_type";
    private static final String PENDING_KEY = "pending";
    private static final String CREDIT_KEY = "credit";

    private String mId;
    private String mAccountNumber;
    private String mDescription;
    private String mTransactionDate;
    private String mEffectiveDate;
    private String mAmount;
    private String mTransactionType;
    private String mPending;
    private String mCredit;

    /**
     * Leaves every field null. The setters or the DataMap constructor fill them in later.
     */
    public Transaction() {
    }

    /**
     * Order matters: effective date comes before amount. The DataMap constructor passes its values
     * positionally in this order.
     */
    public Transaction(String id, String accountNumber, String description, String transactionDate,
                       String mEffectiveDate, String mAmount, String mTransactionType, String mPending, String mCredit) {
        this.mId = id;
        this.mAccountNumber = accountNumber;
        this.mDescription = description;
        this.mTransactionDate = transactionDate;
        this.mEffectiveDate = mEffectiveDate;
        this.mAmount = mAmount;
        this.mTransactionType = mTransactionType;
        this.mPending = mPending;
        this.mCredit = mCredit;
    }

    public String getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public String getAmount() {
        return mAmount;
    }

    public String getTransactionDate() {
        return mTransactionDate;
    }

    public void setId(String ii) {
        this.mId = ii;
    }

    public void setDescription(String name) {
        this.mDescription = name;
    }

    public void setAccountNumber(String cc) {
        this.mAccountNumber = cc;
    }

    public void setAmount(String payment) {
        this.mAmount = payment;
    }

    public void setTransactionDate(String date) {
        this.mTransactionDate = date;
    }

    public String getEffectiveDate() {
        return mEffectiveDate;
    }

    public void setEffectiveDate(String mEffectiveDate) {
        this.mEffectiveDate = mEffectiveDate;
    }

    public String getTransactionType() {
        return mTransactionType;
    }

    public void setTransactionType(String mTransactionType) {
        this.mTransactionType = mTransactionType;
    }

    /**
     * Returns the stored string with no conversion to boolean, so callers compare the text
     * themselves and may get null.
     */
    public String isPending() {
        return mPending;
    }

    public void setPending(String mPending) {
        this.mPending = mPending;
    }

    /**
     * Like isPending, this returns the raw stored string or null.
     */
    public String isCredit() {
        return mCredit;
    }

    public void setCredit(String mCredit) {
        this.mCredit = mCredit;
    }

    @Override
    public String toString() {
        // Only id, account number and date are included, so description and amount stay out of log
        // output built from toString.
        StringBuffer buffer = new StringBuffer();

        buffer.append("Id:");
        buffer.append(this.mId);

        buffer.append(",Account number:");
        buffer.append(this.mAccountNumber);

        buffer.append(",Date:");
        buffer.append(this.mTransactionDate);
        return buffer.toString();
    }

    /**
     * Each missing key gives a null field, since DataMap.getString returns null when a key is
     * absent.
     */
    public Transaction(DataMap dataMap) {
        this(
                dataMap.getString(ID_KEY),
                dataMap.getString(ACC_NUM_KEY),
                dataMap.getString(DESC_KEY),
                dataMap.getString(TRANS_DATE_KEY),
                dataMap.getString(EFFECTIVE_DATE_KEY),
                dataMap.getString(AMOUNT_KEY),
                dataMap.getString(TRANSACTION_TYPE_KEY),
                dataMap.getString(PENDING_KEY),
                dataMap.getString(CREDIT_KEY)
        );
    }

    /**
     * Writes every field, null ones included, under the shared keys. It overwrites existing
     * entries and returns the same map so calls can be chained.
     */
    public DataMap putToDataMap(DataMap outputDataMap){
        outputDataMap.putString(ID_KEY, this.mId);
        outputDataMap.putString(ACC_NUM_KEY, this.mAccountNumber);
        outputDataMap.putString(DESC_KEY, this.mDescription);
        outputDataMap.putString(TRANS_DATE_KEY, this.mTransactionDate);
        outputDataMap.putString(EFFECTIVE_DATE_KEY, this.mEffectiveDate);
        outputDataMap.putString(AMOUNT_KEY, this.mAmount);
        outputDataMap.putString(TRANSACTION_TYPE_KEY, this.mTransactionType);
        outputDataMap.putString(PENDING_KEY, this.mPending);
        outputDataMap.putString(CREDIT_KEY, this.mCredit);
        return outputDataMap;
    }
}
