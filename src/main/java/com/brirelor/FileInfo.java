package com.brirelor;

import javafx.concurrent.Task;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background worker that generates the API scripts of every test case in the JSON array into the
 * automation project whose root folder the environment variable API_AUTOMATION_PATH names.
 */
public class FileInfo extends Task<Void> {

	private final String data;
	private final String environmentVariableName;

	public FileInfo(String data) {
		this(data, "API_AUTOMATION_PATH");
	}

	protected FileInfo(String data, String environmentVariableName) {
		this.data = data;
		this.environmentVariableName = environmentVariableName;
	}

	@Override
	protected Void call() throws Exception {
		JSONArray array = new JSONArray(data);
		String environmentVariable = System.getenv(environmentVariableName);

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			JSONObject primaryInfoObj = jsonObject.getJSONObject("primary_info");
			// The same rule as Main's labels: a test set name of "null", in any case, or an empty
			// one means a single test case.
			String testsetName = primaryInfoObj.optString("testset_name");
			boolean isTestSet = !testsetName.equalsIgnoreCase("null") && !testsetName.isEmpty();

			updateMessage("Generating " + primaryInfoObj.optString("testcase_name"));
			// A new generator for each test case, since its properties text builds up per object.
			new GenerateApiScript().generateCode(isTestSet, i, jsonObject, array.length(), environmentVariable);
			updateProgress(i + 1, array.length());
		}
		return null;
	}
}
