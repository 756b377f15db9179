package com.banking.model.request.beans;

import android.os.Parcel;

/**
 * A bill pay request. Its priority tells the bill pay services how much a failure of it matters
 * (1 = the screen can do without its answer).
 */
public class BillPayBaseInfoObj extends BaseInfoObj {

    private int priority = 3;

    protected BillPayBaseInfoObj(int requestType, Class<?> dataContainerClass) {
        super(requestType, dataContainerClass);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(priority);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        priority = source.readInt();
    }
}
