/*
 * Maps a token to a customer ID in CosmicCache. The key is "eb_tokenRefCache_eb_" followed by the
 * token. Because it uses putIfAbsent, the first customer stored for a token is kept.
 */
package kd.ebg.note.common.front.api.impl.ebimpl;

import kd.ebg.egf.common.cache.CosmicCache;

import org.springframework.stereotype.Component;

@Component
public class CustomerTokenRefStorage {

    private String ebPrefix = "eb_";
    public void storeRef(String token, String customerID) {
        CosmicCache.putIfAbsent("eb_tokenRefCache_"+ebPrefix + token, customerID);
    }

    public String getRef(String token) {
        return CosmicCache.get("eb_tokenRefCache_"+ebPrefix + token);
    }
}
