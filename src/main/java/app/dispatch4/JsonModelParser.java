package app.dispatch4;

import app.model.SchoolInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON arrays of the web services into model objects.
 */
public class JsonModelParser {

    public final int kind;

    public JsonModelParser(int kind) {
        this.kind = kind;
    }

    /**
     * The schools of the central list ({SchoolCode, NameEn, NameCh, SchoolType, Region,
     * IntranetURL}). A school missing one of these fields ends the parse; the schools read before
     * it are returned.
     */
    public ArrayList<SchoolInfo> parseSchools(JSONArray schools) {
        ArrayList<SchoolInfo> list = new ArrayList<>();
        try {
            for (int i = 0; i < schools.length(); i++) {
                JSONObject school = schools.getJSONObject(i);
                list.add(new SchoolInfo(school.getString("SchoolCode"), school.getString("NameEn"),
                        school.getString("NameCh"), school.getString("SchoolType"),
                        school.getString("Region"), school.getString("IntranetURL")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
