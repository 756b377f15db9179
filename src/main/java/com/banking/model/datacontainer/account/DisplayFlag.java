/*
 * Carries four yes/no display switches for an account, read from optional children of a
 * "displayFlag" XML element and passed between Android components as a Parcelable. An element
 * missing from the XML leaves its flag false. There are no setters, so values come only from
 * parsing or from a parcel.
 */
package com.banking.model.datacontainer.account;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>Content object for account detail information - containing wrapper to hold
 * a collection of account display flags.</p>
 *
 */
@Root(name = "displayFlag", strict = false)
public class DisplayFlag implements Parcelable {

    /**
     * These are primitive booleans, so an absent element and an explicit false cannot be told
     * apart after parsing.
     */
    @Element(name = "summary", required = false)
    private boolean mIsSummary;
    @Element(name = "transferTo", required = false)
    private boolean mIsTransferTo;
    @Element(name = "transferFrom", required = false)
    private boolean mIsTransferFrom;
    @Element(name = "isHistoryEnabled", required = false)
    private boolean mIsHistoryEnabled;

    /**
     * The XML framework uses this to create the instance before setting fields; every flag starts
     * false.
     */
    public DisplayFlag() {

    }

    public final boolean isSummary() {
        return mIsSummary;
    }

    public final boolean isTransferFrom() {
        return mIsTransferFrom;
    }

    public final boolean isTransferTo() {
        return mIsTransferTo;
    }

    public final boolean isHistoryEnabled() {
        return mIsHistoryEnabled;
    }

    @Override
    public String toString() {
        return "DisplayFlag{" +
                "mIsSummary=" + mIsSummary +
                ", mIsTransferTo=" + mIsTransferTo +
                ", mIsTransferFrom=" + mIsTransferFrom +
                ", mIsHistoryEnabled=" + mIsHistoryEnabled +
                '}';
    }


    public static final Creator<DisplayFlag> CREATOR = new Creator<DisplayFlag>() {

        @Override
        public DisplayFlag createFromParcel(Parcel source) {
            return new DisplayFlag(source);
        }

        @Override
        public DisplayFlag[] newArray(int size) {
            return new DisplayFlag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each flag as an int, 1 for true and 0 for false, in the order summary, transfer to,
     * transfer from, history.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIsSummary ? 1 : 0);
        dest.writeInt(mIsTransferTo ? 1 : 0);
        dest.writeInt(mIsTransferFrom ? 1 : 0);
        dest.writeInt(mIsHistoryEnabled ? 1 : 0);
    }

    /**
     * Must read in the same order writeToParcel writes. Only the value 1 counts as true, so any
     * other int read here gives false.
     */
    public DisplayFlag(Parcel source) {
        mIsSummary = source.readInt() == 1;
        mIsTransferTo = source.readInt() == 1;
        mIsTransferFrom = source.readInt() == 1;
        mIsHistoryEnabled = source.readInt() == 1;
    }
}
