// Stand-in for Play services' ApiException (the failure a sign-in Task can carry).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
}
