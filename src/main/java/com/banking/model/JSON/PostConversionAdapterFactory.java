package com.banking.model.JSON;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson hook: an object whose class implements IPostConvertible is told, once read, that its
 * fields are set, so it can work out what depends on them.
 */
public class PostConversionAdapterFactory implements TypeAdapterFactory {

    public interface IPostConvertible {
        void postDeSerialization();
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!IPostConvertible.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T value = delegate.read(in);
                if (value != null) {
                    ((IPostConvertible) value).postDeSerialization();
                }
                return value;
            }
        };
    }
}
