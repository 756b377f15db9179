package com.banking.model.datacontainer.billpay;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * The server's answer to an e-bill enrollment step (1077): COMPLETE when the payee is enrolled,
 * else the fields of the next step.
 */
@Root(name = "EBillEnrollment", strict = false)
public class EBillEnrollmentDataContainer extends BaseDataContainer implements Serializable {

    @Element(name = "status", required = false)
    private String status;
    @Element(name = "EBillEnrollmentData", required = false)
    private EBillEnrollmentData enrollmentData;

    public String getStatus() {
        return status;
    }

    public EBillEnrollmentData getEBillEnrollmentData() {
        return enrollmentData;
    }
}
