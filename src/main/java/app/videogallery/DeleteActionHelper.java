/*
 * Returns the user action that a RecoverableSecurityException carries for recovering from the
 * refused operation.
 */
package app.videogallery;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;

public final class DeleteActionHelper {
    public static RemoteAction getDeleteAction(RecoverableSecurityException e) {
        return e.getUserAction();
    }
}
