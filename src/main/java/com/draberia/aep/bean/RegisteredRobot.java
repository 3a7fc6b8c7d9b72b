/*
 * Holds a registration reply as a status string plus a result that carries a request id and a list
 * of RegAbilities. Each RegAbilities ties a shipper type and id to a list of Abilitie entries, and
 * each entry has a name, a title and two string lists. The accessors store and return the given
 * references, so the lists are shared with whoever set them.
 */
package com.draberia.aep.bean;

import java.util.ArrayList;
import java.util.List;

public class RegisteredRobot {
    String status;
    RegAbilitiesResult result;
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public RegAbilitiesResult getResult() {
        return result;
    }
    public void setResult(RegAbilitiesResult result) {
        this.result = result;
    }
    /**
     * Static nested, so it can be created without a RegisteredRobot instance; the list stays null
     * until setRegAbilities is called.
     */
    public static class RegAbilitiesResult {
        String reqId;
        /**
         * Typed as ArrayList rather than List, so the setter accepts only ArrayList instances.
         */
        ArrayList<RegAbilities> regAbilities;
        public String getReqId() {
            return reqId;
        }
        public void setReqId(String reqId) {
            this.reqId = reqId;
        }
        public ArrayList<RegAbilities> getRegAbilities() {
            return regAbilities;
        }
        public void setRegAbilities(ArrayList<RegAbilities> regAbilities) {
            this.regAbilities = regAbilities;
        }

    }
    public static class RegAbilities {
        String shipperType;
        String shipperId;
        ArrayList<Abilitie> abilities;
        public String getShipperType() {
            return shipperType;
        }
        public void setShipperType(String shipperType) {
            this.shipperType = shipperType;
        }
        public String getShipperId() {
            return shipperId;
        }
        public void setShipperId(String shipperId) {
            this.shipperId = shipperId;
        }
        public ArrayList<Abilitie> getAbilities() {
            return abilities;
        }
        public void setAbilities(ArrayList<Abilitie> abilities) {
            this.abilities = abilities;
        }

    }

    public static class Abilitie {
        String name;
        /**
         * in and childIns are separate lists, and both stay null until their setters run.
         */
        List<String> in;
        String title;
        List<String> childIns;
        public List<String> getChildIns() {
            return childIns;
        }
        public void setChildIns(List<String> childIns) {
            this.childIns = childIns;
        }

        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public List<String> getIn() {
            return in;
        }
        public void setIn(List<String> in) {
            this.in = in;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
    }

}
