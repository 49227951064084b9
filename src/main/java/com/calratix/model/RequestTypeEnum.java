package com.calratix.model;

/**
 * Each request pairs a numeric code with a path relative to the API host. Codes run 10 to 21 in
 * declaration order.
 */
public enum RequestTypeEnum {
	MY_TEST						(10, "testList.do"),					// 시험 목록 가져오기.
	CHECK_TEST					(11, "goTest.do"),						// 시험 체크
	REGISTER_TEST				(12, "registerTestResult.do"),			// 시험 테스트 결과 저장
	RESULT_LIST					(13, "resultList.do"),					// 결과 목록 획득
	RESULT_DETAIL				(14, "resultDetailView.do"),				// 결과 상세 정보
	CATEGORY					(15, "categoryList.do"),				// 카테고리 목록
	TOTAL_TEST					(16, "testListForCategory.do"),			// 테스트 목록
	ACADEMY_LIST					(17, "selectAcademy.do"),			// 학원 목록
	LOGIN							(18, "actionLogin.do"),				// 로그인
	CHECK_MEMBER_REGISTER		(19, "checkUser.do"),					// 회원 등록을 체크...
	CHECK_FREE_BOOK					(20, "checkFreeBook.do"),				// 무료 tts 책 볼 수 있는 사용자인지?
	UPDATE_RESULT                   (21,"selectTestResultByTestSeq.do");

	// fields
	private int value;
	private String requestUrl;
	
	private RequestTypeEnum(int value, String url) {
		this.value = value;
		this.requestUrl = url;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The path has no leading slash; the host string supplies the separator.
	 */
	public String getRequestUrl() {
		return requestUrl;
	}
}
