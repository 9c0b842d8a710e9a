// Stand-in for Google Play services' GooglePlayServicesRepairableException (never thrown here:
// Play services are missing, not repairable).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
