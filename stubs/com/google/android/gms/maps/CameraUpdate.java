// Stand-in for Google Maps v2's CameraUpdate: the stand-in draws no map, so a camera move carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
