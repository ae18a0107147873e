/*
 * Fixed at construction and serialized by Gson.
 */
package com.elmelin.anastasiadate.data.tracking.annals;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /annals/{ClientId}/user-report: a report on a lady.
 */
public class ReportAnnalsRepresentation {
    /**
     * Sent as a JSON number.
     */
    @SerializedName("memberId")
    private final long _memberId;
    /**
     * A null reason or comment is left out of the body under Gson's default handling of nulls.
     */
    @SerializedName("reason")
    private final String _reason;
    @SerializedName("comment")
    private final String _comment;

    public ReportAnnalsRepresentation(long memberId, String reason, String comment) {
        _memberId = memberId;
        _reason = reason;
        _comment = comment;
    }
}
