/*
 * Runs FileInfo and DesktopAutomationFileInfo as Main does, each on a new thread, against project
 * folders that TestCases empties before every test, then reads the generated classes, properties
 * files and testng.xml back from disk. Every input comes from TestCases.testCase, so all cases
 * share project "Demo Shop" and module "Orders" and land under one package folder. The JavaFX
 * toolkit is started once for the class because the workers publish their message and progress
 * through the FX application thread.
 */
package com.brirelor;

import static com.brirelor.TestCases.API_ROOT;
import static com.brirelor.TestCases.DESKTOP_ROOT;
import static com.brirelor.TestCases.array;
import static com.brirelor.TestCases.read;
import static com.brirelor.TestCases.testCase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import javafx.application.Platform;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The workers that Main runs, each on a thread of its own as Main starts them.
 */
class FileInfoTest {

	/**
	 * "Demo Shop" and "Orders" appear here with the space dropped and in lower case, as the
	 * generator lays them out.
	 */
	private static final String PACKAGE_FOLDER = "src/test/java/api/demoshop/orders/";

	@BeforeAll
	static void startToolkit() {
		// Task posts its message and progress updates with Platform.runLater, which needs a
		// running toolkit, and startup may be called only once per JVM, hence BeforeAll.
		Platform.startup(() -> {
		});
	}

	@BeforeEach
	void prepareProjects() throws Exception {
		// Both roots are emptied each time, so a file left by an earlier test can neither satisfy
		// nor break an exists or not-exists check.
		TestCases.prepare(API_ROOT);
		TestCases.prepare(DESKTOP_ROOT);
	}

	private static FileInfo run(FileInfo worker) throws Exception {
		new Thread(worker).start();
		// Task is a FutureTask, so get waits up to 60 seconds and rethrows any exception from call
		// wrapped in an ExecutionException, which testCaseWithoutDatasetsFailsTheWorker relies on.
		worker.get(60, TimeUnit.SECONDS);
		return worker;
	}

