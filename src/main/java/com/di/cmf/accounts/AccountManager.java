/*
 * Exposes an account conversion API whose CppProxy form wraps a native object. CppProxy holds a
 * non-zero native reference and forwards toNativeAccount to native code. The native side is freed
 * once, through destroy or finalization.
 */
package com.di.cmf.accounts;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AccountManager {
    public abstract NativeAccount toNativeAccount(AccountDto dto, NativeSuppressedAttributes suppressedAttributes);


    /**
     * Returns an AccountConverter instance, not a CppProxy.
     */
    public static AccountManager create() { return new AccountConverter(); }

    private static final class CppProxy extends AccountManager
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public final void destroy()
        {
            // getAndSet lets only the first call to destroy release the native object, even across
            // threads or a later finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected final void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public final NativeAccount toNativeAccount(AccountDto dto, NativeSuppressedAttributes suppressedAttributes)
        {
            // This check runs only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_toNativeAccount(this.nativeRef, dto, suppressedAttributes);
        }
        private native NativeAccount native_toNativeAccount(long _nativeRef, AccountDto dto, NativeSuppressedAttributes suppressedAttributes);
    }
}
