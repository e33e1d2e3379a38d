/*
 * Holds a certification flag, false until set, and a serial key string, empty until set, through
 * plain getters and setters.
 */
package biz.garvoza.newanavi.list;

public class autoCertification {

    private boolean        certified = false;
    private String serialKey = "";

    public String getM_strSerialKey() {
        return serialKey;
    }

    public boolean isM_bIsCertification() {
        return certified;
    }

    public void setM_bIsCertification(boolean bIsCertification) {
        certified = bIsCertification;
    }

    public void setM_strSerialKey(String value) {
        serialKey = value;
    }

}
