// Stand-in for the Alipay SDK demo's PayResult: reads the "resultStatus={..};result={..};memo={..}"
// text that PayTask.pay returns.
package B2;

public class PayResult {
    public String status;
    public String result;
    public String memo;

    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        for (String field : raw.split(";")) {
            if (field.startsWith("resultStatus")) {
                status = parseField(field, "resultStatus");
            } else if (field.startsWith("result")) {
                result = parseField(field, "result");
            } else if (field.startsWith("memo")) {
                memo = parseField(field, "memo");
            }
        }
    }

    /** The text between "key={" and the last "}" of field. */
    public static String parseField(String field, String key) {
        String prefix = key + "={";
        return field.substring(field.indexOf(prefix) + prefix.length(), field.lastIndexOf("}"));
    }
}
