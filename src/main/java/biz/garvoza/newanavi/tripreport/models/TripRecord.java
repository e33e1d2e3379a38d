/*
 * Data holder for one stored trip row: each persisted field carries the Column annotation, and the
 * static name constants are reused in those annotations so the column names stay in one place. The
 * id is marked primary key and autoincrement and has no setter in this class. The planned (server)
 * and real distances and routes are kept side by side, while real time is served from the server
 * time.
 */
package biz.garvoza.newanavi.tripreport.models;

import biz.garvoza.newanavi.tripreport.sqllite.annotations.Column;

import java.util.Date;

public class TripRecord
{
	public static final transient String COLUMN_ID = "_id";
	public static final transient String COLUMN_SERVER_DIST = "serverDist";
	public static final transient String COLUMN_SERVER_TIME = "serverTime";
	public static final transient String COLUMN_SERVER_ROUTE = "serverRoute";
	public static final transient String COLUMN_REAL_DIST = "realDist";
	public static final transient String COLUMN_REAL_TIME = "realTime";
	public static final transient String COLUMN_REAL_ROUTE = "realRoute";
	public static final transient String COLUMN_STARTPOS_NAME = "startposName";
	public static final transient String COLUMN_GOALPOS_NAME = "goalposName";

	@Column(isPrimaryKey = true, isAutoincrement = true, name = COLUMN_ID)
	private int id;

	@Column
	private Date recordDate;

	@Column(name = COLUMN_SERVER_DIST)
	private int serverDist ;


	@Column(name = COLUMN_SERVER_TIME)
	private int serverTime;


	/**
	 * The route byte arrays are stored and returned by reference, so changing a returned array
	 * changes this record.
	 */
	@Column(name = COLUMN_SERVER_ROUTE)
	private byte[] serverRoute;

	@Column(name = COLUMN_REAL_DIST)
	private int realDist;

	@Column(name = COLUMN_REAL_ROUTE)
	private byte[] realRoute;

	@Column(name = COLUMN_STARTPOS_NAME)
	private String startPosName;

	@Column(name = COLUMN_GOALPOS_NAME)
	private String goalPosName;


	public TripRecord()
	{
	}


	public String getGoalPosName()
	{
		return goalPosName;
	}


	public int getId()
	{
		return id;
	}

	public int getRealDist()
	{
		return realDist;
	}

	public void setRealDist(int realDist)
	{
		this.realDist = realDist;
	}


	public byte[] getRealRoute()
	{
		return realRoute;
	}


	public void setRealRoute(byte[] realRoute)
	{
		this.realRoute = realRoute;
	}


	// No separate real time is stored; the server time is returned
	public int getRealTime()
	{
		return serverTime;
	}


	/**
	 * The argument is discarded; only setServerTime changes what getRealTime returns.
	 */
	public void setRealTime(int realTime)
	{
	}


	public Date getRecordDate()
	{
		return recordDate;
	}

	public void setRecordDate(Date recordDate)
	{
		this.recordDate = recordDate;
	}

	public int getServerDist()
	{
		return serverDist;
	}


	public void setServerDist(int serverDist)
	{
		this.serverDist = serverDist;
	}


	public byte[] getServerRoute()
	{
		return serverRoute;
	}

	public void setServerRoute(byte[] serverRoute)
	{
		this.serverRoute = serverRoute;
	}


	public int getServerTime()
	{
		return serverTime;
	}


	public void setServerTime(int serverTime)
	{
		this.serverTime = serverTime;
	}


	public String getStartPosName()
	{
		return startPosName;
	}

	public void setStartPosName(String startPosName)
	{
		this.startPosName = startPosName;
	}


	public void setGoalPosName(String goalPosName)
	{
		this.goalPosName = goalPosName;
	}
}
