package unnamed;

/**
 * Result of an ApiClient request: onSuccess for envelope code 1 with the data as JSON text,
 * onFailure for any other code (or a code below zero when no reply came) with the message.
 */
public abstract class ApiCallback {
    public abstract void onSuccess(int code, String data);

    public abstract void onFailure(int code, String msg, String data);
}
