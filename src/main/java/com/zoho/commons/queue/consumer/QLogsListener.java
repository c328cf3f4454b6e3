/*
 * Brackets the handling of one message on the current thread. start sets a fresh random request id
 * in LogClientThreadLocal, and complete logs the message's ZLMap at INFO and clears the id. Calls
 * must pair on the same thread, or the id stays on that thread for whatever it runs next.
 */
package com.zoho.commons.queue.consumer;

import com.zoho.logs.logclient.LogClientThreadLocal;
import com.zoho.logs.logclient.v2.json.ZLMap;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of each consumed message: start gives the thread a request id for it, complete writes it.
 */
public final class QLogsListener
{
    private static final Logger LOGGER = Logger.getLogger(QLogsListener.class.getName());

    private QLogsListener()
    {
    }

    public static void start()
    {
        LogClientThreadLocal.setRequestID(UUID.randomUUID().toString());
    }

    public static void complete(ZLMap log)
    {
        LOGGER.log(Level.INFO, "[ZCL-Queue] Message log {0}", log);
        LogClientThreadLocal.setRequestID(null);
    }

    public enum MessageStatus
    {
        /**
         * getValue gives the lowercase text used in the log, such as "failed" for FAILED.
         */
        SUCCESS("success"), FAILED("failed");

        private final String value;

        MessageStatus(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }
}
