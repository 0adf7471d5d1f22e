/*
 * Maps symptom key strings to localized names from string resources, in the order set by
 * symptomKeys. getSymptomName turns an index into a key, and lookupSymptomName compares that key
 * with each entry in turn.
 */
package app.model;

import android.content.Context;

import com.ralravik.eclass.R;

public final class SymptomType
{
    /**
     * Fourteen keys, where each position picks one resource, so reordering or inserting shifts
     * every later mapping.
     */
    public static final String[] symptomKeys = new String[]
    { "fever", "tired", "headache", "eyedischarge", "runnynose",
            "mouthblisters", "cough", "vomiting", "cold", "sorethroat", "rash",
            "diarrhea", "limbsblisters", "other" };

    /**
     * An instance pair of label and key that the static lookups do not use.
     */
    public String label;
    public String key;

    /**
     * The index must be 0 to 13, otherwise the array access throws; for example, index 6 reads
     * "cough" and returns the symptom_7 text.
     */
    public static String getSymptomName(int index, Context ctx)
    {
        return lookupSymptomName(ctx, symptomKeys[index]);
    }

    /**
     * Matching is exact and case-sensitive. An unknown key returns an empty string and a null key
     * throws. "other" at index 13 maps to other_symptom instead of a numbered resource.
     */
    public static String lookupSymptomName(
            final Context context,
            final String  chineseName)
    {
        final String translatedName;
        if(chineseName.equals(symptomKeys[0]))
            translatedName = context.getString(R.string.symptom_1);
        else if (chineseName.equals(symptomKeys[1]))
            translatedName = context.getString(R.string.symptom_2);
        else if (chineseName.equals(symptomKeys[2]))
            translatedName = context.getString(R.string.symptom_3);
        else if (chineseName.equals(symptomKeys[3]))
            translatedName = context.getString(R.string.symptom_4);
        else if (chineseName.equals(symptomKeys[4]))
            translatedName = context.getString(R.string.symptom_5);
        else if (chineseName.equals(symptomKeys[5]))
            translatedName = context.getString(R.string.symptom_6);
        else if (chineseName.equals(symptomKeys[6]))
            translatedName = context.getString(R.string.symptom_7);
        else if (chineseName.equals(symptomKeys[7]))
            translatedName = context.getString(R.string.symptom_8);
        else if (chineseName.equals(symptomKeys[8]))
            translatedName = context.getString(R.string.symptom_9);
        else if (chineseName.equals(symptomKeys[9]))
            translatedName = context.getString(R.string.symptom_10);
        else if (chineseName.equals(symptomKeys[10]))
            translatedName = context.getString(R.string.symptom_11);
        else if (chineseName.equals(symptomKeys[11]))
            translatedName = context.getString(R.string.symptom_12);
        else if (chineseName.equals(symptomKeys[12]))
            translatedName = context.getString(R.string.symptom_13);
        else if (chineseName.equals(symptomKeys[13]))
            translatedName = context.getString(R.string.other_symptom);
        else
            translatedName = "";

        return translatedName;
    }
}
