package com.daltedex.presentation.service.config;

import android.util.Xml;

import com.daltedex.presentation.service.action.PresentAction;
import com.daltedex.presentation.service.action.SearchAction;
import com.daltedex.presentation.service.action.SendBroadcastAction;
import com.daltedex.presentation.service.action.SilentUninstallAppAction;
import com.daltedex.presentation.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the promotion rules: &lt;Rules&gt; of &lt;Rule id title text actionConfirm clickClean&gt;, each
 * with one action element, named by its class. A rule that can't be read refuses the whole text.
 */
public class PresentConfigParser {

    /** The text of the current element; the parser is left on its end tag. */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = "";
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        return text;
    }

    public Object parseString(String rules) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(rules));
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Rules");
        List<PresentToast> toasts = new ArrayList<>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            parser.require(XmlPullParser.START_TAG, null, "Rule");
            String id = parser.getAttributeValue(null, "id");
            String title = parser.getAttributeValue(null, "title");
            String text = parser.getAttributeValue(null, "text");
            String confirm = parser.getAttributeValue(null, "actionConfirm");
            boolean clean = "true".equals(parser.getAttributeValue(null, "clickClean"));
            parser.nextTag();
            PresentAction action = action(parser);
            if (parser.getEventType() == XmlPullParser.START_TAG) parser.nextTag();
            parser.require(XmlPullParser.END_TAG, null, action.tag);
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, null, "Rule");
            if (id == null || title == null) throw new XmlPullParserException("rule without id or title");
            toasts.add(new PresentToast(id, title, text, confirm, clean, action));
        }
        return toasts;
    }

    private static PresentAction action(XmlPullParser parser) throws IOException, XmlPullParserException {
        try {
            switch (String.valueOf(parser.getName())) {
                case "SendBroadcastAction":
                    return new SendBroadcastAction(parser);
                case "SearchAction":
                    return new SearchAction(parser);
                case "SilentUninstallAppAction":
                    return new SilentUninstallAppAction(parser);
                default:
                    throw new XmlPullParserException("unknown action " + parser.getName());
            }
        } catch (IllegalArgumentException e) {
            throw new XmlPullParserException("bad " + parser.getName() + ": " + e.getMessage());
        }
    }
}
