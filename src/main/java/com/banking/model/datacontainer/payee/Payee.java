/*
 * Models a payee record that Simple XML fills from namespaced service responses and that Android
 * passes between components as a Parcelable. Delivery method and eBill status are kept as raw
 * service strings and are mapped to the nested enums only when read, with a default for unknown
 * codes. The setters never leave both a recurring and an automatic payment set. Equality and
 * hashing use the payee id, while sorting uses the display name.
 */
package com.banking.model.datacontainer.payee;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.banking.model.datacontainer.BaseDataContainer;
import com.banking.model.datacontainer.common.Address;
import com.banking.model.datacontainer.common.Money;
import com.banking.utils.AppUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({@Namespace(reference = "http://www.vendor.example/payment/cdm/v1")})
@Root(name = "Payee", strict = false)
public class Payee extends BaseDataContainer implements Parcelable, Comparable<Payee>
{
    private static final String TAG = "Payee";
    
    @Element(name = "id", required = false)
    private String mId;
    
    @Element(name = "revision", required = false)
    private String mRevision;
    
    @Element(name = "name", required = false)
    private String mName;

    @Element(name = "nickname", required = false)
    private String mNickname;
    
    @Element(name = "accountNumber", required = false)
    private String mAccountNumber;
    
    @Element(name = "address", required = false)
    private Address mAddress;
    
    @Element(name = "phoneNumber", required = false)
    private PhoneNumber mPhoneNumber;
    
    @Element(name = "emailAddress", required = false)
    private EmailAddress mEmailAddress;
    
    @Element(name = "status", required = false)
    private String mStatus;
    
    @Element(name = "categoryId", required = false)
    private String mCategoryId;
    
    @Element(name = "categoryName", required = false)
    private String mCategoryName;
    
    @Element(name = "merchantId", required = false)
    private String mMerchantId;
    
    // Kept as the raw string from the response; no parsing happens here.
    @Element(name = "leadDays", required = false)
    private String mLeadDays;
    
    @Element(name = "cutoffTime", required = false)
    private String mCutOffTime;
    
    @Element(name = "lastPaidAmount", required = false)
    private Money mLastPaymentAmount;
    
    @Element(name = "lastPaidDate", required = false)
    private String mLastPaymentDate;
    
    // Primitive flags read as false when the element is absent, and they travel through the parcel
    // as single bytes.
    @Element(name = "hidden", required = false)
    private boolean mIsHidden;
    
    @Element(name = "supportExpeditedPayment", required = false)
    private boolean mSupportExpeditedPayment;
    
    @Element(name = "payeeType", required = false)
    private String mType;
    
    @Element(name = "defaultDeliveryMethod", required = false)
    private String mDeliveryMethod;
    
    @Element(name = "eBillStatus", required = false)
    private String mEBillStatus;
    
    @Element(name = "eBillMessage", required = false)
    
    private String mEBillMessage;
    
    @Element(name = "eBillEditable", required = false)
    private boolean mIsEBillEditable;
    
    // Through the setters below, at most one of mRecurringPayment and mAutomaticPayment stays
    // non-null.
    @Element(name = "recurringPayment", required = false)
    private RecurringPayment mRecurringPayment = null;
    
    @Element(name = "automaticPayment", required = false)
    private AutomaticPayment mAutomaticPayment = null;
    
    // Carries no @Element annotation, so XML parsing never fills it.
    private String mFundingAccountId = null;
    
    // Client-side flag with no XML binding. Only setSchedulePayment and the parcel constructor
    // give it a value.
    private boolean mSchedulePayment;
    
    public enum PayeeType
    {
        MANAGED,
        UNMANAGED,
        CONVENIENCE_FEE,
        UNKNOWN
    }
    
    public enum DeliveryMethod
    {
        STANDARD_ELECTRONIC,
        DIRECT_CHECK,
        TRUST_CHECK,
        EXPEDITED_ELECTRONIC,
        OVERNIGHT_CHECK,
        CARD,
        REMITTANCE_DIRECT_CHECK,
        REMITTANCE_TRUST_CHECK,
        UNKNOWN
    }
    
