/*
 * Extends BilingualEntry with a second name pair, detail and note texts, a second sort order, a
 * type code and a level, and picks the second name by app language.
 */
package app.model;

import app.model2.AppUtils;

/**
 * A bilingual entry with a second pair of names, details and notes.
 */
public final class BilingualItem
        extends BilingualEntry
{
    public int    level;
    public String detailZh;
    public String detailEn;
    public String nameZh2;
    public String nameEn2;
    public String noteZh;
    public String noteEn;
    public int    sortOrder2;
    public int    typeCode;

    /**
     * The argument order differs from the short constructor, with the two names before the id and
     * code here. Only the first five values reach BilingualEntry; the rest fill this class's own
     * fields.
     */
    public BilingualItem(final String   ch,
                  final String   en,
                  final int      id,
                  final int      code,
                  final String   detail,
                  final String   zh2,
                  final String   en2,
                  final int      code2,
                  final int      type,
                  final String   dCH,
                  final String   dEN,
                  final int      level,
                  final String   noteCH,
                  final String   noteEN)
    {
        super(id, code, ch, en, detail);

        this.nameEn2 = zh2;
        this.nameZh2 = en2;
        this.sortOrder2 = code2;
        this.typeCode = type;
        this.detailEn = dCH;
        this.detailZh = dEN;
        this.level = level;
        this.noteZh = noteCH;
        this.noteEn = noteEN;
    }

    /**
     * Leaves every field of this class at its default, so getLocalizedName returns null.
     */
    public BilingualItem(
            final int            id,
            final int            code,
            final String         ch,
            final String         en,
            final String         detail)
    {
        super(id, code, ch, en, detail);
    }

    /**
     * Return the English second name if the app language is English,
     * otherwise the other one.
     */
    public final String
    getLocalizedName()
    {
        // Any language code other than exactly "en" selects nameZh2, and the result must be
        // non-null because equals is called on it.
        final String lc = AppUtils.getAppLanguage();
        return lc.equals("en") ? nameEn2 : nameZh2;
    }
}
