/*
 * Collects route validation codes and the result strings that handler messages carry under the
 * "result" key, and getErrMsg maps a validation code to a string resource through
 * getResourceString.
 */
package biz.garvoza.newanavi.manager;

import biz.garvoza.R;

public class AMapErrorMessage {
	public static final int VALIED_FUC = 100;

	public static final int INVALIED_STARTGOAL_SAME = 0;
	public static final int INVALIED_STARTGOAL_NULL = 1;
	public static final int INVALIED_START_NULL = 2;
	public static final int INVALIED_GOAL_NULL = 3;
	public static final int INVALIED_ROUTE_FAILED = 4;
	public static final int INVALIED_NULL = 5;
	public static final int INVALIED_STARTPOS_NOT_SELECTED = 6;
	public static final int INVALIED_GOALPOS_NOT_SELECTED = 7;

	/**
	 * HTTP_RESULT and RESULT share the value "result", and POI_SUCCESS_RESULT and SUCCESS_RESULT
	 * share "success_result", so a receiver cannot tell either pair apart by value.
	 */
	public static final String HTTP_RESULT = "result";
	public static final String RESULT = "result";
	/**
	 * AMapEVSearchUtil sends TIMEOUT_RESULT when a connection attempt times out.
	 */
	public static final String TIMEOUT_RESULT = "timeout_result";
    public static final String POI_SUCCESS_RESULT = "success_result";
    public static final String SUCCESS_RESULT = "success_result";
	public static final String RP_SUCCESS_RESULT = "rp_success_result";
	public static final String RP_REROUTE_SUCCESS_RESULT = "rp_reroute_success_result";
	public static final String ERROR_RESULT = "error_result";
	public static final String FAIL_MAP_RESULT = "fail_map_result";
	public static final String FAIL_RP_RESULT = "fail_rp_result";

	static private String getResourceString(int resID)
	{
		return null;
	}

	static public String getErrMsg(int error_num) {

		// Each code is paired with the resource of the same name. Any value without its own case,
		// including INVALIED_NULL and VALIED_FUC, falls to the INVALIED_NULL resource.
		switch (error_num) {
		case INVALIED_ROUTE_FAILED:
			return getResourceString(R.string.INVALIED_ROUTE_FAILED);

		case INVALIED_STARTGOAL_NULL:
			return getResourceString(R.string.INVALIED_STARTGOAL_NULL);

		case INVALIED_STARTGOAL_SAME:
			return getResourceString(R.string.INVALIED_STARTGOAL_SAME);

		case INVALIED_START_NULL:
			return getResourceString(R.string.INVALIED_START_NULL);

		case INVALIED_GOAL_NULL:
			return getResourceString(R.string.INVALIED_GOAL_NULL);

		case INVALIED_STARTPOS_NOT_SELECTED:
			return getResourceString(R.string.INVALIED_STARTPOS_NOT_SELECTED);

		case INVALIED_GOALPOS_NOT_SELECTED:
			return getResourceString(R.string.INVALIED_GOALPOS_NOT_SELECTED);

		default:
			return getResourceString(R.string.INVALIED_NULL);
		}
	}

}
