/*
 * Parses a payment result XML into fields and checks its signature. parseXml must run first. It
 * saves the raw content element as text and, as start and end tags toggle the in* flags, copies
 * the text of appId, merTradeNo, paymentInfoId and resultCode inside content, and of sign outside
 * it. verifySign then hashes or MACs the saved content and compares the Base64 result to sign.
 */
package app.response;

import app.media.TextBuilder;
import app.data.AppDataHelper;

import android.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import javax.crypto.Mac;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.crypto.ReprintRequestBuilder;

public final class PaymentResponse {

    /**
     * One flag per recognized tag, set true on its start tag and false on its end tag; nesting is
     * tracked only by name, so a tag name repeated anywhere toggles the same flag.
     */
    public boolean inContent, inChiMessage, inEngMessage, inInternal, inAppId,
            inMerTradeNo, inPaymentInfoId, inResultCode, inSign;

    public boolean signValid;

    public String content, appId, merTradeNo, paymentInfoId, resultCode, sign;

    /**
     * Returns true only when the Base64 text, without line wraps, of the content's UTF-8 bytes
     * equals sign exactly. Mode 1 runs those bytes through the keyed Mac and mode 0 through the
     * MessageDigest. Any other mode, a missing key in mode 1, or any exception, such as a null
     * content or sign, gives false.
     */
    public final boolean verifySign(String secretKey) {
        String signText = null;

        try {
            int signMode = TextBuilder.ordinalOf(2);
            if (signMode != 0) {
                if (signMode != 1) {
                    throw new RuntimeException();
                }
                if (secretKey == null || secretKey.isEmpty()) {
                    throw new RuntimeException();
                }
                // 有私鑰
                ReprintRequestBuilder prtMacBuilder = new ReprintRequestBuilder(secretKey, 2);
                try {
                    byte[] bytes = content.getBytes("UTF-8");
                    signText = Base64.encodeToString(((Mac) prtMacBuilder.mac).doFinal(bytes), Base64.NO_WRAP);
                } catch (UnsupportedEncodingException e) {
                    // If the encoding failed, signText stays null and the comparison below is
                    // false.
                    Exception swallowed = e;
                }

            } else {
                // 無私鑰
                AppDataHelper appDataHelper = new AppDataHelper(28);
                try {
                    byte[] bytes = content.getBytes("UTF-8");
                    signText = Base64.encodeToString(((MessageDigest) appDataHelper.digest).digest(bytes), Base64.NO_WRAP);
                } catch (UnsupportedEncodingException e) {
                    Exception swallowed = e;
                }
            }
            return sign.equals(signText);
        } catch (Exception e) {
            return false;
        }
    }

    public final void setTagState(String tag, boolean state) {
        if (tag.equals("content")) {
            inContent = state;
        } else if (tag.equals("chiMessage")) {
            inChiMessage = state;
        } else if (tag.equals("engMessage")) {
            inEngMessage = state;
        } else if (tag.equals("internal")) {
            inInternal = state;
        } else if (tag.equals("appId")) {
            inAppId = state;
        } else if (tag.equals("merTradeNo")) {
            inMerTradeNo = state;
        } else if (tag.equals("paymentInfoId")) {
            inPaymentInfoId = state;
        } else if (tag.equals("resultCode")) {
            inResultCode = state;
        } else if (tag.equals("sign")) {
            inSign = state;
        }
    }

    public final void parseXml(String xmlString) throws IOException, XmlPullParserException {

        // 只要 xml 是在 <content> </content> 間的內容
        int contentBeginIndex = xmlString.indexOf("<content>");
        // Example: for "<r><content>x</content></r>" begin is 3 and the close tag is at 13, so end
        // is 23 and content is "<content>x</content>", tags included; a missing close tag gives -1
        // + 10 = 9, which the check below rejects.
        int contentEndIndex = xmlString.indexOf("</content>", contentBeginIndex) + 10;
        if (contentBeginIndex < 0 || contentEndIndex < 10) {
            throw new XmlPullParserException("content element not found");
        }
        content = xmlString.substring(contentBeginIndex, contentEndIndex);

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        // XmlPullParser 是針對 XML 的內存量低且效能高的解析器
        XmlPullParser xpp = factory.newPullParser();

        // The whole string is parsed, not just content, so a sign element outside content is still
        // found.
        xpp.setInput(new StringReader(xmlString));
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_TAG:
                    setTagState(xpp.getName(), true);
                    break;

                case XmlPullParser.END_TAG:
                    setTagState(xpp.getName(), false);
                    break;

                default:
                    break;

                case XmlPullParser.TEXT:
                    String text = xpp.getText();

                    // Message and internal text is skipped even though it lies inside content, and
                    // sign is read only outside content.
                    if (inContent) {
                        if (inChiMessage || inEngMessage || inInternal) {
                            // do nothing
                        } else if (inAppId) {
                            appId = text;
                        } else if (inMerTradeNo) {
                            merTradeNo = text;
                        } else if (inPaymentInfoId) {
                            paymentInfoId = text;
                        } else if (inResultCode) {
                            resultCode = text;
                        }
                    } else if (inSign) {
                        sign = text;
                    }

                    break;
            }

            eventType = xpp.next();
        }
    }
}
