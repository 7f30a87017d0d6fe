/*
 * Turns a test-case JSON description into generated source files under
 * environmentVariable/src/test/java/api. It writes one ...Dataset class for each API name in
 * apipageclasses, a TestNG test class in apitestclasses, an optional testng.xml, and a
 * ConfigFiles/<testcase>.properties file. generateCode does all the work and uses
 * writeDatasetFile, toTitleCase, createDirectory and writeFile as helpers. The dataset classes and
 * the test class are tied only by names: the generated test reads fields urlParamsN, headersN,
 * bodyN and so on by reflection, with N running from 1 to the datasetsLength written to the
 * properties file. The fields isDataset and configProperties carry state between the helpers and
 * across the loops.
 */
package com.brirelor;

import com.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GenerateApiScript {
	
	private String reportName;
	/**
	 * Tells writeDatasetFile whether to start the dataset class afresh (true) or to insert into
	 * the existing file (false); generateCode sets it for each dataset before every write.
	 */
	private boolean isDataset;
	/**
	 * Properties text built up during generateCode; it is only ever appended to, so on a reused
	 * instance it still holds text from earlier calls.
	 */
	private String configProperties = "";
	
	/**
	 * Reads primary_info and datasets_of_testcase from jsonObject and writes every output file
	 * under environmentVariable; isTestSet only controls whether testng.xml is written.
	 */
	public void generateCode(boolean isTestSet, int position, JSONObject jsonObject, int testCaseSize,
			String environmentVariable) throws Exception {
		isDataset = true;
		// request_type 1 to 4 maps to GET, POST, PUT and DELETE; 0, which is also the optInt
		// default, gives an empty string, and any other value throws
		// ArrayIndexOutOfBoundsException.
		String[] types = new String[] { "", "GET", "POST", "PUT", "DELETE" };

		JSONObject primaryInfoObj = jsonObject.getJSONObject("primary_info");
		String testCaseName = Utils.removeUnWantedChars(primaryInfoObj.optString("testcase_name"));
		String projectName = Utils.removeUnWantedChars(primaryInfoObj.optString("project_name")).toLowerCase();
		String projectId = primaryInfoObj.optString("project_id");
		String reportsPath = "reportsPath";
		String requestType = types[primaryInfoObj.optInt("request_type")];
		boolean executeAction = primaryInfoObj.optBoolean("is_execute");
		boolean isGenerate = primaryInfoObj.optBoolean("is_generate");
		String returnString = primaryInfoObj.optString("returnString");
		boolean testcaseOverwrite = primaryInfoObj.optBoolean("testcase_overwrite");
		String baseURL = primaryInfoObj.optString("project_url");
		String moduleFolder = Utils.removeUnWantedChars(primaryInfoObj.optString("module_name").toLowerCase());
		String subModuleName = primaryInfoObj.optString("sub_module_name") == null ? "": Utils.removeUnWantedChars(primaryInfoObj.optString("sub_module_name"));
		String testSetName = primaryInfoObj.optString("testset_name") == null ? "": primaryInfoObj.optString("testset_name");
		String testsetName = Utils.removeUnWantedChars(testSetName);
		String subModuleFolder = Utils.removeUnWantedChars(subModuleName.toLowerCase());
		String url = primaryInfoObj.optString("api_url");
		int APIID = primaryInfoObj.optInt("api_id");

		// createDirectory uses mkdir, which creates a single level, so the folders are created
		// parent first in exactly this order.
		String apiFolder = environmentVariable + (File.separator) + "src" + (File.separator) + "test"
				+ (File.separator) + "java" + (File.separator) + "api";

		createDirectory(apiFolder);
		String projectFolder = apiFolder + (File.separator) + projectName;

		createDirectory(projectFolder);
		String packageNameFolder = projectFolder + (File.separator) + moduleFolder;
		createDirectory(packageNameFolder);

		// The sub-module level is added only when the sanitized name is neither empty nor the
		// literal text null; the same test builds the ".sub" package segment below.
		if (!(subModuleFolder.equals("null")) && subModuleFolder != null && !(subModuleFolder.isEmpty())) {
			packageNameFolder = packageNameFolder + (File.separator) + subModuleFolder;
			createDirectory(packageNameFolder);
		}

		String testClassPath = packageNameFolder + (File.separator) + "apitestclasses";
		String pageClassPath = packageNameFolder + (File.separator) + "apipageclasses";

		createDirectory(testClassPath);
		createDirectory(pageClassPath);
		String primaryInfo = jsonObject.getJSONObject("primary_info").toString();

		String dataset = "{}";
		
		String subModule = !(subModuleFolder.equals("null")) && subModuleFolder != null && !(subModuleFolder.isEmpty()) ? "."+subModuleFolder : ""; 

		// For a single test case, a testng.xml naming the generated class and ReportUpload is
		// written straight into environmentVariable, replacing any earlier one.
		if (!isTestSet) {
			String testngFile = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<!DOCTYPE suite SYSTEM \"http://testng.org/testng-1.0.dtd\" >\r\n" + 
					"<suite name=\"Main Test Suite\" verbose=\"1\" >" + "\n" + "<test name=\"test\">" + 
					"\r\n\t<classes>"+"\r\t\t<class name= \"api." + projectName + "." +moduleFolder + subModule + ".apitestclasses" + "."
						+ (toTitleCase(testCaseName)) + "\" />"
						+ "\r\t\t<class name=\"com.fileupload.ReportUpload\" />" + "\n" + "\t</classes>" + "\r\n" +
								"</test>" + "\n"+"</suite>";
			writeFile(testngFile, "testng", environmentVariable, ".xml");
		}

		String[] requestTypes = new String[] { "", "GET", "POST", "PUT", "DELETE" };
		JSONArray jsonArray = jsonObject.getJSONArray("datasets_of_testcase");

		String names = "";		
		// Keys dataset1 to datasetN hold the dataset names; the generated test looks up "dataset"
		// + i to pass the name to APIService.callRequest.
		for (int i = 0; i < jsonArray.length(); i++) {
				configProperties = configProperties + "\n"+"\tdataset" + (i+1) +" = "+ jsonArray.getJSONObject(i).optString("dataset_name");
		}
		
		System.err.println(names);
		configProperties = configProperties + "\n"+"\tdatasetsLength = " + jsonArray.length()+"\n"+"\t";
		
		// Example: two datasets, each with API "login user", produce LoginUserDataset.java;
		// dataset 1 writes the class with fields suffixed 1, and dataset 2 inserts fields suffixed
		// 2 before its closing brace.
		for(int dataSet = 0; dataSet < jsonArray.length(); dataSet++) {
			JSONObject jsonObj = jsonArray.getJSONObject(dataSet);
			JSONArray apisArray = jsonObj.getJSONArray("apis");
			for(int apis = 0; apis < apisArray.length(); apis++) {
				JSONObject datasetObj = apisArray.getJSONObject(apis);
			
				String apiName = Utils.removeUnWantedChars(toTitleCase(datasetObj.getString("api_name")));
				
				String projectNameField = "\n\npublic static String projectName = " + "\"" + StringEscapeUtils.escapeJava(projectName) + "\";";
				
				dataset = "\npublic static final int datasetLength = "+jsonArray.length() + "; " +projectNameField;
				
				String body = null;
				
				int reqType = datasetObj.optInt("request_type");
				int bodyType = datasetObj.optInt("body_type");
				
				// A raw body (body_type 3) is kept only for POST, PUT and DELETE (request_type
				// above 1); every other case stores the empty JSON object.
				if(reqType > 1 && bodyType == 3)
					body = datasetObj.getString("body_raw");
				else
					body = "{}";
				
				int count = dataSet+1;				
				
				// The first dataset recreates each dataset class from scratch, dropping fields
				// from an earlier run; later datasets append to the file it produced.
				if (dataSet == 0) {
					isDataset = true;
				} else {
					isDataset = false;
				}
				String datasetName = jsonObj.optString("dataset_name");

				String dataName = "public static final String datasetHeader" + count + " = \"" + StringEscapeUtils.escapeJava(primaryInfoObj.optString("testcase_name") +"-"+ datasetName) + "\";";
				String datasetResources = "public static final String datasetResources" + count + " = \"" + StringEscapeUtils.escapeJava(datasetObj.optString("dataset_resource")) + "\";";
				String requestTypeField = "public static final int requestType" + count + " = " + reqType + ";";
				String bodyTypeField = "public static final int bodyType" + count + " = " + bodyType + ";";
				String urlParams = (datasetObj.optJSONArray("params_list") == null) ? new JSONArray().toString() : datasetObj.optJSONArray("params_list").toString();							
				String headers = (datasetObj.optJSONArray("headers_list") == null) ? new JSONArray().toString() : datasetObj.optJSONArray("headers_list").toString();
				// Used with replaceAll to split each escaped JSON string into concatenated
				// literals at every comma, so [1,2] is emitted as "[1," then a line break and +
				// "2]", which joins back to the same text in the generated code.
				String jsonFormat = ",\"\r\n" + " + \"";
				
				String appendDataSet = "\t\t\t/*--------" +datasetName.replace("\\", "\\\\").replace("*/", "*\\/")+" Dataset-----------*/" + "\n\n" + dataName +"\n\n"+ datasetResources + "\n" + requestTypeField + "\n" + bodyTypeField + "\n\n public static String urlParams"+ count +"  = \"" + (StringEscapeUtils.escapeJava(urlParams).replaceAll(",", jsonFormat)) +"\";\n" +
						   "\n public static String headers"+ count +"  = \"" + (StringEscapeUtils.escapeJava(headers).replaceAll(",", jsonFormat)) +"\";\n" +
						   "\n public static String body"+ count +"  = \"" + (StringEscapeUtils.escapeJava(body).replaceAll(",", jsonFormat)) +"\";\n" +  "\r\n";
				 
				// Class header and package line; writeDatasetFile uses them only when it creates
				// the file, appending the field block and a closing brace.
				String startingClassAppendData = "package api." + projectName + "." +moduleFolder + subModule + ".apipageclasses;" +" "+ "\n\n"
						+"public class " + apiName+"Dataset" +"{\r\n"+ dataset+"\n"+"\r\n";
				
				writeDatasetFile(startingClassAppendData,pageClassPath, appendDataSet,apiName+"Dataset");
			}
		}

		// The dataset classes have already been rewritten at this point. An early return keeps the
		// existing test class, and the properties file is written first to match the datasets.
		if (executeAction) {
			File testClassFile = new File(
					testClassPath + (File.separator) + Utils.removeUnWantedChars(toTitleCase(testCaseName)) + ".java");
			if (testClassFile.exists() && !(testcaseOverwrite)) {
				writeFile(configProperties + "PrimaryInfo = "+ primaryInfo + "\n\t" + "BASEURL = "+ baseURL, testCaseName, environmentVariable+(File.separator)+"ConfigFiles", ".properties");
				return;
			}
		}
		
		
		String TAB_FEED = "\t\t\t";
		
		String importPackages = "package api."+ projectName + "." +moduleFolder + subModule + ".apitestclasses" +";\n" + "\nimport com.restassured.services.*;" +"\nimport org.apache.log4j.Logger;" + 
				"\nimport org.apache.log4j.PropertyConfigurator;" +"\nimport org.testng.annotations.Test;" + "import com.utilities.BaseClass;" +			 
				"\nimport com.utilities.ConfigFilesUtility;";
		
		// PrimaryInfo is appended now, while BASEURL is added only at the very end, after the test
		// class is written.
		configProperties = configProperties + "PrimaryInfo = "+ primaryInfo + "\n\t";
		
		String startClass = "\npublic class "+ toTitleCase(testCaseName) +" extends BaseClass"+ " {" + 
						"\n\n\tprivate Logger logger;" + 
						"\n\tprivate ConfigFilesUtility configFileObj;\n";
		
		String apiConfigFileName = testCaseName +".properties";
		
		String methods = "";
		String datasetLoopStart = "";
		String serviceParams = "";
		
		// Only the first dataset's API list shapes the test; other datasets are covered at run
		// time through the numbered fields, so each API class needs fields for every suffix from 1
		// to datasetsLength, or getField throws NoSuchFieldException.
		for(int dataSet = 0; dataSet < 1; dataSet++) {
			
			JSONObject jsonObj = jsonArray.getJSONObject(dataSet);
			
			JSONArray apisArray = jsonObj.getJSONArray("apis");
			
			for(int apis = 0; apis < apisArray.length(); apis++) {
				JSONObject datasetObj = apisArray.getJSONObject(apis);
			
				String apiName = Utils.removeUnWantedChars(toTitleCase(datasetObj.getString("api_name")));
				String objectName = apiName + "Dataset";				
				
				importPackages += "\nimport api." + projectName + "." +moduleFolder + subModule + ".apipageclasses." + objectName + ";";
				
				this.reportName = "\""+ (isTestSet ? testsetName: testCaseName) + "\"";			
				
				// The same text on every pass; it opens the for loop over 1 to datasetsLength that
				// the "\t\t}" placed after serviceParams closes.
				datasetLoopStart = ( 
						"\n\t\tfor(int i = 1; i <= configFileObj.getIntProperty(\"datasetsLength\"); i++) {\n"+TAB_FEED+"boolean isExecutionFlag = true;"
				);									

					int reqType = datasetObj.optInt("request_type");
					
					String comment = "\t\t/*--------------------- "+requestTypes[reqType]+" --------------------- */\n";
					
					// Generated code for one API call: it creates the Dataset object and reads its
					// fields with suffix i by reflection, and a null urlParams returns from the
					// whole test method.
					String params =  TAB_FEED+"if(isExecutionFlag) {\r\n " +
							TAB_FEED + " 	Object object = (Object) new "+ objectName + "();\r\n" +
							TAB_FEED + "	Class<?> c = object.getClass();\r\n" +							
							TAB_FEED + "	String urlParams = (String) c.getField(\"urlParams\" + i).get(object);\r\n"+
							TAB_FEED + "	if(urlParams == null) return;\n"+							
							TAB_FEED + "	String headers = (String) c.getField(\"headers\" + i).get(object);\r\n"+
							TAB_FEED + "	String body = (String) c.getField(\"body\" + i).get(object);\r\n"+							
							TAB_FEED + "	String datasetResources = (String) c.getField(\"datasetResources\" + i).get(object);\r\n"+
							TAB_FEED + "	int reqType = (Integer) c.getField(\"requestType\" + i).get(object);\r\n"+
							TAB_FEED + "	int bodyType = (Integer) c.getField(\"bodyType\" + i).get(object);\r\n"+
							
							TAB_FEED + "	String response = APIService.callRequest(configFileObj, urlParams, headers, reqType, bodyType, body, configFileObj.getProperty(\"dataset\" +i), datasetResources, logger);\r\n"+
													
							TAB_FEED + "}\n";					
					serviceParams += "\n" + comment +"\n"+ params;
				}
			}
		
		// The method name is the lower-cased primary request type followed by doRequest: POST
		// gives postdoRequest, and type 0 gives doRequest.
		String method = "\n\n\t@Test(priority = 1)\n" + 
				"\tpublic void "+ requestType.toLowerCase() +"doRequest() throws Exception { "+
				"\n\t" + datasetLoopStart + TAB_FEED + serviceParams + "\t\t" + "}\n";
		
		// "\t}}" closes first the test method and then the class.
		methods += method +"\t}}\n";
		
		// The constructor loads <testcase>.properties, the same name under which the properties
		// file is written below.
		String constructor = "\n\tpublic "+ toTitleCase(testCaseName) +"() throws Exception "+ "{" +
				"\n\t\tPropertyConfigurator.configure(\"log4j.properties\");" + 
				"\n\t\tlogger = Logger.getLogger("+toTitleCase(testCaseName)+".class);" +					
				"\n\t\tconfigFileObj= new ConfigFilesUtility();"+
				"\n\t\tconfigFileObj.loadPropertyFile("+"\"" + StringEscapeUtils.escapeJava(apiConfigFileName) + "\");" +
				"\n\t" + "}";
		
		String flushReportFile = "";
		
		String createClass = importPackages + startClass + constructor + methods + flushReportFile;
		
		writeFile(createClass, toTitleCase(testCaseName), testClassPath, ".java");
		
		configProperties =  configProperties + "BASEURL = "+ baseURL;
		writeFile(configProperties, testCaseName, environmentVariable+(File.separator)+"ConfigFiles", ".properties");		
	}
	
	/**
	 * Either creates className.java in filePath from the header, the data and a closing brace, or,
	 * when the file exists and isDataset is false, inserts data just above the file's last line.
	 * Creating the file clears isDataset.
	 */
	private void writeDatasetFile(String startingClassAppendData, String filePath, String data, String className) throws Exception {
		File classFile = new File(filePath + (File.separator) + className + ".java");			
		if (classFile.exists() && !isDataset) {
			Path path = Paths.get(filePath,className+".java");
			List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
			// A file created here ends with "}" and no trailing newline, so its last line is the
			// closing brace and the inserted data lands inside the class.
			int position = lines.size() - 1;
			lines.add(position, data);
			Files.write(path, lines, StandardCharsets.UTF_8);
		} else {
			writeFile(startingClassAppendData + data +"}", className, filePath, ".java");
			isDataset = false;
		}		
	}
	
	/**
	 * Returns true only when the directory was absent; mkdir creates a single level and its own
	 * result is not checked.
	 */
	private boolean createDirectory(String directory) {
		File fileDirectory = new File(directory);
		if (!fileDirectory.exists()) {
			fileDirectory.mkdir();
			return true;
		}
		return false;
	}
	
	/**
	 * Capitalizes the first letter of each space-separated word and joins the words with no
	 * separator: "login  user test" gives "LoginUserTest". Empty words from repeated spaces are
	 * skipped, and tabs are not treated as separators.
	 */
	private String toTitleCase(String givenString) {
		String[] arr = givenString.split(" ");
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < arr.length; i++) {
			if (!(arr[i].trim().equals("")))
				sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1));
		}
		return sb.toString().trim();
	}	
	
	/**
	 * Creates or truncates filePath/className plus fileExtension and writes str as UTF-8; the
	 * finally block closes the writer even when the write fails.
	 */
	private void writeFile(String str, String className, String filePath, String fileExtension) throws IOException {
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath + (File.separator) + className + fileExtension), "UTF-8"));
		try {
			out.write(str);
		} finally {
			out.close();
		}		
	}
}
