package unnamed;

import android.content.Context;

/**
 * Persists an EncryptedValue string through encryption. The subclass decides whether storage is
 * enabled and where the value lives.
 */
public abstract class CachedStorage {
    public Context context = null;

    public CachedStorage(Context context) {
        this.context = context;
    }

    public abstract boolean isEnabled();

    public abstract void write(String v);

    public abstract String getStoredValue();

    public final void save(EncryptedValue ev) {
        // Null is ignored, so saving never erases an existing value.
        if (ev == null) {
            return;
        }

        String encryptedData = ev.toString();
        if (this.isEnabled()) {
            this.write(CryptoUtil.encrypt(encryptedData));
        }

    }

    public final EncryptedValue load() {
        String encryptedData = null;
        // When storage is disabled, load returns null without reading.
        if (this.isEnabled()) {
            encryptedData = CryptoUtil.decrypt(this.getStoredValue());
        }

        if (encryptedData != null) {
            return EncryptedValue.parse(encryptedData);
        }
        return null;
    }
}
