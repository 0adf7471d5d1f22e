// Stand-in for the Alipay SDK's stored statistics records (its minified class): record key to
// record text, in the order they were read.
package app.common;

import java.util.LinkedHashMap;

public class EntryMap {
    public final LinkedHashMap<String, String> entries = new LinkedHashMap<>();
}
