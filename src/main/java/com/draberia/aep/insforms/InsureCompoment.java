/*
 * Contract for a keyed form input that exposes its view, its type name and its value.
 */
package com.draberia.aep.insforms;

import android.view.View;

public interface InsureCompoment {
    View getView();
    String getKey();
    void setKey(String key);
    String getType();
    Object getValue();
    void setValue(Object value);
}
