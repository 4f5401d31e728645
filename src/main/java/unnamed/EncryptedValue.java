package unnamed;

/**
 * A value that CachedStorage keeps encrypted; toString gives the text that parse reads back.
 */
public class EncryptedValue {
    private final String value;

    private EncryptedValue(String value) {
        this.value = value;
    }

    public static EncryptedValue parse(String value) {
        return new EncryptedValue(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
