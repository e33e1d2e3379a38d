/*
 * Holds a year, month and day that saveCertificationDate fills and the application persists.
 */
package biz.garvoza.auth;

public class FatosCertificationDateInfo 
{
	public int m_nYear;
	public int m_nMonth;
	public int m_nDay;
	
	/**
	 * Fields start at a fixed date until the setters replace them; the literal 03 is octal, equal
	 * to 3.
	 */
	public FatosCertificationDateInfo()
	{
		m_nYear = 1978;
		m_nMonth = 03;
		m_nDay = 23;
	}
	
	public FatosCertificationDateInfo(int nYear, int nMonth, int nDay)
	{
		m_nYear = nYear;
		m_nMonth = nMonth;
		m_nDay = nDay;
	}

	public int getM_nDay() {
		return m_nDay;
	}

	public int getM_nMonth() {
		return m_nMonth;
	}

	public int getM_nYear() {
		return m_nYear;
	}

	public void setM_nDay(int m_nDay) {
		this.m_nDay = m_nDay;
	}

	public void setM_nMonth(int m_nMonth) {
		this.m_nMonth = m_nMonth;
	}

	public void setM_nYear(int m_nYear) {
		this.m_nYear = m_nYear;
	}
	
	
}
