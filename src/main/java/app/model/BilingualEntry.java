package app.model;

import app.model2.AppUtils;

/**
 * An entry with an English name and a name in the app's other language.
 */
public abstract class BilingualEntry
{
    public final String nameEn;
    public final String nameZh;
    public final int    id;
    public int          sortOrder;
    public final String remark;
    /** The school code of a student or parent, the same text as remark. */
    public final String schoolCode;

    /**
     * code becomes sortOrder, the only field here that can change later, and detail becomes
     * remark.
     */
    public BilingualEntry(final int      id,
                   final int      code,
                   final String   ch,
                   final String   en,
                   final String   detail)
    {
        this.nameZh    = ch;
        this.nameEn    = en;
        this.id        = id;
        this.sortOrder = code;
        this.remark  = detail;
        this.schoolCode = detail;
    }

    /**
     * Return the English name if the app language is English, otherwise
     * the other one.
     */
    public final String
    getLocalizedTitle()
    {
        final String lc = AppUtils.getAppLanguage();
        // Only the exact code "en" selects nameEn; any other code returns nameZh.
        return lc.equals("en") ? nameEn : nameZh;
    }
}
