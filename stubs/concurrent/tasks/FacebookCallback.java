// Stand-in for the Facebook SDK's FacebookCallback.
package concurrent.tasks;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
