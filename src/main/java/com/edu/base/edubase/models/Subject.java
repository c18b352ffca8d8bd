/*
 * Enumerates school subjects, each with a numeric code for storage and exchange and a string
 * resource for its display text. A static block fills codeMap when the class loads, so codeOf can
 * turn a code back into a constant. descOf and getDescs build their lookups on their first call,
 * using getDesc. getResourceId picks per-subject drawables and colors and packs them into a
 * ResourceId. Codes are not ordinals: Physics has code 4 but ordinal 3, so stored values should go
 * through getCode and codeOf.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.adapters.IntEnumAdapter;
import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;

import java.util.HashMap;
import java.util.Map;

public enum Subject implements MinifyDisabledObject
{

    Chinese(1, R.string.chinese),
    Mathematics(2, R.string.mathematics),
    English(3, R.string.english),
    Physics(4, R.string.physics),
    Chemistry(5, R.string.chemistry),
    Biology(6, R.string.biology),
    Geography(7, R.string.geography),
    Politics(8, R.string.politics),
    History(9, R.string.history),
    MathOlympic(10, R.string.subject_olympic_math),
    Science(11, R.string.subject_science),
    Reserved2(12, R.string.subject_reserved2),
    Reserved3(13, R.string.subject_reserved3),
    Reserved4(14, R.string.subject_reserved4),
    Reserved5(15, R.string.subject_reserved5),
    Reserved6(16, R.string.subject_reserved6),
    Reserved7(17, R.string.subject_reserved7),
    /**
     * All lies far outside the 1 to 17 range with code 60000. It is looked up like any other code
     * but gets no artwork of its own in getResourceId.
     */
    All(60000, R.string.subject_all);

    /**
     * Filled once in the static block and keyed by code. Each code must stay unique, or a later
     * constant would replace an earlier one in the map.
     */
    private static final Map<Integer, Subject> codeMap = new HashMap<>();
    /**
     * Stays empty until the first descOf call fills it from each constant's display text.
     */
    private static final Map<String, Subject> descMap = new HashMap<>();
    /**
     * Built on the first getDescs call and returned as is afterwards, so its order is declaration
     * order.
     */
    private static String[] descs = null;

    static
    {
        for (Subject subject : Subject.values())
        {
            codeMap.put(subject.getCode(), subject);
        }
    }

    private final int mCode;
    private final int mResId;

    Subject(int code, int resId)
    {
        this.mCode = code;
        this.mResId = resId;
    }

    public static String[] getDescs()
    {
        // The array is built only once, and later calls hand back that same array object. Index i
        // holds the text of the constant with ordinal i, so descs[1] is the text for Mathematics.
        if (descs == null)
        {
            descs = new String[values().length];
            int i = 0;
            for (Subject subject : values())
            {
                descs[i] = subject.getDesc();
                i++;
            }
        }

        return descs;
    }

    public static Subject descOf(String desc)
    {
        // The map is filled on first use. If two constants resolve to the same text, the later one
        // in declaration order keeps the key. Text that matches no constant returns null.
        if (descMap.isEmpty())
        {
            for (Subject subject : values())
            {
                descMap.put(subject.getDesc(), subject);
            }
        }

        return descMap.get(desc);
    }

    public String getDesc()
    {
        // Only a positive resource id is looked up. If the lookup throws, the stack trace is
        // printed and control falls through to the fallback.
        if (mResId > 0)
        {
            try
            {
                return BaseSharedObjects.INSTANCE.getString(mResId);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // The fallback is the enum name from Enum.toString, so Reserved2 yields "Reserved2".
        return super.toString();
    }

    public ResourceId getResourceId()
    {
        // Subjects without their own artwork keep the default thumbnail and no color or corner marks
        int res = R.drawable.review_default;
        int resMask = 0;
        int bgRes = 0;
        int thumbRes = 0;
        // Reserved2 to Reserved7 and All reach the default branch. They keep review_default and
        // get zero for mask, color and preview.
        switch (this)
        {
            case Mathematics:
            {
                bgRes = R.color.subject_math_bg;
                resMask = R.drawable.corner_mark_math;
                res = R.drawable.mathematics;
                thumbRes = R.drawable.icon_corner_math;
                break;
            }
            case Physics:
            {
                bgRes = R.color.subject_physics_bg;
                resMask = R.drawable.corner_mark_physics;
                res = R.drawable.physics;
                thumbRes = R.drawable.icon_corner_physics;
                break;
            }
            case Chemistry:
            {
                bgRes = R.color.subject_chemistry_bg;
                resMask = R.drawable.corner_mark_chemistry;
                res = R.drawable.chemistry;
                thumbRes = R.drawable.icon_corner_chemistry;
                break;
            }
            case Chinese:
            {
                bgRes = R.color.subject_chinese_bg;
                resMask = R.drawable.corner_mark_chinese;
                res = R.drawable.chinese;
                thumbRes = R.drawable.icon_corner_chinese;
                break;
            }
            case English:
            {
                bgRes = R.color.subject_english_bg;
                resMask = R.drawable.corner_mark_english;
                res = R.drawable.english;
                thumbRes = R.drawable.icon_corner_english;
                break;
            }
            case Science:
            {
                bgRes = R.color.subject_science_bg;
                resMask = R.drawable.corner_mark_science;
                res = R.drawable.science;
                thumbRes = R.drawable.icon_corner_science;
                break;
            }
            case MathOlympic:
            {
                bgRes = R.color.subject_math_olympic_bg;
                resMask = R.drawable.corner_mark_math_olympic;
                res = R.drawable.math_olympic;
                // MathOlympic has its own artwork but still gets a corner preview of 0.
                thumbRes = 0;
                break;
            }
            case Biology:
            {
                resMask = R.drawable.corner_mark_biology;
                bgRes = R.color.subject_biology_bg;
                res = R.drawable.biology;
                thumbRes = R.drawable.icon_corner_biology;
                break;
            }
            case Geography:
            {
                resMask = R.drawable.corner_mark_geography;
                bgRes = R.color.subject_geography_bg;
                res = R.drawable.geography;
                thumbRes = R.drawable.icon_corner_geography;
                break;
            }
            case Politics:
            {
                resMask = R.drawable.corner_mark_politics;
                bgRes = R.color.subject_politics_bg;
                res = R.drawable.politics;
                thumbRes = R.drawable.icon_corner_politics;
                break;
            }
            case History:
            {
                resMask = R.drawable.corner_mark_history;
                bgRes = R.color.subject_history_bg;
                res = R.drawable.history;
                thumbRes = R.drawable.icon_corner_history;
                break;
            }
            default:
            {
                break;
            }
        }
        // The arguments map resMask to cornerMask, res to thumbNail, bgRes to color and thumbRes
        // to cornerPreview. The local names differ from the field names, so keep this order when
        // editing.
        return new ResourceId(resMask, res, bgRes, thumbRes);
    }

    /**
     * Tagged for IntEnumAdapter as the code-to-constant method. Unknown codes return null:
     * codeOf(18) gives null, while codeOf(60000) gives All.
     */
    @IntEnumAdapter.Access(type = IntEnumAdapter.Method.CodeOf)
    public static Subject codeOf(int subjectId)
    {
        return codeMap.get(subjectId);
    }

    /**
     * Tagged for IntEnumAdapter as the constant-to-code method that codeOf reverses.
     */
    @IntEnumAdapter.Access(type = IntEnumAdapter.Method.GetCode)
    public int getCode() {
        return mCode;
    }


    /**
     * Fixed set of resource ids for one subject, where a zero field means that subject has no such
     * resource.
     */
    public static class ResourceId
    {
        public final int cornerMask;
        public final int thumbNail;
        public final int color;
        public final int cornerPreview;

        public ResourceId(int cornerMask, int thumbNail, int color, int cornerPreview)
        {
            this.color = color;
            this.cornerMask = cornerMask;
            this.thumbNail = thumbNail;
            this.cornerPreview = cornerPreview;
        }

    }


}