    public enum EBillStatus
    {
        ACTIVE,
        ENROLLMENT_PENDING,
        BILLS_AVAILABLE,
        UNENROLLMENT_FAILED,
        UNENROLLMENT_PENDING,
        ENROLLMENT_FAILED,
        NOT_AVAILABLE
    }
    
    public Payee()
    {
        
    }
    
    // Must read every field in exactly the order writeToParcel writes them; a field added to one
    // method but not the other shifts every later read. Nested objects go through readValue with
    // their own class loader, so a null written by writeValue comes back as null.
    private Payee(Parcel in)
    {
        mId = in.readString();
        mRevision = in.readString();
        mName = in.readString();
        mNickname = in.readString();
        mAccountNumber = in.readString();
        mAddress = (Address) in.readValue(Address.class.getClassLoader());
        mPhoneNumber = (PhoneNumber) in.readValue(PhoneNumber.class.getClassLoader());
        mEmailAddress = (EmailAddress) in.readValue(EmailAddress.class.getClassLoader());
        mStatus = in.readString();
        mCategoryId = in.readString();
        mCategoryName = in.readString();
        mMerchantId = in.readString();
        mLeadDays = in.readString();
        mCutOffTime = in.readString();
        mLastPaymentAmount = (Money) in.readValue(Money.class.getClassLoader());
        mLastPaymentDate = in.readString();
        mIsHidden = in.readByte() != 0;
        mSupportExpeditedPayment = in.readByte() != 0;
        mType = in.readString();
        mDeliveryMethod = in.readString();
        mEBillStatus = in.readString();
        mEBillMessage = in.readString();
        mIsEBillEditable = in.readByte() != 0;
        mRecurringPayment = (RecurringPayment) in.readValue(RecurringPayment.class.getClassLoader());
        mAutomaticPayment = (AutomaticPayment) in.readValue(AutomaticPayment.class.getClassLoader());
        // Any nonzero byte means true, matching the 1/0 written by writeToParcel.
        mSchedulePayment = in.readByte() == 0 ? false  : true;
    }
    
    public final String getPayeeId()
    {
        return mId;
    }
    
    public final String getPayeeName()
    {
        // Prefers the nickname and falls back to the formal name when the nickname is null or
        // empty. For example, nickname "" and name "Power Co" give "Power Co". getPayeeDisplayName
        // uses the same rule.
        return !TextUtils.isEmpty(mNickname) ? mNickname : mName;
    }
    
    public final String getPayeeNickName()
    {
        return mNickname;
    }
    
    public final String getPayeeAccNumber()
    {
        return mAccountNumber;
    }
    
    public final String getPayeeStatus()
    {
        return mStatus;
    }
    
    public final String getPayeeNameForEditing()
    {
        // Returns the formal name even when a nickname exists, so an edit form shows the value
        // that setPayeeName will overwrite.
        return mName;
    }
    
    public final void setAccountNumber(String accountNumber)
    {
        mAccountNumber = accountNumber;
    }
    
    public final void setPayeeName(String pName)
    {
        mName = pName;
    }
    
    public final void setPayeeNickName(String nickName)
    {
        mNickname = nickName;
    }
    
    public final void setPayeeAddress(Address address)
    {
        mAddress = address;
    }
    
    public final void setPayeePhoneNumber(String phoneNumber)
    {
        // Creates the phone holder on first use. Its type stays null until XML or a parcel
        // supplies one.
        if (mPhoneNumber == null)
        {
            mPhoneNumber = new PhoneNumber();
        }
        mPhoneNumber.setNumber(phoneNumber);
    }
    
    public final String getBPFundingAcc()
    {
        return mFundingAccountId;
    }
    
    public final String getLeadDays()
    {
        return mLeadDays;
    }
    
    public String getPhoneNumber()
    {
        // Null when the service sent no phone element.
        return mPhoneNumber != null ? mPhoneNumber.getNumber() : null;
    }
    
    public Address getAddress()
    {
        return mAddress;
    }
    
    public final String getCutOffTime()
    {
        return mCutOffTime;
    }
    
    public final String getLastPaymentAmount()
    {
        // Gives an empty string instead of null when the service sent no last amount, so callers
        // can display it directly.
        return mLastPaymentAmount != null ? mLastPaymentAmount.getAmount() : "";
    }
    
