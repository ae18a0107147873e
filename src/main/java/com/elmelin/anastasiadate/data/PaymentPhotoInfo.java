/*
 * Carries the resource id, owner id and type that Gson writes under the keys resourceId, ownerId
 * and type; the final fields are set once by the constructor and have no getters.
 */
package com.elmelin.anastasiadate.data;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /paidresources/{ClientId}: the paid photo to unlock.
 */
public class PaymentPhotoInfo {
    @SerializedName("resourceId")
    private final String _resourceId;
    @SerializedName("ownerId")
    private final long _ownerId;
    @SerializedName("type")
    private final String _type;

    public PaymentPhotoInfo(String resourceId, long ownerId, String type) {
        _resourceId = resourceId;
        _ownerId = ownerId;
        _type = type;
    }
}
