// Stand-in for AdMob's banner view (play-services-ads is not served here); only used as a field's type.
package com.google.android.gms.ads;

public class AdView {
}
