/*
 * Shared event identifiers: a quote-info event key and a numeric code for the car-info next step.
 */
package com.draberia.aep.util;

public class EventIdUtil {
    public final static String QUOTEINFO = "QuoteInfoEventId";
    
    public final static int EVENT_CAR_INFO_NEXT = 101;
}
