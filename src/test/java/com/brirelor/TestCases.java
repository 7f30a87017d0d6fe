package com.brirelor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds test case JSON as the launching application hands it over, and prepares the automation
 * project folders that surefire names in API_AUTOMATION_PATH and DESKTOP_AUTOMATION_PATH.
 */
class TestCases {

	static final Path API_ROOT = Paths.get(System.getenv("API_AUTOMATION_PATH"));
	static final Path DESKTOP_ROOT = Paths.get(System.getenv("DESKTOP_AUTOMATION_PATH"));

	/** Empties root and lays out the two folders that the generator expects to exist. */
	static void prepare(Path root) throws IOException {
		if (Files.exists(root)) {
			try (Stream<Path> paths = Files.walk(root)) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		Files.createDirectories(root.resolve("src/test/java"));
		Files.createDirectories(root.resolve("ConfigFiles"));
	}

	/**
	 * One test case of project "Demo Shop", module "Orders". Each dataset holds the API "create
	 * order" with body_type 3: a POST in the first dataset, a GET in the others.
	 */
	static JSONObject testCase(String name, String testsetName, String subModule, String... datasets) {
		JSONObject primaryInfo = new JSONObject().put("testcase_name", name).put("project_name", "Demo Shop")
				.put("module_name", "Orders").put("sub_module_name", subModule).put("testset_name", testsetName)
				.put("request_type", 2).put("project_url", "http://localhost/shop");
		JSONArray datasetsArray = new JSONArray();
		for (int i = 0; i < datasets.length; i++) {
			JSONObject api = new JSONObject().put("api_name", "create order").put("request_type", i == 0 ? 2 : 1)
					.put("body_type", 3).put("body_raw", "{\"item\":\"book\"}").put("dataset_resource", "/orders")
					.put("params_list", new JSONArray().put(new JSONObject().put("id", i + 1)));
			datasetsArray.put(new JSONObject().put("dataset_name", datasets[i]).put("apis", new JSONArray().put(api)));
		}
		return new JSONObject().put("primary_info", primaryInfo).put("datasets_of_testcase", datasetsArray);
	}

	static String array(JSONObject... testCases) {
		return new JSONArray(testCases).toString();
	}

	static String read(Path root, String file) throws IOException {
		return Files.readString(root.resolve(file));
	}
}
