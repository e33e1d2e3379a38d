/*
 * Holds a chosen start position's name and its coordinates as strings; the double getters parse
 * the strings on every call.
 */
package biz.garvoza.newanavi.quicksearch_new;

public class AMapPoiStartPosition {

	private String coordX = null;
	private String coordY = null;
    
	private String startPosName = null;
	
    public String getStartPosName() {
		return startPosName;
	}

	public void setStartPosName(String locName) {
		this.startPosName = locName;
	}

	/**
	 * Double.parseDouble throws NullPointerException if the coordinate was never set and
	 * NumberFormatException for non-numeric text; "12.5" gives 12.5.
	 */
	public double getDoubleCoordX() {
	    return Double.parseDouble(coordX);
	}

    public double getDoubleCoordY() {
        return Double.parseDouble(coordY);
    }
	
    public String getStrCoordX() {
        return coordX;
    }

    public String getStrCoordY() {
        return coordY;
    }
    
    public void setCoordX(String coordX) {
        this.coordX = coordX;
    }

    public void setCoordY(String coordY) {
        this.coordY = coordY;
    }
}
