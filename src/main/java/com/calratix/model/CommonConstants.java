package com.calratix.model;

/**
 * 공통 상수 class.
 */
public class CommonConstants {
	// 서버에서 사용하는 상태정보
	public static final String SUCCESS  = "S";
	public static final String FAIL = "F";
	
	// 네트워크 오류시 메시지
	public static final String NETWORK_ERROR_MSG = "서버와의 통신 중에 오류가 발생하였습니다. 관리자에게 문의하세요.";
	
	// 로컬앱 설정 상수.
	public static final AppTypesEnum APK_TYPE	= AppTypesEnum.WEB_SITE;
	
	/**
	 * Parallel arrays: the same index pairs an academy code with its name, so keep them the same
	 * length.
	 */
	public static final String[] ACD_CODES		= {"1"};
	public static final String[] ACD_NAMES		= {"샘플아카데미"};

	/**
	 * These values are already percent-encoded. Encoding them again would turn each % into %25.
	 */
	public static final String APP_ACD_SQ		= "pAeR%2F0qW5%2FoMEE10%2FWirPg%3D%3D";
	public static final String APP_CAT_SQ		= "nuGMah1F%2BbyxKPlkbUee7Q%3D%3D";
	
	// TEST 결과에서 사용할 상태값.
	public static final int READY		= 0;
	public static final int STARTED	= 1;
	public static final int STOPED		= 2;
	public static final int PAUSED	= 3;
	public static final int SKIPED		= 4;
	public static final int NULL			= 5;
	public static final int GO_OTHER_TEST	= 6;
	public static final int CANCEL			= 7;
	public static final int FINISH				= 8;
	
	// 정답 유형..
	public static final int CORRECT_ANSWER = 1;
	public static final int WRONG_ANSWER = 2;
	
	// 테스트 유형..
	public static final int SUCCESS_TEST = 3;
	public static final int FAIL_TEST = 4;
	
	// host 관련 
	private static final String HOST = System.getProperty("api.host", "https://www.learnapp.example/app/api/");
	
	// test 종류  ---
	public static final String WORD_TEST 			= "preTest";
	public static final String FINAL_TEST			= "finalTest";
	public static final String ENG_TO_KOR_TEST 	= "findMeans";
	public static final String KOR_TO_ENG_TEST 	= "findWord";
	public static final String WRITE_TEST 			= "writeTest";
	public static final String CHOOSE_TEST 			= "chooseTest";
	public static final String LISTEN_REPEATLY 	= "studyRepeatly";
	
	public static final String CHECK_FREE_BOOK = "checkFreeBook";
	
	// 로그인...
	public static final String LOGIN = "usr";
	
	// api관련 요청값 명칭.
	public static final String PARAM_KEY_ACD_SQ = "acdSq";							// 같은 앱에서 학원을 구분하기 위한 값.
	public static final String PARAM_KEY_CAT_SQ = "catSq";
	public static final String PARAM_KEY_USR_SQ = "usrSq";							// 사용자번호.
	public static final String PARAM_KEY_TEST_SQ = "testSq";							// 테스트 번호.
	public static final String PARAM_KEY_TXB_SQ = "txbSq";
	public static final String PARAM_KEY_QT_SQ = "qtSq";								// 문항번호.
	public static final String PARAM_KEY_ANSWER = "answer";							// 문항에 대한 정답.
	public static final String PARAM_KEY_RESULTS = "result";							// 결과값..
	public static final String PARAM_KEY_SEQ = "seq";									// 현재 테스트 상태값
	public static final String PARAM_KEY_REPEAT_TIMES = "repeatTimes";				// 반복 횟수
	public static final String PARAM_KEY_TEST_TP_CD = "testTpCd";					// 테스트 구분
	public static final String PARAM_KEY_QT_TP_CD = "qtTypeCd";						// 문제유형
	public static final String PARAM_KEY_SUBJECT_CD = "subjectCd";					// 과목구분.
	/**
	 * TestBaseActivity reads testInfo.get("lang") literally, so this value must stay "lang".
	 */
	public static final String PARAM_KEY_SUBJECT_LANG = "lang";						// 문제의 언어. (EN, KO, CN)
	public static final String PARAM_KEY_SHOW_CLUE_YN = "showClueYn";				// 정답에 대한 힌트 보여줄지?
	public static final String PARAM_KEY_LIMIT_TIME = "limitTime";						// 제한 시간.
	public static final String PARAM_KEY_ALL_QUESTION_YN = "allQuestionsYn";		// 전체 문항 요청여부.
	public static final String PARAM_KEY_QUESTION_LANG = "qtLangType";				// 문제의 언어.
	public static final String PARAM_KEY_PRONOUNCE = "pronounce";						// 단어에 대한 발음
	public static final String PARAM_KEY_EXPLAIN = "explanation";								// 단어에 대한 뜻
	
	public static final String PARAM_KEY_RECORD_IDX = "recordIdx";					// 테스트 기록용 index.
	public static final String PARAM_KEY_PHONE_NUMBER = "hpNo";							// 전화번호 정보.
	
	public static final String PARAM_KEY_IS_PHONICS = "isPhonics";						// 파닉스 여부
	
	// 테스트 구분에서 사용할 데이터 명칭 리스트.
	public static final String ACADEMY_LIST = "acd"; 												// 학원 목록.

	/**
	 * Same key as PARAM_KEY_ANSWER; in one map, whichever is put last wins.
	 */
	public static final String PARAM_KEY_USER_ANSWER = "answer";					// 사용자가 입력한 답.
	
	public static final String PARAM_KEY_SKIP_YN = "skipYn";							// Skip했는지 안했는지.
	
	// 회원가입에 사용할 변수 값 정보.
	public static final String PARAM_KEY_ID = "id";
	public static final String PARAM_KEY_PW = "password";
	public static final String PARAM_KEY_APP_TYPE= "appType";
	public static final String PARAM_KEY_REQUEST_TYPE= "reqType";
	public static final String PARAM_KEY_SMS_CHECK = "smsCheck";
	public static final String PARAM_KEY_USER_TYPE = "userType";


	/**
	 * Example: getApiUrl(LOGIN) returns HOST followed by actionLogin.do.
	 */
	public static String getApiUrl(RequestTypeEnum requestEnum) {
		return CommonConstants.HOST + requestEnum.getRequestUrl();
	}
}
