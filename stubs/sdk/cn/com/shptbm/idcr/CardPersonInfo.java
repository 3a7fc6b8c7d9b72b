/*
 * Stand-in for the Bluetooth ID-card reader's CardPersonInfo: the data read from an ID card. The
 * stand-in reader reads none.
 */
package cn.com.shptbm.idcr;

public class CardPersonInfo {

    private String name;
    private String sex;
    private String nation;
    private String idNum;
    private String address;
    private String authority;
    private String validStart;
    private String validEnd;
    private String validDate2;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getAddress() {
        return address;
    }

    public String getAuthority() {
        return authority;
    }

    public String getValidStart() {
        return validStart;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public String getValidDate2() {
        return validDate2;
    }
}
