/*
 * Command-line entry point that reads a JSON array from the file named in args[0] and takes the
 * first element's primary_info. It shows an undecorated JavaFX window with the project and test
 * names while a background worker processes the full JSON text. main stores what start needs in
 * static fields before Application.launch, because JavaFX builds its own Main instance to call
 * start. The worker's progress and message drive the bar and a label. On success or failure the
 * stage closes and launch returns, and main then rethrows any failure recorded by the failed
 * handler.
 */
package com.brirelor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small progress window that runs one background worker and closes itself when that worker
 * succeeds or fails.
 */
public class Main extends Application {

	/**
	 * The whole input text, handed unchanged to whichever worker start creates.
	 */
	private static String finaldata;
	private static String testCaseName;
	private static String projectName;
	private static String testsetName;
	private FileInfo scriptGenerate;
	private DesktopAutomationFileInfo desktopAutomationScript;
	/**
	 * Set from primary_info.desktop_automation; when true, start runs DesktopAutomationFileInfo
	 * instead of FileInfo.
	 */
	private static boolean isDesktopAutomation = false;
	/**
	 * Written by a failed handler and read by main after launch returns; null means that no
	 * failure was seen.
	 */
	private static Throwable failure;

	@Override
	public void start(Stage primaryStage) {

		final ProgressBar progressBar = new ProgressBar(0);
		progressBar.setMinWidth(200);
		progressBar.setMinHeight(3);
		progressBar.setMaxHeight(20);
		progressBar.setProgress(0);

		final Label testCaseLabel = new Label();
		testCaseLabel.setMinWidth(200);
		testCaseLabel.setAlignment(Pos.TOP_LEFT);
		testCaseLabel.setPadding(new Insets(5)); // setting padding for label
		testCaseLabel.setTextFill(Color.WHITE);

		final Label projectNameLabel = new Label();
		projectNameLabel.setMinWidth(200);
		projectNameLabel.setAlignment(Pos.TOP_LEFT);
		projectNameLabel.setPadding(new Insets(5)); // setting padding for label
		projectNameLabel.setTextFill(Color.WHITE);
		
		// testsetName was upper-cased in main, so the literal text null is rejected ignoring case;
		// otherwise the test case name is shown.
		if(testsetName != null && (!testsetName.equalsIgnoreCase("null")) && (!testsetName.isEmpty())) {
			testCaseLabel.setText("Testset Name  :  " + testsetName);
			projectNameLabel.setText("Project Name  :  " + projectName);
		} 
		else {
			testCaseLabel.setText("Testcase Name  :  " + testCaseName);
			projectNameLabel.setText("Project Name     :  " + projectName);
		}

		final Label statusLabel = new Label();
		statusLabel.setMinWidth(200);
		statusLabel.setAlignment(Pos.TOP_LEFT);
		statusLabel.setPadding(new Insets(5)); // setting padding for label
		statusLabel.setTextFill(Color.WHITE);

		final Label textLabel = new Label();
		textLabel.setMinWidth(200);
		textLabel.setAlignment(Pos.TOP_LEFT);
		textLabel.setPadding(new Insets(5)); // setting padding for label
		textLabel.setTextFill(Color.WHITE);
		
		// Both branches wire the worker the same way: bind the bar and label, add the handlers,
		// then start the thread, so the handlers exist before the worker can finish.
		if(isDesktopAutomation) {
			desktopAutomationScript = new DesktopAutomationFileInfo(finaldata);

			progressBar.progressProperty().unbind();
			progressBar.progressProperty().bind(desktopAutomationScript.progressProperty());
			textLabel.textProperty().unbind();
			textLabel.textProperty().bind(desktopAutomationScript.messageProperty());

			// Success closes the stage. A failure closes it too, and main then throws the worker's
			// exception.
			desktopAutomationScript.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED,
					new EventHandler<WorkerStateEvent>() {
						@Override
						public void handle(WorkerStateEvent t) {
							statusLabel.textProperty().unbind();
							textLabel.textProperty().unbind();
							try {
								primaryStage.close();
							} catch (Exception e) {
							}
						}
					});

			desktopAutomationScript.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED,
					new EventHandler<WorkerStateEvent>() {
						@Override
						public void handle(WorkerStateEvent t) {
							failure = t.getSource().getException();
							primaryStage.close();
						}
					});

