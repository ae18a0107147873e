/*
 * Keeps one process-wide copy of the template list: the first call fetches it on the foreground
 * queue and caches it on a 200 answer, and later calls answer synchronously from the cache inside
 * getMailTemplates.
 */
package com.elmelin.anastasiadate.dispatch.correspondence;

import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.qulix.mdtlib.functional.Maybe;
import com.qulix.mdtlib.operation.Operation;

import java.util.List;

/**
 * The system letters' templates, loaded once and then given from memory.
 */
public class MailTemplatesStorage {
    private static final MailTemplatesStorage INSTANCE = new MailTemplatesStorage();
    private List<MailTemplate> _templates;

    public static MailTemplatesStorage instance() {
        return INSTANCE;
    }

    /** Answers at once (and returns nothing) when the templates are loaded. */
    public Maybe<Operation> getMailTemplates(final ApiReceiver<List<MailTemplate>> receiver) {
        // A failed fetch leaves this null, so the next call asks the server again.
        if (_templates != null) {
            // The receiver is answered with no error list before this method returns.
            receiver.receive(200, _templates, null);
            return Maybe.nothing();
        }
        return Maybe.value(ApiServer.instance().getMailsTemplates((code, templates, errors) -> {
            if (code == 200)
                _templates = templates;
            receiver.receive(code, templates, errors);
        }).inForeGround());
    }
}
