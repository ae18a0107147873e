package com.elmelin.anastasiadate.utils;

import android.content.Context;

import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;

import java.util.List;

/**
 * Rules of the letters' text.
 */
public final class LettersUtils {

    private LettersUtils() {
    }

    /** A letter can be sent when it holds more than blanks. */
    public static boolean letterContentIsValid(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** A system letter (type other than "letter") takes the subject of its type's template. */
    public static String subjectForLetter(Context context, Letter letter, List<MailTemplate> templates) {
        MailTemplate template = template(letter, templates);
        return template != null ? template.subject() : letter.subject();
    }

    /**
     * A system letter takes the body of its type's template, with __client_name__, __lady_name__
     * and __credits__ filled in.
     */
    public static String bodyForLetter(Context context, String userName, Letter letter, List<MailTemplate> templates,
                                       String credits) {
        MailTemplate template = template(letter, templates);
        if (template == null)
            return letter.body();
        return template.body().replace("__client_name__", userName)
                .replace("__lady_name__", letter.lady() != null ? letter.lady().name() : "")
                .replace("__credits__", credits);
    }

    /** Bare "mobile:..." screen addresses become links the letter body can follow. */
    public static String updateLinksToScreens(String text) {
        return text.replaceAll("(^|[\\s>])(mobile:[a-z-]+)", "$1<a href=\"$2\">$2</a>");
    }

    private static MailTemplate template(Letter letter, List<MailTemplate> templates) {
        if (templates != null && !"letter".equals(letter.type()))
            for (MailTemplate template : templates)
                if (template.type().equalsIgnoreCase(letter.type()))
                    return template;
        return null;
    }
}
