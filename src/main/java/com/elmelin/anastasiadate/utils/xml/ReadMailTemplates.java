/*
 * Parses an XML body into MailTemplates and hands the list, or a failure, to the ApiReceiver
 * before terminating the Operation. The response and error callbacks do nothing once the operation
 * has ended. So a late answer after termination is dropped, and the receiver hears at most once
 * per ended operation. Parsing is kept apart from delivery, so an exception thrown by the receiver
 * is never mistaken for an unreadable file.
 */
package com.elmelin.anastasiadate.utils.xml;

import android.util.Xml;

import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.qulix.mdtlib.api.ApiResponseHandlerInterface;
import com.qulix.mdtlib.operation.Operation;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads mobile-system-emails.xml into MailTemplates, delivers them with 200 and ends the
 * operation. The file looks like
 * {@code <emails><email type="system:lady-birthday"><subject>..</subject><body>..</body></email></emails>}.
 * An unreadable file or a failed request is reported with code 0.
 */
public class ReadMailTemplates implements ApiResponseHandlerInterface {
    private final ApiReceiver<List<MailTemplate>> _receiver;
    private final Operation _operation;

    public ReadMailTemplates(ApiReceiver<List<MailTemplate>> receiver, Operation operation) {
        _receiver = receiver;
        _operation = operation;
    }

    @Override
    public void handleResponse(String response) {
        // Once the operation has ended, the answer is dropped: the receiver is not called and the
        // operation is not terminated again.
        if (_operation.isEnded())
            return;
        List<MailTemplate> templates;
        // Any failure while reading, including a null response reaching the StringReader, is
        // reported as code 0 with no list.
        try {
            templates = parse(response);
        } catch (Exception e) {
            deliver(0, null);
            return;
        }
        // Delivery sits outside the try, so an exception from the receiver is not turned into a
        // second, code 0 delivery.
        deliver(200, templates);
    }

    @Override
    public void handleError(Exception error) {
        if (!_operation.isEnded())
            deliver(0, null);
    }

    private void deliver(int code, List<MailTemplate> templates) {
        try {
            _receiver.receive(code, templates, null);
        } finally {
            // The operation ends even if the receiver throws.
            _operation.terminate();
        }
    }

    private static List<MailTemplate> parse(String xml) throws Exception {
        List<MailTemplate> templates = new ArrayList<MailTemplate>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String type = null;
        String subject = null;
        String body = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("email".equals(parser.getName())) {
                    // Subject and body are reset for each email, so an email without a body gets
                    // null rather than the previous email's body.
                    type = parser.getAttributeValue(null, "type");
                    subject = null;
                    body = null;
                } else if ("subject".equals(parser.getName())) {
                    // nextText leaves the parser on the closing subject tag, so the loop's next()
                    // moves past it.
                    subject = parser.nextText();
                } else if ("body".equals(parser.getName())) {
                    body = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && "email".equals(parser.getName())) {
                // A template is added on each closing email tag; for example, {@code <email
                // type="a"><body>x</body></email>} gives type "a", a null subject and body "x".
                templates.add(new MailTemplate(type, subject, body));
            }
        }
        return templates;
    }
}
