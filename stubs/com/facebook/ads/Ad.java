// Stand-in for Facebook Audience Network, which is not served here: any ad of the network.
package com.facebook.ads;

public interface Ad {
}
