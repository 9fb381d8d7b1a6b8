// Stand-in for the Facebook SDK's FacebookException.
package concurrent.tasks;

public class FacebookException extends RuntimeException {
}
