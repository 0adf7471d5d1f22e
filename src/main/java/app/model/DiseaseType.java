/*
 * Maps disease key strings to localized names from string resources. diseaseKeys fixes the order:
 * getDiseaseName turns an index into a key, and lookupDiseaseName compares that key against each
 * entry in turn and returns the matching resource text.
 */
package app.model;

import android.content.Context;

import com.ralravik.eclass.R;

public final class DiseaseType
{
    /**
     * Twelve keys, where each position decides which disease resource the key maps to, so
     * reordering changes every lookup.
     */
    public static final String[] diseaseKeys =
        {
                "urti",
                "lrti",
                "gastroenteritis",
                "foot and mouth disease",
                "chicken pox",
                "acute conjunctivitis",
                "scarlet fever",
                "mumps",
                "measles",
                "rubella",
                "no consultation",
                "other"
        };

    public String label;
    public String key;

    /**
     * The index must be 0 to 11, otherwise the array access throws; for example, index 4 reads
     * "chicken pox" and returns the disease_5 text.
     */
    public static String getDiseaseName(
            int        index,
            Context ctx)
    {
        return lookupDiseaseName(ctx, diseaseKeys[index]);
    }

    /**
     * Matching is exact and case-sensitive. An unknown key returns an empty string and a null key
     * throws. The last key, "other", maps to other_disease instead of a numbered resource.
     */
    public static String lookupDiseaseName(
            final Context context,
            final String  chineseName)
    {
        final String translatedName;
        if(chineseName.equals(diseaseKeys[0]))
            translatedName = context.getString(R.string.disease_1);
        else if (chineseName.equals(diseaseKeys[1]))
            translatedName = context.getString(R.string.disease_2);
        else if (chineseName.equals(diseaseKeys[2]))
            translatedName = context.getString(R.string.disease_3);
        else if (chineseName.equals(diseaseKeys[3]))
            translatedName = context.getString(R.string.disease_4);
        else if (chineseName.equals(diseaseKeys[4]))
            translatedName = context.getString(R.string.disease_5);
        else if (chineseName.equals(diseaseKeys[5]))
            translatedName = context.getString(R.string.disease_6);
        else if (chineseName.equals(diseaseKeys[6]))
            translatedName = context.getString(R.string.disease_7);
        else if (chineseName.equals(diseaseKeys[7]))
            translatedName = context.getString(R.string.disease_8);
        else if (chineseName.equals(diseaseKeys[8]))
            translatedName = context.getString(R.string.disease_9);
        else if (chineseName.equals(diseaseKeys[9]))
            translatedName = context.getString(R.string.disease_10);
        else if (chineseName.equals(diseaseKeys[10]))
            translatedName = context.getString(R.string.disease_11);
        else if (chineseName.equals(diseaseKeys[11]))
            translatedName = context.getString(R.string.other_disease);
        else
            translatedName = "";

        return translatedName;
    }
}
