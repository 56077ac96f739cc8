// Stand-in for Facebook Audience Network: any ad, as its listener is told about it.
package com.facebook.ads;

public interface Ad {
}