    public final String getLastPaymentDate()
    {
        return mLastPaymentDate;
    }
    
    public final String getPayeeDisplayName()
    {
        return !TextUtils.isEmpty(mNickname) ? mNickname : mName;
    }
    
    public final boolean hasDeliveryMethod()
    {
        // True for any non-empty code, even one getDeliveryMethod cannot map, so this can be true
        // while getDeliveryMethod returns UNKNOWN.
        return !TextUtils.isEmpty(mDeliveryMethod);
    }
    
    /**
     * Returns the enum value that represents DeliveryMethod String value received from Service
     * 
     * @return DeliveryMethod
     */
    public final DeliveryMethod getDeliveryMethod()
    {
        // UNKNOWN is returned when the code is null or unrecognized.
        DeliveryMethod method = DeliveryMethod.UNKNOWN;
        
        try
        {
            // The null check matters because Enum.valueOf throws NullPointerException for a null
            // name, which the catch below would not handle. The match is exact and case-sensitive:
            // "CARD" gives CARD, while "card" or "" throws IllegalArgumentException and falls back
            // to UNKNOWN.
            if (null != mDeliveryMethod)
            {
                method = DeliveryMethod.valueOf(mDeliveryMethod);
            }
        }
        catch (IllegalArgumentException iae)
        {
            AppUtils.vibrateOnError();
        }
        
        return method;
    }
    
    /**
     * Returns the enum value that represents EBillStatus String value received from Service
     * 
     * @return EBillStatus
     */
    public EBillStatus getEBillStatus()
    {
        // NOT_AVAILABLE doubles as the fallback for a missing or unknown status.
        EBillStatus status = EBillStatus.NOT_AVAILABLE;
        
        try
        {
            // TextUtils.isEmpty covers both null and "", so neither reaches valueOf. Only an
            // unrecognized non-empty code takes the catch path.
            if (!TextUtils.isEmpty(mEBillStatus))
            {
                status = EBillStatus.valueOf(mEBillStatus);
            }
        }
        catch (IllegalArgumentException iae)
        {
            AppUtils.vibrateOnError();
        }
        
        return status;
    }
    
    public boolean isEbillEditable()
    {
        return mIsEBillEditable;
    }
    
    public RecurringPayment getRecurringPayment()
    {
        return mRecurringPayment;
    }
    
    public AutomaticPayment getAutomaticPayment()
    {
        return mAutomaticPayment;
    }

    public boolean isHidden()
    {
        return mIsHidden;
    }
    
    public String getPayeeType()
    {
        return mType;
    }
    
    public boolean isSchedulePayment()
    {
        return mSchedulePayment;
    }
    
    public void setSchedulePayment(boolean schedulePayment)
    {
        mSchedulePayment = schedulePayment;
    }
    
    public void setRecurringPayment(RecurringPayment recurringPayment)
    {
        mRecurringPayment = recurringPayment;
        // Setting a non-null recurring payment clears any automatic payment. Passing null clears
        // only this field and leaves an automatic payment in place.
        if (mRecurringPayment != null)
        {
            mAutomaticPayment = null;
        }
    }
    
