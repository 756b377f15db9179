package com.banking.model.request.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.banking.model.datacontainer.ErrorDataContainer;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A request to the bank's server. It carries its request type, an id unique in the running app
 * (the key under which the request and its answer's handler are kept in AppSession), the class of
 * the data container its answer fills, and its fields, which NetworkService sends as form fields
 * next to the request type.
 */
public class BaseInfoObj implements Parcelable {

    private static final AtomicLong lastRequestId = new AtomicLong();

    private int requestType;
    private long requestId;
    private Class<?> dataContainerClass;
    private final Map<String, String> params = new LinkedHashMap<>();

    protected BaseInfoObj(int requestType, Class<?> dataContainerClass) {
        this.requestType = requestType;
        this.requestId = lastRequestId.incrementAndGet();
        this.dataContainerClass = dataContainerClass;
    }

    public int getRequestType() {
        return requestType;
    }

    public long getRequestId() {
        return requestId;
    }

    /** The class the answer is read into, or null when the answer carries no data. */
    public Class<?> getDataContainerClass() {
        return dataContainerClass;
    }

    /** The class a refusal (an answer other than 200) is read into. */
    public Class<? extends ErrorDataContainer> getErrorContainerClass() {
        return ErrorDataContainer.class;
    }

    /** The fields sent to the server, in the order they were set. */
    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }

    public void setFIID(String fiid) {
        setParam("fiid", fiid);
    }

    public void setFICustomerId(String customerId) {
        setParam("fiCustomerId", customerId);
    }

    protected final void setParam(String name, String value) {
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
    }

    protected final String getParam(String name) {
        return params.get(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the concrete class first, so that CREATOR gives back a bean of the same class. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeInt(requestType);
        dest.writeLong(requestId);
        dest.writeString(dataContainerClass != null ? dataContainerClass.getName() : null);
        dest.writeInt(params.size());
        for (Map.Entry<String, String> param : params.entrySet()) {
            dest.writeString(param.getKey());
            dest.writeString(param.getValue());
        }
    }

    /** Reads back what a subclass's writeToParcel writes after the fields. */
    protected void readFromParcel(Parcel source) {
    }

    public static final Creator<BaseInfoObj> CREATOR = new Creator<BaseInfoObj>() {
        @Override
        public BaseInfoObj createFromParcel(Parcel source) {
            try {
                Constructor<?> constructor = Class.forName(source.readString()).getDeclaredConstructor();
                constructor.setAccessible(true);
                BaseInfoObj bean = (BaseInfoObj) constructor.newInstance();
                bean.requestType = source.readInt();
                bean.requestId = source.readLong();
                String containerClass = source.readString();
                bean.dataContainerClass = containerClass != null ? Class.forName(containerClass) : null;
                bean.params.clear();
                for (int i = source.readInt(); i > 0; i--) {
                    bean.params.put(source.readString(), source.readString());
                }
                bean.readFromParcel(source);
                return bean;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot restore request bean", e);
            }
        }

        @Override
        public BaseInfoObj[] newArray(int size) {
            return new BaseInfoObj[size];
        }
    };
}
