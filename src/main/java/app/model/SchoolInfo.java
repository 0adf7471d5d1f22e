package app.model;

/**
 * One school of the central school list (table school_info).
 */
public class SchoolInfo {

    public String schoolCode;

    public String chineseName;

    public String englishName;

    public String schoolType;

    public String region;

    /** The school's IntranetURL, ending with a slash; its web service is at eclassappapi/index.php. */
    public String intranetUrl;

    public SchoolInfo() {}

    public SchoolInfo(String schoolCode, String englishName, String chineseName, String schoolType, String region, String intranetUrl) {
        this.schoolCode = schoolCode;
        this.englishName = englishName;
        this.chineseName = chineseName;
        this.schoolType = schoolType;
        this.region = region;
        this.intranetUrl = intranetUrl;
    }
}