	@Test
	void everyDatasetIsWrittenAndOnlyNonGetRequestsKeepTheirBody() throws Exception {
		// A test set name of "null" is a single test case, which gets a testng.xml.
		run(new FileInfo(array(testCase("Create Order", "null", "Checkout", "valid order", "lookup */ by id"))));

		assertTrue(Files.exists(API_ROOT.resolve("testng.xml")));
		Path datasetClass = API_ROOT.resolve(PACKAGE_FOLDER + "checkout/apipageclasses/CreateOrderDataset.java");
		// The dataset names land in the class's comments, which they must not end.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d",
				API_ROOT.resolve("classes").toString(), datasetClass.toString()));
		// The first dataset is a POST (request_type 2) and keeps its body; the second is a GET (1)
		// and gets "{}", while each keeps its own params_list id.
		String dataset = Files.readString(datasetClass);
		assertTrue(dataset.contains("urlParams1  = \"[{\\\"id\\\":1}]\";"));
		assertTrue(dataset.contains("urlParams2  = \"[{\\\"id\\\":2}]\";"));
		assertTrue(dataset.contains("body1  = \"{\\\"item\\\":\\\"book\\\"}\";"));
		assertTrue(dataset.contains("body2  = \"{}\";"));
		String properties = read(API_ROOT, "ConfigFiles/CreateOrder.properties");
		assertTrue(properties.contains("dataset1 = valid order"));
		assertTrue(properties.contains("dataset2 = lookup */ by id"));
		assertTrue(properties.contains("datasetsLength = 2"));
	}

	@Test
	void testSetWritesEachTestCaseWithItsOwnDatasets() throws Exception {
		// Both cases share test set "Regression", so no testng.xml is written, and the empty
		// submodule adds no folder.
		FileInfo worker = run(new FileInfo(array(testCase("Create Order", "Regression", "", "valid order", "lookup"),
				testCase("Cancel Order", "Regression", "", "cancel"))));

		assertFalse(Files.exists(API_ROOT.resolve("testng.xml")));
		assertTrue(Files.exists(API_ROOT.resolve(PACKAGE_FOLDER + "apitestclasses/CreateOrder.java")));
		assertTrue(Files.exists(API_ROOT.resolve(PACKAGE_FOLDER + "apitestclasses/CancelOrder.java")));
		// Cancel Order's properties hold only its own dataset, since each test case gets a fresh
		// generator.
		String cancel = read(API_ROOT, "ConfigFiles/CancelOrder.properties");
		assertTrue(cancel.contains("dataset1 = cancel"));
		assertTrue(cancel.contains("datasetsLength = 1"));
		assertFalse(cancel.contains("dataset2"));
		assertFalse(cancel.contains("valid order"));
		// What the window's label and progress bar show once the last test case is done.
		CompletableFuture<String> shown = new CompletableFuture<>();
		// Reading on the FX thread after the worker is done sees both updates, posted earlier on
		// that thread's queue; progress 1.0 is 2 of 2.
		Platform.runLater(() -> shown.complete(worker.getMessage() + " " + worker.getProgress()));
		assertEquals("Generating Cancel Order 1.0", shown.get(10, TimeUnit.SECONDS));
	}

	@Test
	void submoduleNamedNullGetsNoFolder() throws Exception {
		// A submodule of "null" adds no segment to the package or its folder.
		run(new FileInfo(array(testCase("Create Order", "", "null", "valid order"))));

		assertFalse(Files.exists(API_ROOT.resolve(PACKAGE_FOLDER + "null")));
		assertTrue(read(API_ROOT, PACKAGE_FOLDER + "apitestclasses/CreateOrder.java")
				.startsWith("package api.demoshop.orders.apitestclasses;"));
	}

	@Test
	void executeKeepsAnExistingTestClassUnlessOverwriteIsSet() throws Exception {
		JSONObject testCase = testCase("Create Order", "", "", "valid order");
		run(new FileInfo(array(testCase)));
		Path testClass = API_ROOT.resolve(PACKAGE_FOLDER + "apitestclasses/CreateOrder.java");
		Path properties = API_ROOT.resolve("ConfigFiles/CreateOrder.properties");
		// Editing the class and deleting the properties shows which of the two a later run
		// rewrites.
		Files.writeString(testClass, "edited");
		Files.delete(properties);

		// A kept test class still reads the datasets of this run from the properties file.
		testCase.getJSONObject("primary_info").put("is_execute", true).put("testcase_overwrite", false);
		testCase.put("datasets_of_testcase", testCase("Create Order", "", "", "valid order", "lookup")
				.getJSONArray("datasets_of_testcase"));
		// With is_execute true and testcase_overwrite false, the edited class stays, yet the
		// properties file is written again with this run's two datasets.
		run(new FileInfo(array(testCase)));
		assertEquals("edited", Files.readString(testClass));
		assertTrue(Files.readString(properties).contains("datasetsLength = 2"));

		// testcase_overwrite true regenerates the class over the edit.
		testCase.getJSONObject("primary_info").put("testcase_overwrite", true);
		run(new FileInfo(array(testCase)));
		assertTrue(Files.readString(testClass).contains("public class CreateOrder"));
		assertTrue(Files.exists(properties));
	}

	@Test
	void testCaseWithoutDatasetsFailsTheWorker() {
		JSONObject testCase = testCase("Create Order", "", "", "valid order");
		// Without datasets_of_testcase the worker fails with a JSONException, which get surfaces.
		testCase.remove("datasets_of_testcase");

		assertThrows(ExecutionException.class, () -> run(new FileInfo(array(testCase))));
	}

	@Test
	void desktopAutomationWritesIntoItsOwnProject() throws Exception {
		run(new DesktopAutomationFileInfo(array(testCase("Create Order", "", "", "valid order"))));

		assertTrue(Files.exists(DESKTOP_ROOT.resolve("testng.xml")));
		assertTrue(Files.exists(DESKTOP_ROOT.resolve(PACKAGE_FOLDER + "apitestclasses/CreateOrder.java")));
		assertTrue(Files.exists(DESKTOP_ROOT.resolve("ConfigFiles/CreateOrder.properties")));
		// Nothing of the desktop run may reach the API project.
		assertFalse(Files.exists(API_ROOT.resolve("testng.xml")));
		assertFalse(Files.exists(API_ROOT.resolve("src/test/java/api")));
	}
}
