package com.banking.model.request.beans;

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
}
