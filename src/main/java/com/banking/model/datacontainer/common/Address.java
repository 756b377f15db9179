/*
 * Holds a postal address read from an address element and carries it between Android components as
 * a Parcelable. Each of the seven parts is optional and stays null when its element is absent.
 * writeToParcel packs the fields into one string array in a fixed order, and CREATOR unpacks them
 * by index, so the two must be changed together.
 */
package com.banking.model.datacontainer.common;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A postal address: up to three street lines, city, state, postal code and country.
 */
@Root(name = "address", strict = false)
public class Address implements Parcelable {

    @Element(name = "address1", required = false)
    private String mAddress1;
    @Element(name = "address2", required = false)
    private String mAddress2;
    @Element(name = "address3", required = false)
    private String mAddress3;
    @Element(name = "city", required = false)
    private String mCity;
    @Element(name = "state", required = false)
    private String mState;
    @Element(name = "postalCode", required = false)
    private String mPostalCode;
    @Element(name = "country", required = false)
    private String mCountry;

    /**
     * No-argument constructor, used by the XML parser and by CREATOR; all fields start null.
     */
    public Address() {
    }

    public String getAddress1() {
        return mAddress1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public String getAddress3() {
        return mAddress3;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setAddress1(String address1) {
        mAddress1 = address1;
    }

    public void setAddress2(String address2) {
        mAddress2 = address2;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getCountry() {
        return mCountry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is address1, address2, address3, city, state, postalCode, country.
        // CREATOR reads indexes 0 to 6 in this same order, so adding or reordering a field means
        // changing both places. A null field travels as a null entry of the array.
        dest.writeStringArray(new String[] {mAddress1, mAddress2, mAddress3, mCity, mState,
                mPostalCode, mCountry});
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            // The array holds seven entries when it was written by writeToParcel above; an array
            // with fewer entries would throw ArrayIndexOutOfBoundsException by values[6].
            String[] values = source.createStringArray();
            Address address = new Address();
            address.mAddress1 = values[0];
            address.mAddress2 = values[1];
            address.mAddress3 = values[2];
            address.mCity = values[3];
            address.mState = values[4];
            address.mPostalCode = values[5];
            address.mCountry = values[6];
            return address;
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
