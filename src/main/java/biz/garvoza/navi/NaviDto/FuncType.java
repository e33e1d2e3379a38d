/*
 * Lists the numeric function codes that the request classes hand to DtoBasicReq, grouped by area
 * in blocks of values. Each constant stores an explicit int that getValue returns. The numbering
 * has gaps between groups and ends with eFuncType_EndLine at 1000, so the codes cannot be derived
 * from declaration order.
 */
package biz.garvoza.navi.NaviDto;

public enum FuncType {	
	// 0. PreSetting
	eFuncType_PreSetting(1),
	eFuncType_PreSetServiceUrl(2),
	eFuncType_Initialize(3),
	eFuncType_Release(4),
	eFuncType_IsInitialize(5),
	// 1. Engine
	eFuncType_CheckEngineLine(10),
	eFuncType_InputSensor(11),
	eFuncType_InputNmea(12),
	eFuncType_InputLocation(13),
	eFuncType_SetVolume(14),
	eFuncType_IsPlaying(15),
	eFuncType_ResumePlaying(16),
	eFuncType_PausePlaying(17),
	eFuncType_StopPlaying(18),
	// 2. Automata
	eFuncType_GetAutomataType(19),
	eFuncType_SetAutomataType(20),
	eFuncType_ToggleAutomataMode(21),
	eFuncType_IsAutomataKoreanMode(22),
	eFuncType_FinishAutomataWithoutInput(23),
	eFuncType_InputAutomata(24),
	eFuncType_GetAutomataString(25),
	// 4. Authorization
	eFuncType_UseGuideDB(41),
	eFuncType_CheckPartDB(42),
	eFuncType_AuthoMakeKey(43),
	eFuncType_CheckAuthoKey(44),
	eFuncType_AuthoMakeBasicKey(45),
	eFuncType_CheckAuthoBasicKey(46),
	eFuncType_IsTimeLock(47),
	// 5. Additional Setting
	eFuncType_SetLanguage(48),
	eFuncType_SetDistanceUnit(49),
	eFuncType_SetSpeedUnit(50),
	eFuncType_GetVersion(51),
	eFuncType_ResetInfoData(52),
	// 7.1. Search - General
	eFuncType_Search(71),
	eFuncType_SearchAddress(72),
	eFuncType_SearchName(73),
	// 7.2. Search - Around
	eFuncType_GetAroundCateID(74),
	eFuncType_SearchAround(75),
	eFuncType_GetNextAddressName(76),
	eFuncType_GetNextAddressRoadname(77),
	// 7.8. Search - Old
	eFuncType_SearchAddressJibun(78),
	eFuncType_SearchAddressJibunAll(79),
	eFuncType_SearchAddressRoadname(80),
	eFuncType_GeoCode(81),
	eFuncType_GetAroundLocalCateID(82),
	// 8. Route
	eFuncType_RouteRequest(91),
	eFuncType_SetRouteResult(92),
	eFuncType_GetRouteSummaryInfo(93),
	eFuncType_GetRouteSummaryList(94),
	eFuncType_SelectRoute(95),
	eFuncType_ApplySelectRoute(96),
	eFuncType_CancelRoute(97),
	eFuncType_IsRoute(98),
	eFuncType_GetRouteTBTList(99),
	eFuncType_GetRouteGuidance(100),
	// 9. Complex Image
	eFuncType_GetComplexImage(101),
	// 10. Driving Habits
	eFuncType_GetDrivingHabitsInfo(111),
	eFuncType_GetDrivingHabitsFull(112),
	eFuncType_ResetDrivingHabits(113),
	//11. Search - Around by Full-Text Search API
	eFuncType_GetNextAddressNameFts(114),
	eFuncType_GetNextAddressRoadnameFts(115),
	eFuncType_SearchAddressJibunFts(116),
	eFuncType_SearchAddressRoadnameFts(117),
	eFuncType_SearchAddressJibunSanFts(118),
	// 12. POI 표출
	eFuncType_SetPoiView(130),
	eFuncType_SetPoiAlarm(131),

	/**
	 * Marks the end of the list; it is not used as a request code in the shown request classes.
	 */
	eFuncType_EndLine(1000);




	/**
	 * This is the code sent with requests, which differs from ordinal(). For example,
	 * eFuncType_PreSetting has ordinal 0 but value 1, and eFuncType_UseGuideDB jumps to 41.
	 */
	private final int value;

	FuncType(int value)
	{
		this.value = value;
	}

	/**
	 * The enum provides no reverse lookup from an int to its constant; callers only go from
	 * constant to code.
	 */
	public int getValue()
	{
		return value;
	}

};
