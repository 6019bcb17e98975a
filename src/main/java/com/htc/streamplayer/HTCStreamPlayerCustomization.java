/*
 * Loads streaming defaults from an XML file chosen by the current operator's numeric code and
 * exposes them as one DefaultSetting. getDefaultSetting parses on first use. parseDefaultSetting
 * picks the operator file, or default.xml when it is absent, and feeds it through SAX to
 * MyXMLHandler. The handler raises a flag at each recognized start tag, gathers the element's
 * text, and at the end tag writes that text into the static mDefaultSetting. The text goes either
 * into typed fields or into index-aligned name and value lists. Because the result is static, all
 * instances share it, and once it is set no instance parses again.
 */
package com.htc.streamplayer;

import android.os.SystemProperties;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class HTCStreamPlayerCustomization {
    /**
     * File URL prefix under which both the operator file and the default.xml fallback are looked
     * up; parseDefaultSetting appends the file name.
     */
    private static String DEFAULT_SETTING_PATH = "file:///system/customize/MNS/";
    private static final String TAG = "HTCStreamPlayerCustomization";
    /**
     * Static, and written directly by MyXMLHandler. It stays null until a function element with a
     * recognized name is seen, and while it is null getDefaultSetting retries the parse on every
     * call.
     */
    public static DefaultSetting mDefaultSetting = null;

    /**
     * Returns null when no file could be read or when none of the recognized function elements
     * appeared in it.
     */
    public DefaultSetting getDefaultSetting() {
        if(null==mDefaultSetting) {
            parseDefaultSetting();
        }
        return mDefaultSetting;
    }

    private void parseDefaultSetting() {
        String path = "";
        String mnsnumber;
        try {
            mnsnumber = SystemProperties.get("gsm.operator.numeric");
            path = (DEFAULT_SETTING_PATH + mnsnumber) + ".xml";

            // path is a file URL, so check the plain file path it points to
            File ff = new File(new URL(path).getPath());
            // An existing operator file is kept. Otherwise, or if building the URL throws, the
            // shared default.xml is parsed instead.
            if (ff.exists()) {
                path = (DEFAULT_SETTING_PATH + mnsnumber) + ".xml";
            } else {
                path = DEFAULT_SETTING_PATH + "default.xml";
            }
        } catch (Exception e) {
            path = DEFAULT_SETTING_PATH + "default.xml";
        }

        // Any failure here, such as a missing default.xml, an I/O error or malformed XML, is
        // logged and dropped. Whatever the handler had already stored before the failure is kept.
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handler matches localName, which only a namespace-aware parser fills in;
            // Android's parser is one by default, a plain JAXP factory is not.
            spf.setNamespaceAware(true);

            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();

            URL sourceUrl = new URL(path);

            // Create the Handler to handle each of the XML tags.
            MyXMLHandler myXMLHandler = new MyXMLHandler();
            xr.setContentHandler(myXMLHandler);

            // the parser detects the encoding itself
            InputStream in = sourceUrl.openStream();
            try {
                xr.parse(new InputSource(in));
            } finally {
                // Closed in finally, so the stream is released even when parse throws.
                in.close();
            }
        } catch (Exception e) {
            LOG.I(TAG, "XML Pasing Excpetion = " + e);

        }

    }

    /**
     * Raises one flag per recognized item in startElement, gathers the item's text in characters,
     * and in endElement routes that text by the flag and clears it. For list items the name is
     * appended at the start tag and the value at the end tag. This pairing keeps the two lists the
     * same length.
     */
    public class MyXMLHandler extends DefaultHandler {
        /**
         * True from a start tag until the first text chunk arrives; while true, characters begins
         * a new value instead of appending to the old one.
         */
        boolean currentElement = false;
        String currentValue = null;
        private boolean bInText = false;
        private boolean bInternetWarning = false;
        private boolean bAutoclose = false;
        private boolean bDefaultAPN = false;
        private boolean bDefaultRTSPProxyIP = false;
        private boolean bDefaultRTSPProxyPort = false;
        private boolean bDefaultHTTPProxyIP = false;
        private boolean bDefaultHTTPProxyPort = false;
        private boolean bUDPFrom = false;
        private boolean bUDPTo = false;
        /**
         * Set for an item whose name was already appended in startElement and whose value
         * endElement must still append.
         */
        private boolean bRTSPSettings = false;
        /**
         * True inside an accepted ua_profile function until its first item named value.
         */
        private boolean bUAProfile = false;

        /**
         * Once a wapprofile item has been seen, later ua_profile functions and their value items
         * are ignored.
         */
        private boolean bWAPProfileSet = false;
        /**
         * bWAPProfileValue and bUserAgentValue mark text that may hold a version placeholder,
         * which endElement replaces. bUAProfileValue marks the accepted value item of a ua_profile
         * function.
         */
        private boolean bWAPProfileValue = false;
        private boolean bUAProfileValue = false;
        private boolean bUserAgentValue = false;

        @Override
        public void startElement(String namespaceURI, String localName, String qName,
                Attributes atts) throws SAXException {
            currentElement = true;
            if (localName != null) {
                // Three function names create mDefaultSetting when it is missing. Item handling
                // and endElement write into that object, so it has to exist before the first
                // recognized item.
                if (localName.equals("function")) {
                    if (atts != null) {
                        String nameValue = atts.getValue("name");
                        if (nameValue != null) {
                            // ua_profile is accepted only before any wapprofile item, so a
                            // wapprofile seen earlier wins over a later ua_profile.
                            if (nameValue.equals("ua_profile") && false == bWAPProfileSet) {
                                if (null == mDefaultSetting) {
                                    mDefaultSetting = new DefaultSetting();
                                }
                                bUAProfile = true;
                            } else if (nameValue.equals("HtcStreamPlayer")
                                    || nameValue.equals("rtsp")) {
                                if (null == mDefaultSetting) {
                                    mDefaultSetting = new DefaultSetting();
                                }
                            }
                        }
                    }
                } else if (localName.equals("item")) {
                    if (atts != null) {
                        String nameValue = atts.getValue("name");
                        if (nameValue != null) {
                            // The name tests run in order and the first match wins. The default_*
                            // proxy names are matched here, so endElement stores each of them both
                            // in a typed field and as a name/value pair.
                            if (nameValue.equals("autoclose")) {
                                bAutoclose = true;
                            } else if (nameValue.equals("internetwarning")) {
                                bInternetWarning = true;
                            } else if (nameValue.equals("default_apn")) {
                                bDefaultAPN = true;
                            } else if (nameValue.equals("default_rtsp_proxy_ip")) {
                                bDefaultRTSPProxyIP = true;
                            } else if (nameValue.equals("default_rtsp_proxy_port")) {
                                bDefaultRTSPProxyPort = true;
                            } else if (nameValue.equals("default_http_proxy_ip")) {
                                bDefaultHTTPProxyIP = true;
                            } else if (nameValue.equals("default_http_proxy_port")) {
                                bDefaultHTTPProxyPort = true;
                            } else if (nameValue.equals("udp_port_range_from")) {
                                bUDPFrom = true;
                            } else if (nameValue.equals("udp_port_range_to")) {
                                bUDPTo = true;
                            } else if (true == bUAProfile && nameValue.equals("value")) {
                                // Because, we must have only one wap value.
                                bUAProfile = false;
                                if (false == bWAPProfileSet) {
                                    bUAProfileValue = true;
                                }
                            } else if ((nameValue.equals("minudpport"))
                                    || (nameValue.equals("maxudpport"))
                                    || (nameValue.equals("buffertime"))
                                    || (nameValue.equals("rtspuseragent"))
                                    || (nameValue.equals("wapprofile"))
                                    || (nameValue.equals("rtspproxyip"))
                                    || (nameValue.equals("rtspproxyport"))
                                    || (nameValue.equals("httpproxyip"))
                                    || (nameValue.equals("httpproxyport"))
                                    || (nameValue.equals("default_http_proxy_ip"))
                                    || (nameValue.equals("default_http_proxy_port"))
                                    || (nameValue.equals("default_rtsp_proxy_ip"))
                                    || (nameValue.equals("default_rtsp_proxy_port"))
                                    || (nameValue.equals("rtsptimeout"))
                                    || (nameValue.equals("rtptimeout"))
                                    || (nameValue.equals("rtspkeepaliveinterval"))
                                    || (nameValue.equals("rtcpreportinterval"))) {
                                if (nameValue.equals("default_http_proxy_ip")) {
                                    mDefaultSetting.addSettingName("httpproxyip");
                                } else if (nameValue.equals("default_http_proxy_port")) {
                                    mDefaultSetting.addSettingName("httpproxyport");
                                } else if (nameValue.equals("default_rtsp_proxy_ip")) {
                                    mDefaultSetting.addSettingName("httpproxyip");
                                } else if (nameValue.equals("default_rtsp_proxy_port")) {
                                    mDefaultSetting.addSettingName("httpproxyport");
                                } else {
                                    if (nameValue.equals("wapprofile")) {
                                        // Blocks any later ua_profile and marks this text for
                                        // %CDMA_ROM_VERSION% replacement.
                                        bWAPProfileSet = true;
                                        bWAPProfileValue = true;
                                    } else if (nameValue.equals("rtspuseragent")) {
                                        bUserAgentValue = true;
                                    }
                                    mDefaultSetting.addSettingName(nameValue);
                                }
                                bRTSPSettings = true;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Runs for every end tag, including those of function elements, but an item's own end tag
         * arrives first and consumes its flag. Only the first raised flag in this chain is read;
         * each item raises at most one of them.
         */
        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {
            currentElement = false;
            bInText = false;
            // internetwarning, autoclose, the APN and the UDP range only set typed fields and
            // never enter the name and value lists.
            if (bInternetWarning) {
                bInternetWarning = false;
                mDefaultSetting.setInternetWarning(currentValue);
            } else if (bAutoclose) {
                bAutoclose = false;
                mDefaultSetting.setAutoClose(currentValue);
            } else if (bDefaultAPN) {
                bDefaultAPN = false;
                mDefaultSetting.setAPN(currentValue);
            } else if (bDefaultRTSPProxyIP) {
                bDefaultRTSPProxyIP = false;
                mDefaultSetting.setRTSPProxyIP(currentValue);
                mDefaultSetting.addSettingName("rtspproxyip");
                mDefaultSetting.addSettingValue(currentValue);
            } else if (bDefaultRTSPProxyPort) {
                bDefaultRTSPProxyPort = false;
                mDefaultSetting.setRTSPProxyPort(currentValue);
                mDefaultSetting.addSettingName("rtspproxyport");
                mDefaultSetting.addSettingValue(currentValue);
            } else if (bDefaultHTTPProxyIP) {
                bDefaultHTTPProxyIP = false;
                mDefaultSetting.setHTTPProxyIP(currentValue);
                mDefaultSetting.addSettingName("httpproxyip");
                mDefaultSetting.addSettingValue(currentValue);
            } else if (bDefaultHTTPProxyPort) {
                bDefaultHTTPProxyPort = false;
                mDefaultSetting.setHTTPProxyPort(currentValue);
                mDefaultSetting.addSettingName("httpproxyport");
                mDefaultSetting.addSettingValue(currentValue);
            } else if (bUDPFrom) {
                bUDPFrom = false;
                mDefaultSetting.setUDPFrom(currentValue);
            } else if (bUDPTo) {
                bUDPTo = false;
                mDefaultSetting.setUDPTo(currentValue);
            } else if (bUAProfileValue) {
                bUAProfileValue = false;
                mDefaultSetting.addSettingName("wapprofile");
                String value = currentValue;
                if (value.contains("%CDMA_ROM_VERSION%")) {
                    String newromver = SystemProperties.get("ro.product.version", "0.31.651.1");
                    newromver = newromver.replace(".", "");
                    String newvalue = value.replace("%CDMA_ROM_VERSION%", newromver);
                    mDefaultSetting.addSettingValue(newvalue);
                } else {
                    mDefaultSetting.addSettingValue(value);
                }
            } else if (bRTSPSettings) {
                bRTSPSettings = false;
                if (bWAPProfileValue && currentValue.contains("%CDMA_ROM_VERSION%")) {
                    bWAPProfileValue = false;
                    String newromver = SystemProperties.get("ro.product.version", "0.31.651.1");
                    newromver = newromver.replace(".", "");
                    String newvalue = currentValue.replace("%CDMA_ROM_VERSION%", newromver);
                    mDefaultSetting.addSettingValue(newvalue);
                } else if (bUserAgentValue && currentValue.contains("%ROM_VERSION%")) {
                    bUserAgentValue = false;
                    String romversion = SystemProperties.get("ro.build.version.release", "2.3.3");
                    String newvalue = currentValue.replace("%ROM_VERSION%", romversion);
                    mDefaultSetting.addSettingValue(newvalue);
                } else {
                    mDefaultSetting.addSettingValue(currentValue);
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // The first chunk after a start tag starts the text, and the chunks SAX may split it
            // into, as at an entity reference, are joined to it until the end tag. An element with
            // no text leaves the previous element's text in currentValue.
            if (currentElement) {
                currentValue = new String(ch, start, length);
                currentElement = false;
                bInText = true;
            } else if (bInText) {
                currentValue += new String(ch, start, length);
            }
        }
    }

    /**
     * Result of one parse. It holds typed fields for the switches, the APN, the UDP range and the
     * default proxies, plus parallel name and value lists for a consumer to walk pairwise. Each
     * field keeps its initial value unless the file supplies the item.
     */
    public class DefaultSetting {
        private boolean mInternetWarning = false;
        private boolean mAutoclose = true;
        private int mUDPFrom = 1024;
        private int mUDPTo = 65536;
        private String mAPN = "";
        private String mRTSPProxyIP = "";
        private int mRTSPProxyPort = 0;
        private String mHTTPProxyIP = "";
        private int mHTTPProxyPort = 0;
        /**
         * Entry i of mSettingName pairs with entry i of mSettingValue, and duplicates are kept in
         * file order. The getters return these lists themselves, so a caller's changes show up
         * here.
         */
        private ArrayList<String> mSettingName = new ArrayList<String>();
        private ArrayList<String> mSettingValue = new ArrayList<String>();

        public void addSettingName(String value) {
            mSettingName.add(value);
        }

        public void addSettingValue(String value) {
            mSettingValue.add(value);
        }

        public ArrayList<String> getSettingName() {
            return mSettingName;
        }

        public ArrayList<String> getSettingValue() {
            return mSettingValue;
        }

        public boolean getAutoClose() {
            return mAutoclose;
        }

        /**
         * Case-insensitive: TRUE or true gives true, and anything else, such as yes or 1, gives
         * false. The value must not be null.
         */
        public void setAutoClose(String value) {
            if (value.equalsIgnoreCase("true")) {
                mAutoclose = true;
            } else {
                mAutoclose = false;
            }
        }

        public boolean getInternetWarning() {
            return mInternetWarning;
        }

        public void setInternetWarning(String value) {
            if (value.equalsIgnoreCase("true")) {
                mInternetWarning = true;
            } else {
                mInternetWarning = false;
            }
        }

        public int getUDPFrom() {
            return mUDPFrom;
        }

        /**
         * Text that Integer.parseInt rejects, such as "abc", " 80" with a space, or null, is
         * ignored and the previous value stays.
         */
        public void setUDPFrom(String value) {
            try {
                mUDPFrom = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }

        public int getUDPTo() {
            return mUDPTo;
        }

        public void setUDPTo(String value) {
            try {
                mUDPTo = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }

        public String getAPN() {
            return mAPN;
        }

        public void setAPN(String value) {
            mAPN = value;
        }

        public String getRTSPProxyIP() {
            return mRTSPProxyIP;
        }

        public void setRTSPProxyIP(String value) {
            mRTSPProxyIP = value;
        }

        public int getRTSPProxyPort() {
            return mRTSPProxyPort;
        }

        /**
         * Unparsable text keeps the previous port, 0 by default, as in setUDPFrom.
         */
        public void setRTSPProxyPort(String value) {
            try {
                mRTSPProxyPort = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }

        public String getHTTPProxyIP() {
            return mHTTPProxyIP;
        }

        public void setHTTPProxyIP(String value) {
            mHTTPProxyIP = value;
        }

        public int getHTTPProxyPort() {
            return mHTTPProxyPort;
        }

        public void setHTTPProxyPort(String value) {
            try {
                mHTTPProxyPort = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
    }
}
