/*
 * Static wrappers that call native functions returning JSON text and turn that text into Java
 * values: a list of month labels, lists of DtoDrivingHabitInfo, and single total or detail DTOs.
 * The labels built by getDriveHabitMonthList use the "<year>년<month>월" form. The two month methods
 * parse that form back into year and month integers before calling native code. Arrays are read
 * with org.json and objects are mapped with Gson.
 */
package biz.garvoza.navi;

import biz.garvoza.navi.NaviDto.DtoDrivingHabitDetailInfo;
import biz.garvoza.navi.NaviDto.DtoDrivingHabitInfo;
import biz.garvoza.navi.NaviDto.DtoDrivingHabitTotalInfo;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DrivingHabit {
	protected static DrivingHabit mSingleton = null;

	/* --------------------------------------------------------------------------------
	 * 월별 운전 습관 리스트를 받아오는 함수
	 * --------------------------------------------------------------------------------
	 */
	public static native String nativeDriveHabitMonthList();			// JSON 문자열을 리턴

	public static ArrayList<String> getDriveHabitMonthList() {
		String jsonStr = nativeDriveHabitMonthList();
		ArrayList<String> driveHabitMonthList = new ArrayList<String>();

		// A null or empty native result gives an empty list instead of a parse error.
		if (jsonStr == null || jsonStr.equals("") == true) {
			return driveHabitMonthList;
		}

		try {
			JSONArray jsonArr = new JSONArray(jsonStr);

			if (jsonArr.length() <= 0) {
				return driveHabitMonthList;
			}

			//최대 5개만 저장
			for (int ii = 0; ii < jsonArr.length(); ii++) {
				if (ii > 4) {
					break;
				}
				// Each entry has its colon replaced by the year marker and the month marker
				// appended, so an entry a:b becomes a년b월. A failure part-way through keeps the
				// labels added so far.
				driveHabitMonthList.add(jsonArr.get(ii).toString().replace(":", "년") + "월");
			}
		}
		catch (Exception e) {
		}

		return driveHabitMonthList;
	}


	//--------------------------------------------------------------------------------
	// 월별 운전 습관 리스트 이력을 가져오기 위한 함수
	// yearMonth는 "<연도>년<월>월" 형식
	// --------------------------------------------------------------------------------
	public static native String nativeDriveHabitMonthInfoList(int year, int month);

	public static ArrayList<DtoDrivingHabitInfo> getDriveHabitMonthInfoList(String yearMonth) {
		Gson gson = new Gson();
		ArrayList<DtoDrivingHabitInfo> drivingHabitMonthList = new ArrayList();
                // Year and month are parsed outside the try. A label not in the a년b월 form
                // therefore throws NumberFormatException or ArrayIndexOutOfBoundsException to the
                // caller. For a년b월, the split gives a and b월, and removing the month marker leaves
                // b.
                int year = Integer.parseInt(yearMonth.split("년")[0]);
                int month =Integer.parseInt(yearMonth.split("년")[1].replace("월", ""));
		String json = nativeDriveHabitMonthInfoList(year, month);

		// Any JSON or Gson failure ends the loop silently and returns the models collected so far.
		try {
			JSONArray jsonArray = new JSONArray(json);
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject jsonModel = null;
				jsonModel = jsonArray.getJSONObject(i);
				DtoDrivingHabitInfo model = gson.fromJson(jsonModel.toString(), DtoDrivingHabitInfo.class);
				if (model != null) {
					drivingHabitMonthList.add(model);
				}
			}
		} catch(Exception e) {}

		return drivingHabitMonthList;
	}

	
	//--------------------------------------------------------------------------------
	// 월별 운전 습관을 가져오기 위한 함수
	// yearMonth는 "<연도>년<월>월" 형식
	// --------------------------------------------------------------------------------
	public static native String nativeDriveHabitMonthInfo(int year, int month);

	public static DtoDrivingHabitTotalInfo getDriveHabitMonthInfo(String yearMonth) {
		Gson gson = new Gson();
                int year = Integer.parseInt(yearMonth.split("년")[0]);
                int month =Integer.parseInt(yearMonth.split("년")[1].replace("월", ""));
		String json = nativeDriveHabitMonthInfo(year, month);

		// Gson returns null for a null string. Malformed JSON throws JsonSyntaxException to the
		// caller, because nothing here catches it.
		DtoDrivingHabitTotalInfo drivingHabitTotalInfo = gson.fromJson(json, DtoDrivingHabitTotalInfo.class);
		
		return drivingHabitTotalInfo;
	}

	
	//--------------------------------------------------------------------------------
	// 운전 습관 전체 정보를 가져오기 위한 함수
	// --------------------------------------------------------------------------------
	public static native String nativeDriveHabitTotalInfo();

	public static DtoDrivingHabitTotalInfo getDrivingHabitTotalInfo() {
		Gson gson = new Gson();
		String json = nativeDriveHabitTotalInfo();

		// As in getDriveHabitMonthInfo, null text gives null and malformed text throws.
		DtoDrivingHabitTotalInfo drivingHabitTotalInfo = gson.fromJson(json, DtoDrivingHabitTotalInfo.class);

		return drivingHabitTotalInfo;
	}

    //--------------------------------------------------------------------------------
	// 운전 습관 상세 정보를 가져오기 위한 함수
	// date는 콜론(:)으로 구분된 정수 6개
	// --------------------------------------------------------------------------------
	public static native String nativeDriveHabitDetailInfo(int year, int month, int day, int type, int type1, int type2);

	public static DtoDrivingHabitDetailInfo getDriveHabitDetailInfo(String date) {
		Gson gson = new Gson();

		// Needs at least six colon-separated integers. They are passed in order as year, month,
		// day and then the three type arguments. With fewer parts the method returns null before
		// any native call, and a part that is not numeric throws NumberFormatException.
		String yearMonthDay[] = date.split(":");
		int[] values = new int[6];

		if (yearMonthDay.length < 6) {
			return null;
		}
		for (int i = 0; i < yearMonthDay.length; i++) {
			values[i] = Integer.parseInt(yearMonthDay[i]);
		}
		String json = nativeDriveHabitDetailInfo(values[0], values[1], values[2], values[3], values[4], values[5]);

		DtoDrivingHabitDetailInfo model = new DtoDrivingHabitDetailInfo();
		model = gson.fromJson(json, DtoDrivingHabitDetailInfo.class);

		return model;
	}

    }
