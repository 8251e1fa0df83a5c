// Stand-in for share_plus's share result holder: the result of the last share.
package dev.fluttercommunity.plus.share;

public final class SharePlusPendingIntent {
    public static volatile String result = "";
}
