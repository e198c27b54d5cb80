// Stand-in for the ad SDK's curtain view type, which AdBannerView only holds.
package com.brarelix.android.ads;

class AdDoorCurtainView {
}
