// Stand-in for the wallet-payment SDK's answer parser (vendor SDK, not served): reads the XML
// answer's Code, Data, Package, Activity, Reference, Status and Signature. The stand-in gateway
// signs nothing, so verify never accepts an answer: a payment through it stays unpaid.
package parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class ResultXmlParser {
    public boolean inResultTag, inCodeTag, inMessageTag, inDataTag, inPackageTag, inActivityTag,
            inReferenceTag, inStatusTag, inSignatureTag;
    public boolean success;
    public String resultCode;
    public String message;
    public String intentData;
    public String packageName;
    public String activityName;
    public String reference;
    public String status;
    public String signature;

    public void parse(String body) throws XmlPullParserException, IOException {
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader(body));
        String tag = null;
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = xml.getName();
                if ("Result".equals(tag)) inResultTag = true;
            } else if (event == XmlPullParser.END_TAG) {
                if ("Result".equals(xml.getName())) inResultTag = false;
                tag = null;
            } else if (event == XmlPullParser.TEXT && tag != null) {
                String text = xml.getText().trim();
                switch (tag) {
                    case "Code": resultCode = text; break;
                    case "Message": message = text; break;
                    case "Data": intentData = text; break;
                    case "Package": packageName = text; break;
                    case "Activity": activityName = text; break;
                    case "Reference": reference = text; break;
                    case "Status": status = text; break;
                    case "Signature": signature = text; break;
                    default: break;
                }
            }
        }
        success = resultCode != null;
    }

    public boolean verify(String merchantKey) {
        return false;
    }
}