    public void setAutomaticPayment(AutomaticPayment automaticPayment)
    {
        mAutomaticPayment = automaticPayment;
        // Mirror of setRecurringPayment: a non-null automatic payment removes the recurring one.
        if (mAutomaticPayment != null)
        {
            mRecurringPayment = null;
        }
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Payee))
        {
            return false;
        }
        // Two payees are equal when their ids match, whatever their other fields hold. hashCode
        // uses the same id, so hashed collections treat an updated copy of a payee as the same
        // entry.
        return ((Payee) o).mId.equals(mId);
    }
    
    @Override
    public int hashCode()
    {
        return mId.hashCode();
    }
    
    @Override
    public int compareTo(Payee payee)
    {
        // When either display name is null, the two payees count as equal, which leaves them where
        // the sort places them.
        if (getPayeeDisplayName() == null || payee.getPayeeDisplayName() == null)
        {
            return 0;
        }
        
        // Case-insensitive: "acme" sorts before "Bravo" because 'a' is compared as 'b' is, with no
        // regard to case.
        return getPayeeDisplayName().compareToIgnoreCase(payee.getPayeeDisplayName());
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order is the contract with the Parcel constructor and must be changed in step with
        // it.
        dest.writeString(mId);
        dest.writeString(mRevision);
        dest.writeString(mName);
        dest.writeString(mNickname);
        dest.writeString(mAccountNumber);
        dest.writeValue(mAddress);
        dest.writeValue(mPhoneNumber);
        dest.writeValue(mEmailAddress);
        dest.writeString(mStatus);
        dest.writeString(mCategoryId);
        dest.writeString(mCategoryName);
        dest.writeString(mMerchantId);
        dest.writeString(mLeadDays);
        dest.writeString(mCutOffTime);
        dest.writeValue(mLastPaymentAmount);
        dest.writeString(mLastPaymentDate);
        // Booleans go out as one byte each, 1 for true and 0 for false, to match readByte on the
        // way back in.
        dest.writeByte((byte) (mIsHidden ? 1 : 0));
        dest.writeByte((byte) (mSupportExpeditedPayment ? 1 : 0));
        dest.writeString(mType);
        dest.writeString(mDeliveryMethod);
        dest.writeString(mEBillStatus);
        dest.writeString(mEBillMessage);
        dest.writeByte((byte) (mIsEBillEditable ? 1 : 0));
        dest.writeValue(mRecurringPayment);
        dest.writeValue(mAutomaticPayment);
        dest.writeByte((byte)(mSchedulePayment ? 1 : 0));
    }
    
    // Android uses this creator to rebuild a Payee through the private Parcel constructor, and to
    // size arrays of payees.
    public static final Parcelable.Creator<Payee> CREATOR = new Parcelable.Creator<Payee>()
    {
        @Override
        public final Payee createFromParcel(Parcel source)
        {
            return new Payee(source);
        }
        
        @Override
        public final Payee[] newArray(int size)
        {
            return new Payee[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    // Holds the phone element's type and number. Payee reaches it through setPayeePhoneNumber and
    // getPhoneNumber, and it is parcelled by writeValue, which needs it to implement Parcelable.
    private static class PhoneNumber implements Parcelable
    {
        @Element(name = "type", required = false)
        private String mType;
        
        @Element(name = "number", required = false)
        private String mNumber;
        
        public PhoneNumber()
        {
        }
        
        /**
         * Reads type then number, the order writeToParcel uses.
         */
        private PhoneNumber(Parcel in)
        {
            mType = in.readString();
            mNumber = in.readString();
        }
        
        public String getType()
        {
            return mType;
        }
        
        public String getNumber()
        {
            return mNumber;
        }
        
        public void setNumber(String number)
        {
            mNumber = number;
        }
        
        @Override
        public int describeContents()
        {
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(mType);
            dest.writeString(mNumber);
        }
        
        public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator<PhoneNumber>()
        {
            @Override
            public final PhoneNumber createFromParcel(Parcel source)
            {
                return new PhoneNumber(source);
            }
            
            @Override
            public final PhoneNumber[] newArray(int size)
            {
                return new PhoneNumber[size];
            }
        };
    }
    
    private static class EmailAddress implements Parcelable
    {
        /**
         * Bound to an element named "Address" with a capital A, which is case-sensitive in XML and
         * distinct from the payee's "address" element.
         */
        @Element(name = "Address", required = false)
        private String mAddress;
        
        public EmailAddress()
        {
        }
        
        /**
         * Reads the single address string that writeToParcel writes.
         */
        private EmailAddress(Parcel in)
        {
            mAddress = in.readString();
        }
        
        public String getAddress()
        {
            return mAddress;
        }
        
        @Override
        public int describeContents()
        {
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(mAddress);
        }
        
        /**
         * Lets readValue in the Payee constructor rebuild this object from the parcel.
         */
        public static final Parcelable.Creator<EmailAddress> CREATOR = new Parcelable.Creator<EmailAddress>()
        {
            @Override
            public final EmailAddress createFromParcel(Parcel source)
            {
                return new EmailAddress(source);
            }
            
            @Override
            public final EmailAddress[] newArray(int size)
            {
                return new EmailAddress[size];
            }
        };
    }
}
