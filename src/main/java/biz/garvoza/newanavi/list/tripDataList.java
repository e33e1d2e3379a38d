/*
 * Plain Gson-mapped record for one trip, whose JSON keys come from the SerializedName annotations
 * rather than the field names. A Java field can be renamed without touching the JSON, but changing
 * a key stops it from matching data written under the old key. The accessors copy values straight
 * through with no checks, and tripDataAdapter reads them per row for texts, totals and map pins.
 */
package biz.garvoza.newanavi.list;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one trip history row. The plain totals are shown as the first route and the Real totals as
 * the route actually driven. Distances are read as metres by formatDistance and times as seconds
 * by formatTime. It is read from the trip JSON that tripUserData writes, under that class's field
 * names.
 */
public class tripDataList {
    @SerializedName("totalDist")
    private int m_nTotalDist;
    @SerializedName("totalTime")
    private int m_nTotalTime;
    @SerializedName("realTotalDist")
    private int m_nRealTotalDist;
    @SerializedName("realTotalTime")
    private int m_nRealTotalTime;
    @SerializedName("startPosName")
    private String m_strStartPosName;
    @SerializedName("goalPosName")
    private String m_strGoalPosName;
    /**
     * Raw millisecond values; the adapter shows the text fields instead, and nothing here keeps
     * the two pairs in step.
     */
    @SerializedName("startTimeMillis")
    private long m_lStartTime;
    @SerializedName("goalTimeMillis")
    private long m_lGoalTime;
    @SerializedName("startTimeText")
    private String m_strStartTime;
    @SerializedName("goalTimeText")
    private String m_strGoalTime;
    @SerializedName("dateText")
    private String m_strDate;
    /**
     * Lat is the Y value and Lon the X value; the adapter passes LonX before LatY when it places
     * pins.
     */
    @SerializedName("startFlagLatY")
    private double m_fStartFlagLatY;
    @SerializedName("startFlagLonX")
    private double m_fStartFlagLonX;
    @SerializedName("destLatY")
    private double m_fDestLatY;
    @SerializedName("destLonX")
    private double m_fDestLonX;

    /**
     * Gson uses this no-argument constructor, so a key missing from the JSON leaves its field at
     * these defaults: 0 for numbers, empty strings and -180 for the four coordinates.
     */
    public tripDataList() {
        m_nTotalDist = 0;
        m_nTotalTime = 0;
        m_nRealTotalDist = 0;
        m_nRealTotalTime = 0;
        m_strStartPosName = "";
        m_strGoalPosName = "";
        m_lStartTime = 0;
        m_lGoalTime = 0;

        m_strStartTime = "";
        m_strGoalTime = "";
        m_strDate = "";

        m_fStartFlagLatY = -180;
        m_fStartFlagLonX = -180;
        m_fDestLatY = -180;
        m_fDestLonX = -180;
    }

    public double getM_fDestLatY() {
        return m_fDestLatY;
    }

    public double getM_fDestLonX() {
        return m_fDestLonX;
    }

    public double getM_fStartFlagLatY() {
        return m_fStartFlagLatY;
    }

    public double getM_fStartFlagLonX() {
        return m_fStartFlagLonX;
    }

    public long getM_lGoalTime() {
        return m_lGoalTime;
    }

    public long getM_lStartTime() {
        return m_lStartTime;
    }

    public int getM_nRealTotalDist() {
        return m_nRealTotalDist;
    }

    public int getM_nRealTotalTime() {
        return m_nRealTotalTime;
    }

    public int getM_nTotalDist() {
        return m_nTotalDist;
    }

    public int getM_nTotalTime() {
        return m_nTotalTime;
    }

    public String getM_strDate() {
        return m_strDate;
    }

    public String getM_strGoalPosName() {
        return m_strGoalPosName;
    }

    public String getM_strGoalTime() {
        return m_strGoalTime;
    }

    public String getM_strStartPosName() {
        return m_strStartPosName;
    }

    public String getM_strStartTime() {
        return m_strStartTime;
    }

    /**
     * The setters take any value without range checks, including for coordinates.
     */
    public void setM_fDestLatY(double m_fDestLatY) {
        this.m_fDestLatY = m_fDestLatY;
    }

    public void setM_fDestLonX(double m_fDestLonX) {
        this.m_fDestLonX = m_fDestLonX;
    }

    public void setM_fStartFlagLatY(double m_fStartFlagLatY) {
        this.m_fStartFlagLatY = m_fStartFlagLatY;
    }

    public void setM_fStartFlagLonX(double m_fStartFlagLonX) {
        this.m_fStartFlagLonX = m_fStartFlagLonX;
    }

    public void setM_lGoalTime(long m_lGoalTime) {
        this.m_lGoalTime = m_lGoalTime;
    }

    public void setM_lStartTime(long m_lStartTime) {
        this.m_lStartTime = m_lStartTime;
    }

    public void setM_nRealTotalDist(int m_nRealTotalDist) {
        this.m_nRealTotalDist = m_nRealTotalDist;
    }

    public void setM_nRealTotalTime(int m_nRealTotalTime) {
        this.m_nRealTotalTime = m_nRealTotalTime;
    }

    public void setM_nTotalDist(int m_nTotalDist) {
        this.m_nTotalDist = m_nTotalDist;
    }

    public void setM_nTotalTime(int m_nTotalTime) {
        this.m_nTotalTime = m_nTotalTime;
    }

    public void setM_strDate(String m_strDate) {
        this.m_strDate = m_strDate;
    }

    public void setM_strGoalPosName(String m_strGoalPosName) {
        this.m_strGoalPosName = m_strGoalPosName;
    }

    public void setM_strGoalTime(String m_strGoalTime) {
        this.m_strGoalTime = m_strGoalTime;
    }

    public void setM_strStartPosName(String m_strStartPosName) {
        this.m_strStartPosName = m_strStartPosName;
    }

    public void setM_strStartTime(String m_strStartTime) {
        this.m_strStartTime = m_strStartTime;
    }
}
