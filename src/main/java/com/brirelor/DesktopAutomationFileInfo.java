package com.brirelor;

/**
 * Generates the same scripts as FileInfo into the desktop automation project, whose root folder
 * the environment variable DESKTOP_AUTOMATION_PATH names.
 */
public class DesktopAutomationFileInfo extends FileInfo {

	public DesktopAutomationFileInfo(String data) {
		super(data, "DESKTOP_AUTOMATION_PATH");
	}
}
