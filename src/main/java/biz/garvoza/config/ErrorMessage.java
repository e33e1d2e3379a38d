/*
 * Holds integer codes for route-request validation failures, string keys that label result and
 * communication values, and a lookup that turns a validation code into a message. getErrMsg maps
 * each code to a string resource id and passes it to getResourceString, so the returned text
 * depends entirely on that helper.
 */
package biz.garvoza.config;

import biz.garvoza.R;

public class ErrorMessage {

	/**
	 * VALIED_FUC is not one of the switch cases in getErrMsg, so passing 100 takes the default
	 * branch and gives the same result as INVALIED_NULL.
	 */
	public static final int VALIED_FUC = 100;
	/**
	 * Validation codes run from 0 to 7, and each has its own resource id in getErrMsg;
	 * INVALIED_NULL (5) is the only one without a case of its own.
	 */
	public static final int INVALIED_STARTGOAL_SAME = 0;
	public static final int INVALIED_STARTGOAL_NULL = 1;
	public static final int INVALIED_START_NULL = 2;
	public static final int INVALIED_GOAL_NULL = 3;
	public static final int INVALIED_ROUTE_FAILED = 4;
	public static final int INVALIED_NULL = 5;
	public static final int INVALIED_STARTPOS_NOT_SELECTED = 6;
	public static final int INVALIED_GOALPOS_NOT_SELECTED = 7;

	public static final String COMM_TYPE = "COMM_TYPE";
	public static final String RESULT = "result";

	public static final String SUCCESS_SEARCH_SUCCESS = "success_result";

	/**
	 * These address-search codes reuse 0 and 1, the same values as INVALIED_STARTGOAL_SAME and
	 * INVALIED_STARTGOAL_NULL, so an int alone does not tell the two sets apart.
	 */
	public static final int ADDR_SEARCH_ERROR = 0;
	public static final int ADDR_SEARCH_SUCCESS = 1;

	public static final String ADDR_SEARCH_RESULT = "addr_search_success";

	public static final String ADDR_FIX_CURPOS_SEARCH_SUCCESS = "addr_fix_curpos_search_success";
	public static final String ADDR_SEARCH_SUCCESS_RESULT = "addr_search_success_result";
	public static final String ADDR_SEARCH_ERROR_RESULT = "addr_search_error_result";

	public static final String RP_SUCCESS_RESULT = "rp_success_result";
	/**
	 * POI_SUCCESS_RESULT holds the same text as SUCCESS_SEARCH_SUCCESS, and HTTP_RESULT below
	 * equals RESULT, so a comparison by value cannot distinguish either pair.
	 */
	public static final String POI_SUCCESS_RESULT = "success_result";
	public static final String FAIL_RP_RESULT = "fail_rp_result";
	public static final String RP_REROUTE_SUCCESS_RESULT = "rp_reroute_success_result";
	public static final String FAIL_MAP_RESULT = "fail_map_result";
	public static final String SUCCESS_SEARCH_ADDRESS_SUCCESS = "success_search_address_success";
	public static final String SUCCESS_NOSTRA_RESULT = "success_nostra_result";
	public static final String ERROR_NOSTRA_RESULT = "error_nostra_result";
	public static final String SUCCESS_NAVER_RESULT = "success_naver_result";
	public static final String ERROR_NAVER_RESULT = "error_naver_result";
	public static final String SUCCESS_GOOGLE_RESULT = "success_google_result";
	public static final String ERROR_GOOGLE_RESULT = "error_google_result";

	public static final String SUCCESS_INFOSEED_RESULT = "success_infoseed_result";
	public static final String ERROR_INFOSEED_RESULT = "error_infoseed_result";

	public static final String SUCCESS_CILEBUS_RESULT = "success_cilebus_result";
	public static final String ERROR_CILEBUS_RESULT = "error_cilebus_result";

	public static final String SUCCESS_FATOS_GEOCORDING_RESULT = "success_fatosgeocording_result";

	public static final String TIMEOUT_RESULT = "timeout_result";
	public static final String ERROR_ADDR_RESULT = "error_addr_result";

	public static final String ERROR_AUTH_RESULT = "error_auth_result";
	public static final String SUCCESS_AUTH = "success_auth";

	public static final String SUCCESS_EVWARE_RESULT = "success_evware_result";
	public static final String ERROR_EVWARE_RESULT = "error_evware_result";

	public static final String HTTP_CODE = "code";
	public static final String HTTP_RESULT = "result";

	public static String getErrMsg(int iType) {
		String sMsg = "";

		// Unknown codes, including 5, 100 and negatives, fall to default and resolve
		// INVALIED_NULL; for example getErrMsg(42) returns the same as getErrMsg(5).
		switch (iType) {
		case INVALIED_STARTGOAL_SAME:
			sMsg = getResourceString(R.string.INVALIED_STARTGOAL_SAME);
			break;
		case INVALIED_STARTGOAL_NULL:
			sMsg = getResourceString(R.string.INVALIED_STARTGOAL_NULL);
			break;
		case INVALIED_START_NULL:
			sMsg = getResourceString(R.string.INVALIED_START_NULL);
			break;
		case INVALIED_GOAL_NULL:
			sMsg = getResourceString(R.string.INVALIED_GOAL_NULL);
			break;
		case INVALIED_ROUTE_FAILED:
			sMsg = getResourceString(R.string.INVALIED_ROUTE_FAILED);
			break;
		case INVALIED_STARTPOS_NOT_SELECTED:
			sMsg = getResourceString(R.string.INVALIED_STARTPOS_NOT_SELECTED);
			break;
		case INVALIED_GOALPOS_NOT_SELECTED:
			sMsg = getResourceString(R.string.INVALIED_GOALPOS_NOT_SELECTED);
			break;
		default:
			sMsg = getResourceString(R.string.INVALIED_NULL);
			break;
		}

		return sMsg;
	}

	// Resource strings are not resolved here; always yields null
	private static String getResourceString(int resID) {
		String sMsg = null;

		return sMsg;

	}

}
