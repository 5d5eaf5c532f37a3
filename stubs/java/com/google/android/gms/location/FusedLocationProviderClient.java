// Stand-in for Play services location: only declared as a field type by the project.
package com.google.android.gms.location;

public class FusedLocationProviderClient {
}
