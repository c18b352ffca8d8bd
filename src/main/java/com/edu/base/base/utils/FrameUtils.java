/*
 * Builds, parses and orders frame ids of the form timestamp_uid_type_rest, as matched by
 * TimeUidPatternOfFrameId. generateFrameIds picks timestamps for a batch of new rows inside the
 * gap between two existing frames' timestamps. When that gap is too narrow, it widens the digit
 * count with BigInteger arithmetic, then passes each value to generateFrameId to build the string.
 * compareFrameId orders ids by comparing the timestamp and then the uid as digit strings,
 * character by character rather than numerically.
 */
package com.edu.base.base.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Frame相关工具类
 */
public class FrameUtils {
    private static final int INT32_BIT_LEN = 32;
    /**
     * Group 1 is the timestamp digits, group 2 the uid digits and group 3 the lowercase type word,
     * such as blank or image. Anything after the third underscore is accepted unchecked.
     */
    public static final Pattern TimeUidPatternOfFrameId = Pattern.compile("^(\\d+)_(\\d+)_([a-z]+)_.*");

    private FrameUtils() {}

    public static long creatorUidWithFrameId(String frameId) {
        final Matcher matcher = TimeUidPatternOfFrameId.matcher(frameId);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("frameId is not a valid frame id. id1: " + frameId);
        }
        // Long.valueOf throws NumberFormatException when the uid digits exceed the long range.
        return Long.valueOf(matcher.group(2));
    }

    /**
     * 比较frame id
     *
     * @return &lt; 0 id1小于id2
     * &gt; 0 id1大于id2
     * = 0 id1等于id2
     */
    public static int compareFrameId(String id1, String id2) {
        final Matcher m1 = TimeUidPatternOfFrameId.matcher(id1);
        if (!m1.matches()) {
            throw new IllegalArgumentException("id1 is not a valid frame id. id1: " + id1);
        }
        final Matcher m2 = TimeUidPatternOfFrameId.matcher(id2);
        if (!m2.matches()) {
            throw new IllegalArgumentException("id2 is not a valid frame id. id2: " + id2);
        }

        int cmp;
        // The comparison is lexicographic on digit strings. For example, "125" sorts after "12"
        // and before "13", and "9" sorts after "10".
        cmp = m1.group(1).compareTo(m2.group(1));
        if (cmp != 0) {
            return cmp;
        }
        // Ties are broken by the uid string only, so two ids with the same timestamp and uid
        // compare equal whatever their type or suffix.
        cmp = m1.group(2).compareTo(m2.group(2));

        return cmp;
    }

    /**
     * 生成frame id
     *
     * @param leftTo 最新帧的id（包括空白帧）
     * @param rightTo 第2新/旧帧的id（用于决定时间戳均分范围）
     * @param claimedUid 客户端自称的uid
     * @param strMd5 帧内容
     * @return 封包后的id
     */
    public static String generateFrameId(String leftTo, String rightTo, long claimedUid, String strMd5) {
        List<String> frameIds = generateFrameIds(leftTo, rightTo, claimedUid, Collections.singletonList(strMd5));
        if (frameIds == null || frameIds.isEmpty()) {
            return null;
        }
        return frameIds.get(0);
    }

    /**
     * 为一份翻译数据的所有行生成帧ID，根据最老帧ID和次老帧ID计算可用时间范围等分为(n + 1)等份，
     * 这样可保证新插入的帧至少距原有帧前后都留下可供均分的空间
     *
     * @param leftTo 当前最老帧ID（可以是空白帧ID）
     * @param rightTo 当前次老帧ID（次老帧可能为空白帧也可能带有数据）
     * @param claimedUid 当前用户（或者说创建者）的ID
     * @param textMd5List 最新版本的文本列表
     * @return 新生成的帧ID列表
     */
    public static List<String> generateFrameIds(String leftTo, String rightTo, long claimedUid, List<String> textMd5List) {
        if (textMd5List == null || textMd5List.isEmpty()) {
            return Collections.emptyList();
        }

        String leftLimit;
        if (TextUtils.isEmpty(leftTo)) {
            // 如果没有最左侧限制，用0代替
            leftLimit = "0";
        } else {
            // 否则，从给定的最左侧限制中解析出时间戳
            Matcher mLeft = TimeUidPatternOfFrameId.matcher(leftTo);
            if (!mLeft.matches()) {
                throw new IllegalArgumentException("leftTo is not a valid frame id. id1: " + leftTo);
            }

            leftLimit = mLeft.group(1);
        }

        final int length = textMd5List.size();
        final List<String> newFrameIds = new ArrayList<>(length);

        if (TextUtils.isEmpty(rightTo)) {
            // 如果没有次老帧ID（当前文件中只有1帧数据），则每行使用当前时间（运行中自增避免冲突）去生成新ID
            long ts = System.currentTimeMillis();
            // Rows get timestamps 10 ms apart, for example ts, ts+10 and ts+20 for three rows.
            // leftLimit is not used in this branch.
            for (int i = 0; i < length; i++) {
                // 注意：这里不知道最老时间戳前是否有别的行，所以不需要确保不越过最老时间戳
                newFrameIds.add(generateFrameId(ts + i * 10, textMd5List.get(i), claimedUid));
            }
        } else {
            // 否则，从次老的ID中解析出时间戳，结合最老的时间戳，去均分ID之间的可用时间
            Matcher mRight = TimeUidPatternOfFrameId.matcher(rightTo);
            if (!mRight.matches()) {
                throw new IllegalArgumentException("rightTo is not a valid frame id. id1: " + rightTo);
            }

            final String rightLimit = mRight.group(1);

            BigInteger leftV = new BigInteger(leftLimit);
            BigInteger rightV = new BigInteger(rightLimit);
            // With equal digit counts, numeric order matches the string order used by
            // compareFrameId, so the gap can be split directly.
            if (leftLimit.length() == rightLimit.length()) {
                // ID时间戳位数相同的情况下，直接按照时间戳段均分
                generateFrameIdsInRange(length, claimedUid, textMd5List, leftV, rightV, newFrameIds);
            } else {
                if (leftLimit.length() > rightLimit.length()) {
                    // ID时间戳位数不同的情况下
                    // 如果最老帧ID时间戳位数比次老的多，让次老的增加零扩充到相同位数，再做均分
                    rightV = rightV.multiply(BigInteger.valueOf((long) Math.pow(10, leftLimit.length() - rightLimit.length())));
                    generateFrameIdsInRange(length, claimedUid, textMd5List, leftV, rightV, newFrameIds);
                } else if (leftLimit.length() < rightLimit.length()) {
                    // 如果次老的长，让最老的补零扩充到相同位数，再做均分
                    leftV = leftV.multiply(BigInteger.valueOf((long) Math.pow(10, rightLimit.length() - leftLimit.length())));
                    generateFrameIdsInRange(length, claimedUid, textMd5List, leftV, rightV, newFrameIds);
                }
            }
        }

        return newFrameIds;
    }

    private static void generateFrameIdsInRange(int rows, long claimedUid, List<String> textMd5List,
                                                BigInteger leftV, BigInteger rightV,
                                                List<String> newFrameIds) {
        BigInteger range = rightV.subtract(leftV);
        // Both limits are equal here, so a fresh range of 10^(digits of rows) is opened above the
        // scaled left value. For example, with both at 50 and 3 rows, the range is 10, leftV is
        // 500, and the ids are 502, 505 and 507.
        if (range.equals(BigInteger.ZERO)) {
            // 没有可均分的空间时，按行数的位数扩充出一段空间
            int multiplyBy = (int)Math.log10(rows) + 1;
            range = BigInteger.valueOf((long) Math.pow(10, multiplyBy));
            leftV = leftV.multiply(range);
        } else if (range.bitLength() < INT32_BIT_LEN) {
            long rangeI = range.longValue();
            if (rangeI <= rows) {
                // 可能因为时间戳差小于渲染行数，导致后续算法无法执行，先将数据位数补到足够位数
                int multiplyBy = (int)Math.log10(rows / rangeI) + 1;
                if (multiplyBy <= 1) {
                    multiplyBy = 1; // 最少需要进位1
                }

                BigInteger multiply = BigInteger.valueOf((long) Math.pow(10, multiplyBy));
                leftV = leftV.multiply(multiply);
                range = range.multiply(multiply);
            }
        }

        // Row i gets leftV plus the integral part of range / ((rows + 1) / (i + 1)), about range *
        // (i + 1) / (rows + 1). This splits the range into rows + 1 parts so neither limit is
        // reused. For example, range 100 with 3 rows gives offsets 25, 50 and 75.
        for (int i = 0; i < rows; i++) {
            // divisor的分母从1开始
            newFrameIds.add(generateFrameId(new BigDecimal(range)
                    .divideToIntegralValue(BigDecimal.valueOf((rows + 1.0) / (i + 1)))
                    .toBigInteger()
                    .add(leftV).toString(), textMd5List.get(i), claimedUid));
        }
    }

    /**
     * 生成帧ID
     *
     * @param timeIndex 客户端编辑时间，用于排序
     * @param strMD5 当前帧的内容，为空时生成空白帧ID
     * @param uid 创建帧的客户端ID
     * @return 帧ID
     */
    public static String generateFrameId(String timeIndex, String strMD5, long uid) {
        // A null strMD5 throws NullPointerException, and an empty one produces a blank-frame id.
        if (strMD5.isEmpty()) {
            return timeIndex + "_" + uid + "_blank_0_0_0";
        }
        // The given text is hashed with StringUtils.stringToMd5 before being embedded, so the id
        // carries the hash and not the text itself.
        return timeIndex + "_" + uid + "_image_" + StringUtils.stringToMd5(strMD5) + "_0_0_0";
    }

    public static String generateFrameId(long timeIndex, String strMD5, long uid) {
        return generateFrameId(String.valueOf(timeIndex), strMD5, uid);
    }

    public static long getFrameTimeStamp(String id) {
        int idx = id.indexOf("_");
        // An idx of -1 means there is no underscore, and 0 means the timestamp part is empty.
        if (idx < 1) {
            throw new IllegalArgumentException("frame id format is invalid");
        }

        // Long.valueOf throws NumberFormatException when the prefix is not digits or is beyond the
        // long range.
        return Long.valueOf(id.substring(0, idx));
    }

}
