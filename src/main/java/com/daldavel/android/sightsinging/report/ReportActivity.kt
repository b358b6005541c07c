package com.daldavel.android.sightsinging.report

private const val DIALOG_REPORT_LEVEL = "DialogReportLevel"
