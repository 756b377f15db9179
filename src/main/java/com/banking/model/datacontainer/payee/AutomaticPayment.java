/*
 * Holds one automatic-payment setup for a payee, filled from XML by Simple XML and passed between
 * Android components as a Parcelable. Timing is kept in two nullable fields that the setters keep
 * in step: pay when the bill arrives, or pay a set number of days before the due date. The getters
 * turn unset values into false or 0.
 */
package com.banking.model.datacontainer.payee;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "automaticPayment", strict = false)
public class AutomaticPayment implements Parcelable
{

	@Element(name = "accountId", required = false)
	private String mAccountId;
	@Element(name = "accountName", required = false)
	private String mAccountName;
	@Element(name = "accountNickname", required = false)
	private String mAccountNickname;
	@Element(name = "paymentAction", required = false)
	private PaymentAction mPaymentAction = new PaymentAction();
	@Element(name = "payWhenBillArrives", required = false)
	private Boolean mPayWhenBillArrives;
	@Element(name = "daysBeforeDueDate", required = false)
	private Integer mDaysBeforeDueDate;
	@Element(name = "memo", required = false, data = true)
	private String mMemo;
	public AutomaticPayment() {
	}
	private AutomaticPayment(Parcel in) {

		mAccountId = in.readString();
		mAccountName = in.readString();
		mAccountNickname = in.readString();
		mPaymentAction = (PaymentAction)in.readValue(PaymentAction.class.getClassLoader());
		mPayWhenBillArrives = (Boolean)in.readValue(Boolean.class.getClassLoader());
		mDaysBeforeDueDate = (Integer)in.readValue(Integer.class.getClassLoader());
		mMemo = in.readString();
	}

	public String getAccountId()
	{
		return mAccountId;
	}
	public String getAccountName()
	{
		return mAccountName;
	}
	public String getAccountNickname()
	{
		return mAccountNickname;
	}
	public PaymentAction getPaymentAction() {
		return mPaymentAction;
	}
	public boolean isPayWhenBillArrives()
	{
		return mPayWhenBillArrives != null ? mPayWhenBillArrives : false;
	}
	public int getDaysBeforeDueDate()
	{
		return mDaysBeforeDueDate != null ? mDaysBeforeDueDate : 0;
	}
	public String getMemo()
	{
		return mMemo;
	}

	public void setAccountId(String accountId)
	{
		mAccountId = accountId;
	}
	public void setAccountName(String accountName)
	{
		mAccountName = accountName;
	}
	public void setAccountNickname(String accountNickname)
	{
		mAccountNickname = accountNickname;
	}
	public void setPaymentAction(PaymentAction paymentAction)
	{
		mPaymentAction = paymentAction;
	}
	public void setPayWhenBillArrives(boolean payWhenBillArrives)
	{
		// Turning the flag on drops any day count. Turning it off leaves the count as it is, so
		// getDaysBeforeDueDate reports 0 until a count is set.
		mPayWhenBillArrives = payWhenBillArrives;
		if(payWhenBillArrives) {
			mDaysBeforeDueDate = null;
		}
	}
	public void setDaysBeforeDueDate(int daysBeforeDueDate)
	{
		// A negative count means pay when the bill arrives. For example, -1 leaves days null and
		// the flag true, while 5 stores 5 and clears the flag; 0 counts as a valid offset.
		if (daysBeforeDueDate >= 0) {
			mDaysBeforeDueDate = daysBeforeDueDate;
			mPayWhenBillArrives = false;
		}
		else {
			mDaysBeforeDueDate = null;
			mPayWhenBillArrives = true;
		}

	}

	public void setMemo(String memo)
	{
		mMemo = memo;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAccountId);
		dest.writeString(mAccountName);
		dest.writeString(mAccountNickname);
		dest.writeValue(mPaymentAction);
		dest.writeValue(mPayWhenBillArrives);
		dest.writeValue(mDaysBeforeDueDate);
		dest.writeString(mMemo);
	}

	public static final Parcelable.Creator<AutomaticPayment> CREATOR = new Parcelable.Creator<AutomaticPayment>() {
		@Override
		public final AutomaticPayment createFromParcel(Parcel source) {
			return new AutomaticPayment(source);
		}

		@Override
		public final AutomaticPayment[] newArray(int size) {
			return new AutomaticPayment[size];
		}
	};

}
