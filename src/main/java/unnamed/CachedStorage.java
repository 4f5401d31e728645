/*
 * Keeps an EncryptedValue in a storage backend that a subclass supplies. save turns the value into
 * text, encrypts it with CryptoUtil and passes it to write. load reads getStoredValue, decrypts it
 * and parses it back. Neither step does anything while isEnabled returns false.
 */
package unnamed;

import android.content.Context;

public abstract class CachedStorage {
    public Context context = null;

    public CachedStorage(Context context) {
        this.context = context;
    }

    public abstract boolean isEnabled();

    public abstract void write(String v);

    public abstract String getStoredValue();

    public final void save(EncryptedValue ev) {
        if (ev == null) {
            return;
        }

        String text = ev.toString();
        if (this.isEnabled()) {
            this.write(CryptoUtil.encrypt(text));
        }

    }

    public final EncryptedValue load() {
        String text = null;
        if (this.isEnabled()) {
            text = CryptoUtil.decrypt(this.getStoredValue());
        }

        // A disabled storage or a null decrypt result both give null, so callers must read null as
        // nothing stored.
        if (text != null) {
            return EncryptedValue.parse(text);
        }
        return null;
    }
}
