/*
 * Empty marker interface with no methods or constants.
 */
package com.altalix.insforms;

public interface InsFormCompoment {
}
