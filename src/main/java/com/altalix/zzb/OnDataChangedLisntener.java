/*
 * Callback through which an InsCompoment reports its new value as a string.
 */
package com.altalix.zzb;

import com.altalix.insforms.InsCompoment;

public interface OnDataChangedLisntener {
    public void dataChange(InsCompoment component, String data);
}
