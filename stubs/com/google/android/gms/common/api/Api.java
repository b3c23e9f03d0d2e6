// Stand-in for play-services-base (needs Google Play services on the device): names an API a GoogleApiClient can use.
package com.google.android.gms.common.api;

public final class Api<O> {
}
