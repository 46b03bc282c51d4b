// Stand-in for the Facebook Audience Network SDK: any one ad.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad, which declares loadAd and destroy.
 */
public interface Ad {
}
