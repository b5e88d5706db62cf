/*
 * Serializable record of one uncaught crash and its form id; the fixed serialVersionUID keeps
 * saved files readable across compatible class changes.
 */
package com.solvavo.apm;

import java.io.Serializable;

/**
 * The crash that KonyAPMCrashReporter saves, until the next bridge sends it.
 */
public class CrashReport implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String className;

	public String message;

	public String stackTrace;

	public String customData;

	public String fullReport;

	public String formId;
}