			// A plain thread runs the worker, so start returns at once and goes on to build the
			// window.
			new Thread(desktopAutomationScript).start();
		} else {
			scriptGenerate = new FileInfo(finaldata);
			progressBar.progressProperty().unbind();
			progressBar.progressProperty().bind(scriptGenerate.progressProperty());
			textLabel.textProperty().unbind();
			textLabel.textProperty().bind(scriptGenerate.messageProperty());

			scriptGenerate.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED,
					new EventHandler<WorkerStateEvent>() {
						@Override
						public void handle(WorkerStateEvent t) {
							statusLabel.textProperty().unbind();
							textLabel.textProperty().unbind();
							try {
								primaryStage.close();
							} catch (Exception e) {
							}
						}
					});

			scriptGenerate.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED,
					new EventHandler<WorkerStateEvent>() {
						@Override
						public void handle(WorkerStateEvent t) {
							failure = t.getSource().getException();
							primaryStage.close();
						}
					});

			new Thread(scriptGenerate).start();
		}

		final Group root = new Group();
		final VBox vbox = new VBox();
		final HBox hbox = new HBox();

		vbox.setStyle("-fx-control-inner-background: #5F9EA0;\r\n");

		// testCaseLabel ends up only in vbox, because adding it to vbox removes it from hbox; a
		// JavaFX node has a single parent.
		hbox.getChildren().addAll(testCaseLabel);
		vbox.getChildren().addAll(projectNameLabel, testCaseLabel, textLabel, progressBar);

		// The Group passed here is replaced at once by vbox through setRoot.
		Scene scene = new Scene(root, 500, 180, Color.TRANSPARENT);
		scene.setFill(Color.TRANSPARENT);
		scene.setRoot(vbox);
		vbox.getStylesheets().add("/images/background.css");

		primaryStage.setScene(scene);
		primaryStage.setTitle("SmartQE");
		primaryStage.initStyle(StageStyle.TRANSPARENT);
		// Both calls happen before show, and the later one, UNDECORATED, is the style in effect.
		primaryStage.initStyle(StageStyle.UNDECORATED);
		primaryStage.show();
		// Runs only for close requests from outside, such as the window system; the stage.close
		// calls in the worker handlers do not trigger it.
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(final WindowEvent event) {
				Platform.exit();
				System.out.println("closed");
			}
		});
	}

	/**
	 * Reads args[0] line by line, rejoining the lines with \n, then prints the text and parses it
	 * as a JSON array; only element 0 is read here. It throws with no argument or when the text is
	 * not an array.
	 */
	public static void main(String[] args) throws Exception {
		InputStream is = new FileInputStream(args[0]);
		BufferedReader buf = new BufferedReader(new InputStreamReader(is));

		String line = buf.readLine();
		StringBuilder sb = new StringBuilder();

		while (line != null) {
			sb.append(line).append("\n");
			line = buf.readLine();
		}
		buf.close();

		finaldata = sb.toString();
		System.out.println(finaldata);

		JSONArray array = new JSONArray(finaldata);
		JSONObject jsonObject = array.getJSONObject(0);
		JSONObject primaryInfoObj = jsonObject.getJSONObject("primary_info");
		testCaseName = primaryInfoObj.optString("testcase_name");
		isDesktopAutomation =  primaryInfoObj.optBoolean("desktop_automation");
		projectName = primaryInfoObj.optString("project_name");
		// Upper-cased for the window label only; the worker reads testset_name again from the
		// unchanged JSON.
		testsetName = primaryInfoObj.optString("testset_name") == null ? "" : primaryInfoObj.optString("testset_name").toUpperCase();

		// The JSON text is passed as the application arguments, and launch blocks until the JavaFX
		// runtime exits, which follows the closing of the stage.
		Application.launch(finaldata);
		// A failed worker therefore surfaces as an exception from main, with the worker's
		// exception as its cause.
		if (failure != null) {
			throw new Exception("Script generation failed", failure);
		}
	}
}
