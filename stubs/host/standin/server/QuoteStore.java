/*
 * Part of the back-end stand-in (see StandInServer): what the quote, insure, order and policy
 * commands keep. Each record is a JSON object; the command groups that write and read a kind of
 * record agree on its keys (the read side answers in the shapes the app parses): RECORDS.md.
 */
package standin.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class QuoteStore {
    /** Multi-quotes by MultiQuoteId. */
    public final Map<String, JSONObject> multiQuotes = new ConcurrentHashMap<>();
    /** Enquiries (one insurer's quote of a multi-quote) by enquiryId. */
    public final Map<String, JSONObject> enquiries = new ConcurrentHashMap<>();
    /** Orders by order id. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Issued policies by policy id. */
    public final Map<String, JSONObject> policies = new ConcurrentHashMap<>();

    private final AtomicInteger next = new AtomicInteger(1000);

    /** A new id with the prefix, unique in this server. */
    public String newId(String prefix) {
        return prefix + next.incrementAndGet();
    }
}
