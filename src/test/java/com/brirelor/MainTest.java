/*
 * Starts the whole program through Main.main with the path of a JSON file of one test case, then
 * checks the testng.xml, test class, dataset class and properties file written into the API
 * project. The timeout runs on a thread of its own, so a window that never closes fails the test
 * rather than hanging the build. The submodule "Checkout" adds a "checkout" segment to every
 * package.
 */
package com.brirelor;

import static com.brirelor.TestCases.API_ROOT;
import static com.brirelor.TestCases.read;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The program as it is started: JavaFX launches once per JVM, so this class runs alone in its own.
 */
class MainTest {

	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void generatesTheTestCaseAndClosesTheWindow() throws Exception {
		TestCases.prepare(API_ROOT);
		// The JSON file sits inside the freshly emptied API project.
		Path file = API_ROOT.resolve("testcase.json");
		Files.writeString(file, TestCases.array(TestCases.testCase("Create Order", "", "Checkout", "valid order")));

		// main returns only once the window has closed, which it does when the worker succeeds.
		Main.main(new String[] { file.toString() });

		String packageFolder = "src/test/java/api/demoshop/orders/checkout/";
		// testng.xml names the test class by its fully qualified name, quoted.
		assertTrue(read(API_ROOT, "testng.xml").contains("\"api.demoshop.orders.checkout.apitestclasses.CreateOrder\""));
		String testClass = read(API_ROOT, packageFolder + "apitestclasses/CreateOrder.java");
		assertTrue(testClass.startsWith("package api.demoshop.orders.checkout.apitestclasses;"));
		assertTrue(testClass.contains("public class CreateOrder extends BaseClass"));
		// The test class imports the dataset class from the sibling apipageclasses package.
		assertTrue(testClass.contains("import api.demoshop.orders.checkout.apipageclasses.CreateOrderDataset;"));
		assertTrue(testClass.contains("loadPropertyFile(\"CreateOrder.properties\")"));
		assertTrue(testClass.contains("public void postdoRequest()"));
		String dataset = read(API_ROOT, packageFolder + "apipageclasses/CreateOrderDataset.java");
		assertTrue(dataset.startsWith("package api.demoshop.orders.checkout.apipageclasses;"));
		assertTrue(dataset.contains("public class CreateOrderDataset"));
		// The header joins test case and dataset names with "-".
		assertTrue(dataset.contains("datasetHeader1 = \"Create Order-valid order\";"));
		String properties = read(API_ROOT, "ConfigFiles/CreateOrder.properties");
		assertTrue(properties.contains("dataset1 = valid order"));
		assertTrue(properties.contains("datasetsLength = 1"));
		// BASEURL comes from the test case's project_url.
		assertTrue(properties.contains("BASEURL = http://localhost/shop"));
	}
}
