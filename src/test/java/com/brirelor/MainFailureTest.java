package com.brirelor;

import static com.brirelor.TestCases.API_ROOT;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The program as it is started, on a test case the worker fails on. In a JVM of its own, as
 * MainTest.
 */
class MainFailureTest {

	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void aFailingWorkerClosesTheWindowAndMainThrowsItsError() throws Exception {
		TestCases.prepare(API_ROOT);
		JSONObject testCase = TestCases.testCase("Create Order", "", "", "valid order");
		testCase.remove("datasets_of_testcase");
		Path file = API_ROOT.resolve("testcase.json");
		Files.writeString(file, TestCases.array(testCase));

		Exception failure = assertThrows(Exception.class, () -> Main.main(new String[] { file.toString() }));
		assertInstanceOf(JSONException.class, failure.getCause());
	}
}
