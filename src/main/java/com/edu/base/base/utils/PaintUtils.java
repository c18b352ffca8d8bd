/*
 * Builds and parses paint ids shaped prefix_uid_time_seq. generatePaintId fills the last field
 * from the static counter gSeq. creatorUidWithPaintId reads the second field back as the creator's
 * uid.
 */
package com.edu.base.base.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaintUtils
{
    private PaintUtils()
    {
    }

    public static long creatorUidWithPaintId(String paintId)
    {
        Matcher matched = TimePaintIdPatternOfPaintId.matcher(paintId);
        if (matched.matches())
        {
            String creatorUid = matched.group(2);
            return Long.valueOf(creatorUid);
        }

        throw new IllegalArgumentException("paintId is not a valid paint id. id1: " + paintId);
    }

    /**
     * Group 1 is a lowercase prefix and group 2 the uid digits: "ink_42_9_3" yields 42. Digits
     * beyond the range of a long make Long.valueOf throw NumberFormatException.
     */
    static final Pattern TimePaintIdPatternOfPaintId = Pattern.compile("^([a-z]+)_(\\d+)_.*");

    public static long gSeq = 0;

    public static String generatePaintId(String prefix, long creatorUid, long creationTime)
    {
        return String.format("%s_%d_%d_%d", prefix, creatorUid, creationTime, (gSeq++));
    }
}
