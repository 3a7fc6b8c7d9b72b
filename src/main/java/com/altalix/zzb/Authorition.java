/*
 * Parses a JSON array of permission records into a list of ZZBPermission objects and answers
 * lookups by module id. initWithJSONString empties the list and then refills it, while
 * hasPermission and getPermission walk the list in insertion order and stop at the first record
 * whose module id matches. With duplicate module ids, the earliest record wins. Any parse failure
 * is caught and printed, and records added before the failure stay in the list.
 */
package com.altalix.zzb;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Authorition {
    /**
     * Created empty by the constructor and filled by initWithJSONString or addPermission; the
     * lookups scan it in insertion order.
     */
    private ArrayList<ZZBPermission> permissions;

    public Authorition() {
        permissions = new ArrayList<>();
    }

    public void initWithJSONString(String jsonString) {
        try {
            Log.d("@@##Authorition", jsonString);
            // Clearing first makes a second call replace the earlier records instead of appending
            // to them.
            if(permissions != null) {
                permissions.clear();
            }
            // Text that is not a JSON array throws here, so the list is left empty after the clear
            // above.
            JSONArray functionList = new JSONArray(jsonString);
            for (int index = 0; index < functionList.length(); index++) {
                JSONObject permissionResult = functionList.getJSONObject(index);
                ZZBPermission permission = new ZZBPermission();
                // Each key is optional, and a missing key leaves that setter uncalled. Keys are
                // matched case-sensitively, so "Functional_status" must arrive with its capital F.
                if (permissionResult.has("name")) {
                    permission.setName(permissionResult.getString("name"));
                }
                if (permissionResult.has("module_id")) {
                    permission.setModule_id(permissionResult.getString("module_id"));
                }
                if (permissionResult.has("functional_count_status")) {
                    // getInt throws when the value cannot be read as a number, which ends the
                    // whole loop and skips every later record.
                    permission.setFunctional_count_status(permissionResult.getInt("functional_count_status"));
                }
                if (permissionResult.has("Functional_status")) {
                    permission.setFunctional_status(permissionResult.getInt("Functional_status"));
                }
                if (permissionResult.has("above_status")) {
                    permission.setAbove_status(permissionResult.getInt("above_status"));
                }
                if (permissionResult.has("stop_remark")) {
                    permission.setStop_remark(permissionResult.getString("stop_remark"));
                }
                if (permissionResult.has("providerCount")) {
                    permission.setProviderCount(permissionResult.getInt("providerCount"));
                }
                addPermission(permission);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the first record with this module id has functional_count_status equal
     * to 1. A status of 0 or 2 gives false, and a later duplicate with 1 is never consulted. A
     * null or unknown id also gives false.
     */
    public boolean hasPermission(String id) {
        if(permissions == null || id == null) return false;
        try {
            Iterator<ZZBPermission> iterator = permissions.iterator();
            while (iterator.hasNext()) {
                ZZBPermission p = iterator.next();
                if(id.equals(p.getModule_id())) {
                    return (p.getFunctional_count_status() == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same first-match rule but returns the stored object itself, so changing it changes
     * what hasPermission reports.
     */
    public ZZBPermission getPermission(String id) {
        if(permissions == null || id == null) return null;
        Iterator<ZZBPermission> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            ZZBPermission p = iterator.next();
            if(id.equals(p.getModule_id())) {
                return p;
            }
        }
        return null;
    }

    public void addPermission(ZZBPermission permission) {
        permissions.add(permission);
    }

    public void removePermission(ZZBPermission permission) {
        // Removes only the first element equal to the argument and gives no sign of whether one
        // was found.
        permissions.remove(permission);
    }
}
